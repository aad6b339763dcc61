// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging, not served by Maven here): only the members this app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives messages as "com.google.android.c2dm.intent.RECEIVE" start intents whose extras form
 * the RemoteMessage; onMessageReceived runs on a background thread, then the service stops.
 */
public class FirebaseMessagingService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * This stub never calls it, while Firebase calls it whenever the token changes.
     */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()) || intent.getExtras() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final RemoteMessage message = new RemoteMessage(intent.getExtras());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
