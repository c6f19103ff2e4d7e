package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Stand-in for Firebase phone sign-in: codes go out as SMS and are checked on sign-in.
public final class PhoneSignIn {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();        // verification id -> code
    private static final Map<String, String> phones = new HashMap<>();       // verification id -> number
    private static final Map<String, PhoneAuthProvider.OnVerificationStateChangedCallbacks> listeners = new HashMap<>();    // verification id -> callbacks
    private static final Map<String, String> delivered = new HashMap<>();    // number -> last SMS code
    private static String userId;

    /** Sends a new 6-digit code to the number; the callbacks hear of it on the main thread. */
    public static synchronized void sendCode(String phoneNumber, final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(verificationId, code);
        phones.put(verificationId, phoneNumber);
        listeners.put(verificationId, callbacks);
        // No SMS goes out; the code is only kept in memory for deliveredCode and autoRetrieve.
        delivered.put(phoneNumber, code);
        TaskExecutors.MAIN_THREAD.execute(() -> callbacks.onCodeSent(verificationId, new PhoneAuthProvider.ForceResendingToken()));
    }

    /** The code the last SMS to that number carried, or null. */
    public static synchronized String deliveredCode(String phoneNumber) {
        return delivered.get(phoneNumber);
    }

    /** The device reads the SMS itself and hands the code to that verification's callbacks. */
    public static synchronized void autoRetrieve(String verificationId) {
        // Firebase may read the SMS by itself; here onVerificationCompleted comes only from this
        // call, and an unknown id is ignored.
        final PhoneAuthProvider.OnVerificationStateChangedCallbacks target = listeners.get(verificationId);
        if (target != null) {
            final PhoneAuthCredential credential = new PhoneAuthCredential(verificationId, codes.get(verificationId));
            TaskExecutors.MAIN_THREAD.execute(() -> target.onVerificationCompleted(credential));
        }
    }

    public static PhoneAuthCredential credential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** Signs in when the code is the one sent for that verification; fails with FirebaseAuthInvalidCredentialsException otherwise. */
    public static synchronized Task<Void> signIn(PhoneAuthCredential credential) {
        String sent = codes.get(credential.verificationId);
        if (sent == null || !sent.equals(credential.getSmsCode()))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        userId = UUID.nameUUIDFromBytes(phones.get(credential.verificationId).getBytes()).toString().replace("-", "");
        return Tasks.forResult(null);
    }

    /** The signed-in user's id, or null. */
    public static synchronized String currentUserId() {
        return userId;
    }

    /** A new token for the signed-in user. */
    public static synchronized Task<GetTokenResult> getIdToken() {
        if (userId == null)
            return Tasks.forException(new FirebaseException("No user is signed in."));
        // Each call gives a new random token, where Firebase reuses its cached token until expiry
        // or a forced refresh.
        return Tasks.forResult(new GetTokenResult(UUID.randomUUID().toString().replace("-", "")));
    }
}
