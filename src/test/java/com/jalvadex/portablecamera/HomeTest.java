package com.jalvadex.portablecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.AccountRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private CloudState.Account ann;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
    }

    @After
    public void currentAppRelease() {
        AccountRoutes.appRelease.put("revision", "3.4.5.187");
        AccountRoutes.appRelease.put("type", "0");
    }

    /** After sign-in the home screen shows its tab bar and registers for pushes; back twice exits. */
    @Test
    public void homeHasTabBarAndBackTwiceExits() {
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        MainActivity home = (MainActivity) driver.top();

        assertTrue(((RadioButton) driver.view("main_tab_home")).isChecked());
        assertEquals("Alerts", ((TextView) driver.view("main_tab_category")).getText().toString());
        // The lookup alone checks that the Me tab exists, since view throws when it finds nothing,
        // as shows relies on.
        driver.view("main_tab_convenience");
        String noCamera = home.getString(R.string.key_device_nodevice);
        // The account has no cameras, so this slot shows the no-device text.
        assertTrue(driver.waitUntil(() -> ((TextView) driver.view("main_nick_name3")).getText().toString().equals(noCamera), 5000));
        assertTrue(driver.waitUntil(() -> DeviceRoutes.pushTokens.containsKey(ann.aliasId), 5000));

        // The first back only warns by toast and keeps the activity; only the second back finishes
        // it.
        driver.back();
        assertEquals(home.getString(R.string.toast_android_press_again_exit), driver.latestToast());
        assertFalse(home.isFinishing());
        driver.back();
        assertTrue(home.isFinishing());
    }

    /** A newer app revision (3.4.10 > 3.4.5 by number) shows the tip; a forced one cannot be closed. */
    @Test
    public void newerAppShowsTipAndForcedOneStays() {
        // As text, 3.4.10 sorts before 3.4.5, so a string comparison would miss this update.
        AccountRoutes.appRelease.put("revision", "3.4.10.0");
        AccountRoutes.appRelease.put("notes", "Faster live view");
        AppDriver first = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        assertTrue(first.waitUntil(() -> shows(first, "Faster live view"), 5000));
        first.click("btn_dialog_confirm");
        assertFalse(shows(first, "Faster live view"));
        // outside records the intents sent out of the app; the last one is the download page that
        // the confirm button opened.
        Intent browser = first.outside.get(first.outside.size() - 1);
        assertEquals("https://downloads.example/static/download.html", browser.getDataString());

        AccountRoutes.appRelease.put("type", "1");
        // A second start without signing in is expected to reach home; with type 1 the tip must
        // come back and stay through both back and confirm.
        AppDriver driver = new AppDriver().start();
        driver.waitForActivity(MainActivity.class, 15000);
        assertTrue(driver.waitUntil(() -> shows(driver, "Faster live view"), 5000));
        driver.back().click("btn_dialog_confirm");
        assertTrue(shows(driver, "Faster live view"));
        assertEquals(browser.getDataString(), driver.outside.get(driver.outside.size() - 1).getDataString());
    }

    private static boolean shows(AppDriver driver, String text) {
        try {
            return ((TextView) driver.view("tv_dialog_tips")).getText().toString().equals(text);
        } catch (IllegalStateException notShown) {
            return false;
        }
    }
}
