// Stand-in for Firebase Instance ID (com.google.firebase.iid, not served by Maven here): only the members this app calls.
package com.google.firebase.iid;

/** No registration with the message server happens here, so there is no token (as before a first registration). */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
