package com.google.firebase;

// Stand-in for FirebaseTooManyRequestsException.
public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
