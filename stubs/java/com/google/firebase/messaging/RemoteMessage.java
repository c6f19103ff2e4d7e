package com.google.firebase.messaging;

import java.util.Map;

// Stand-in for RemoteMessage: a push message and its data.
public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Takes the data map directly, whereas Firebase's public constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The data payload. */
    public Map<String, String> getData() {
        return data;
    }
}
