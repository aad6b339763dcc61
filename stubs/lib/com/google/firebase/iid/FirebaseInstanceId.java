// Stand-in for Firebase Instance ID (com.google.firebase.iid, not served by Maven here): only the members this app calls.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * No registration with the message server happens here: the instance's token is made on the first
 * call and stays the same for the life of the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null here, unlike Firebase, which may return null until registration finishes.
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }
}
