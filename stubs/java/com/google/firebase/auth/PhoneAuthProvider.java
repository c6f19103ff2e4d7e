package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

// Stand-in for PhoneAuthProvider: its resend token and its verification callbacks.
public class PhoneAuthProvider {
    public static class ForceResendingToken {
    }

    /**
     * Here onCodeSent is abstract and onCodeAutoRetrievalTimeOut is absent; Firebase gives both as
     * overridable no-ops.
     */
    public abstract static class OnVerificationStateChangedCallbacks {
        /** The code was read from the SMS on the device. */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException error);

        /** The code was sent by SMS. */
        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }
}
