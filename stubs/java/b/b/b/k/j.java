package b.b.b.k;

import b.b.b.e;

// Stand-in for FirebaseAuthInvalidCredentialsException: the code does not match the one sent.
public class j extends e {
    public j(String message) {
        super(message);
    }
}
