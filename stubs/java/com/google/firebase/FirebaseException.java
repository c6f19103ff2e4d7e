package com.google.firebase;

// Stand-in for FirebaseException: a failure reported by the sign-in service.
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
