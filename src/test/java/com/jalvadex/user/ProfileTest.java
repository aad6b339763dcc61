package com.jalvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private CloudState.Account ann;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        ann.nickname = "Ann";
        ann.phone = "+445550100";
        ann.mobileAreaCode = "+44";
        ann.twiceVerifyType = 1;
    }

    private AppDriver profile() {
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        driver.click("main_tab_convenience");
        return driver;
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** J21: the profile tab shows the account as the cloud holds it. */
    @Test
    public void profileShowsTheAccount() {
        AppDriver driver = profile();
        assertEquals("Ann", text(driver, "tv_admin"));
        assertEquals("ann@camhub.example", text(driver, "tv_email"));
        assertEquals("(+44) 5550100", text(driver, "tv_phone"));
        assertEquals("ann@camhub.example", text(driver, "tv_send_code_to"));
        assertEquals("English", text(driver, "tv_language"));
        assertTrue(text(driver, "tv_version_name").endsWith("3.4.5.187"));
    }
}
