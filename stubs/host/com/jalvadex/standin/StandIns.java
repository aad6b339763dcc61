// Starts the stand-ins of the hosts the app talks to (cloud API, sign-in service, a camera's access point) in this JVM.
package com.jalvadex.standin;

import java.io.File;

/** Starts the stand-ins of the app's servers in this JVM, once, and resets their state; puts the phone's media provider in place for each test. */
public final class StandIns {

    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (!started) {
            AccountRoutes.register();
            RegisterRoutes.register();
            DeviceRoutes.register();
            SettingsRoutes.register();
            AlertRoutes.register();
            BrainFrameRoutes.register();
            PairingRoutes.register();
            FamilyRoutes.register();
            ProfileRoutes.register();
            try {
                CloudServer.start();
                CameraAccessPoint.start();
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in did not start", e);
            }
            started = true;
        }
        PhoneMediaStore.install();
    }

    /** A file of the stand-ins, under stubs/host. */
    static File file(String path) {
        return new File("stubs/host", path);
    }
}
