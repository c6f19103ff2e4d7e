package b.b.b;

// Stand-in for FirebaseException: a failure reported by the sign-in service.
public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
