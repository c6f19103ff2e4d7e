package com.google.firebase.messaging;

import b.b.a.b.l.d0;
import b.b.a.b.l.h;

import java.util.ArrayList;
import java.util.List;

// Stand-in for FirebaseMessaging: topic subscriptions.
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final List<String> topics = new ArrayList<>();

    public static FirebaseMessaging a() {
        return instance;
    }

    /** Subscribes to the topic. */
    public synchronized h<Void> a(String topic) {
        if (!topics.contains(topic))
            topics.add(topic);
        return new d0<>(null, null);
    }

    /** The subscribed topics, in the order they were first subscribed. */
    public synchronized List<String> getTopics() {
        return new ArrayList<>(topics);
    }
}
