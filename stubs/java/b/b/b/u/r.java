package b.b.b.u;

import java.util.Map;

// Stand-in for RemoteMessage: a push message and its data.
public class r {
    private final Map<String, String> data;

    public r(Map<String, String> data) {
        this.data = data;
    }

    /** The data payload. */
    public Map<String, String> h() {
        return data;
    }
}
