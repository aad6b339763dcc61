// Starts the stand-ins of the hosts the app talks to (cloud API, sign-in service) in this JVM.
package com.jalvadex.standin;

/** Starts the stand-ins of the app's servers in this JVM, once. */
public final class StandIns {

    private StandIns() {
    }

    public static synchronized void start() {
    }
}
