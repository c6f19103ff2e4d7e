package b.b.b;

// Stand-in for FirebaseTooManyRequestsException.
public class i extends e {
    public i(String message) {
        super(message);
    }
}
