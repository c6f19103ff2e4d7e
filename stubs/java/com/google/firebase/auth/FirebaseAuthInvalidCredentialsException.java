package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

// Stand-in for FirebaseAuthInvalidCredentialsException: the code does not match the one sent.
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    /**
     * Takes only a message, unlike Firebase's version, which takes an error code and a message.
     */
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
