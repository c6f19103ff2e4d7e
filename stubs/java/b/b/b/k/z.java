package b.b.b.k;

// Stand-in for PhoneAuthCredential: a verification id with the code entered for it.
public class z {
    final String verificationId;
    /** The SMS code. */
    public final String c;

    z(String verificationId, String code) {
        this.verificationId = verificationId;
        c = code;
    }
}
