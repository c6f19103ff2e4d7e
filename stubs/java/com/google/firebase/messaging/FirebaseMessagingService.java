package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Firebase's messaging service: a start intent's string extras arrive as a push message.
public class FirebaseMessagingService extends Service {
    /** A new registration token. */
    public void onNewToken(String token) {
    }

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Turns any start intent's extras into a message, with non-string values stored as null,
        // whereas Firebase builds messages only from its own pushes.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet())
                data.put(key, extras.getString(key));
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
