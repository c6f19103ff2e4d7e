package b.b.b.k;

// Stand-in for GetTokenResult.
public class s {
    /** The token. */
    public final String a;

    s(String token) {
        a = token;
    }
}
