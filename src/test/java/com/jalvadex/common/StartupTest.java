/*
 * Starts the app with no saved login and checks that it lands on the login screen, with the device
 * client already initialised from a config file copied into the app's files folder.
 */
package com.jalvadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.ShadowECDeviceApi;
import com.jalvadex.standin.StandIns;
import com.jalvadex.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** With no saved login the app starts to the login screen, the client set up from its copied config. */
    @Test
    public void startsToLoginWithClientConfigCopiedFirst() {
        StandIns.start();
        // There is no signIn here, so the app picks its first screen on its own.
        AppDriver driver = new AppDriver().start();

        Activity top = driver.waitForActivity(LoginActivity.class, 10000);
        assertTrue("top is " + top, top instanceof LoginActivity);
        driver.view("emil_edittext");
        driver.view("password_emil");

        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // The client must have been initialised with the files folder, the config file must
        // already be in that folder, and its certificate_dir must be set to users.
        assertEquals(filesDir, ShadowECDeviceApi.initialisedWith());
        assertTrue(new File(filesDir, "nabto_config.ini").exists());
        assertEquals("users", ShadowECDeviceApi.configAtInit().getProperty("certificate_dir"));
    }
}
