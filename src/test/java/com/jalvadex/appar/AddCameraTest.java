package com.jalvadex.appar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvadex.appar.wifipairing.AddDeviceTActivity;
import com.jalvadex.appar.wifipairing.SelectParActivity;
import com.jalvadex.appar.wifipairing.newpar.AddDeviceNewParActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        CloudState.addAccount("ann@camhub.example", "Secret123");
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
    }

    /** J64: home's add button opens the choice of pairing; each tile opens its way of adding a camera. */
    @Test
    public void addButtonOffersTheWaysToAddACamera() {
        driver.waitFor(1100).click("iv_click_yes");
        assertTrue(driver.waitForActivity(SelectParActivity.class, 5000) instanceof SelectParActivity);
        assertTrue(driver.dump().contains("Hi ann,"));

        driver.waitFor(1100).click("bnt_qr_par");
        assertEquals(1, driver.waitForActivity(AddDeviceTActivity.class, 5000).getIntent().getIntExtra("jumpType", -1));
        driver.back().waitFor(1100).click("bnt_wifi_par_writer");
        assertEquals(2, driver.waitForActivity(AddDeviceTActivity.class, 5000).getIntent().getIntExtra("jumpType", -1));
        driver.back().waitFor(1100).click("bnt_wifi_par");
        assertTrue(driver.waitForActivity(AddDeviceNewParActivity.class, 5000) instanceof AddDeviceNewParActivity);
    }
}
