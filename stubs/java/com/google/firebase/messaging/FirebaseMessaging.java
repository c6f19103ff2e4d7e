package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

// Stand-in for FirebaseMessaging: topic subscriptions.
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final List<String> topics = new ArrayList<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** Subscribes to the topic. */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        // Only records the topic and returns an already finished task, whereas Firebase completes
        // it after contacting its servers.
        if (!topics.contains(topic))
            topics.add(topic);
        return Tasks.forResult(null);
    }

    /** The subscribed topics, in the order they were first subscribed. */
    public synchronized List<String> getTopics() {
        return new ArrayList<>(topics);
    }
}
