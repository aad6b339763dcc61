package com.jalvadex.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.SettingsRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private CloudState.Account ann;
    private DeviceRoutes.Device porch;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
    }

    /** Signs in and opens the settings of the camera in the row showing the name. */
    private DeviceSettingsActivity openSettings(String row) {
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        assertTrue(driver.waitUntil(() -> driver.inRow("setting", row) != null, 10000));
        driver.waitFor(1100).tap("setting", row);
        return (DeviceSettingsActivity) driver.waitForActivity(DeviceSettingsActivity.class, 10000);
    }

    private int imageOf(String id) {
        return shadowOf(((ImageView) driver.view(id)).getDrawable()).getCreatedFromResId();
    }

    /** J38: the screen shows the camera's battery and Wi-Fi, tells the cloud its info and offers newer firmware. */
    @Test
    public void settingsLoadTheCameraInfoAndParameters() {
        porch.camera.battery = 30;
        porch.camera.rssi = -60;
        DeviceRoutes.offerFirmware(porch.camera.model, "9.0.0", 0, "Faster");
        openSettings("Porch");

        assertTrue(driver.waitUntil(() -> driver.view("tv_firmware_upgrade").getVisibility() == View.VISIBLE, 10000));
        assertTrue(SettingsRoutes.deviceInfo.get("ECAM000001").contains("1.4.2"));
        assertEquals(R.mipmap.device_dianchi_25, imageOf("iv_electric_quantity"));
        assertEquals(R.mipmap.wifi_iss_3, imageOf("iv_wifi_iss"));
    }
}
