package b.b.b.k;

import b.b.b.e;

// Stand-in for PhoneAuthProvider: its resend token and its verification callbacks.
public class a0 {
    /** Resend token. */
    public static class a_2 {
    }

    public abstract static class b_2 {
        /** The code was read from the SMS on the device. */
        public abstract void a(z credential);

        public abstract void a(e error);

        /** The code was sent by SMS. */
        public abstract void a(String verificationId, a_2 token);
    }
}
