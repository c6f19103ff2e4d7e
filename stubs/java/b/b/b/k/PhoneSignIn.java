package b.b.b.k;

import b.b.a.b.l.d0;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Stand-in for Firebase phone sign-in: codes go out as SMS and are checked on sign-in.
public final class PhoneSignIn {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();        // verification id -> code
    private static final Map<String, String> phones = new HashMap<>();       // verification id -> number
    private static final Map<String, a0.b_2> listeners = new HashMap<>();    // verification id -> callbacks
    private static final Map<String, String> delivered = new HashMap<>();    // number -> last SMS code
    private static String userId;

    /** Sends a new 6-digit code to the number; the callbacks hear of it on the main thread. */
    public static synchronized void sendCode(String phoneNumber, final a0.b_2 callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(verificationId, code);
        phones.put(verificationId, phoneNumber);
        listeners.put(verificationId, callbacks);
        delivered.put(phoneNumber, code);
        b.b.a.b.l.j.a.execute(() -> callbacks.a(verificationId, new a0.a_2()));
    }

    /** The code the last SMS to that number carried, or null. */
    public static synchronized String deliveredCode(String phoneNumber) {
        return delivered.get(phoneNumber);
    }

    /** The device reads the SMS itself and hands the code to that verification's callbacks. */
    public static synchronized void autoRetrieve(String verificationId) {
        final a0.b_2 target = listeners.get(verificationId);
        if (target != null) {
            final z credential = new z(verificationId, codes.get(verificationId));
            b.b.a.b.l.j.a.execute(() -> target.a(credential));
        }
    }

    public static z credential(String verificationId, String code) {
        return new z(verificationId, code);
    }

    /** Signs in when the code is the one sent for that verification; fails with j otherwise. */
    public static synchronized d0<Void> signIn(z credential) {
        String sent = codes.get(credential.verificationId);
        if (sent == null || !sent.equals(credential.c))
            return new d0<>(null, new j("The verification code is invalid."));
        userId = UUID.nameUUIDFromBytes(phones.get(credential.verificationId).getBytes()).toString().replace("-", "");
        return new d0<>(null, null);
    }

    /** The signed-in user's id, or null. */
    public static synchronized String currentUserId() {
        return userId;
    }

    /** A new token for the signed-in user. */
    public static synchronized d0<s> getIdToken() {
        if (userId == null)
            return new d0<>(null, new b.b.b.e("No user is signed in."));
        return new d0<>(new s(UUID.randomUUID().toString().replace("-", "")), null);
    }
}
