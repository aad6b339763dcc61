package com.jalvadex.appar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.appar.qrpairing.AddNewCammerActivity;
import com.jalvadex.appar.qrpairing.Equipment_conf_Activity;
import com.jalvadex.appar.qrpairing.ScanTwoCordActivity;
import com.jalvadex.appar.wifipairing.AddDeviceTActivity;
import com.jalvadex.appar.wifipairing.SelectParActivity;
import com.jalvadex.appar.wifipairing.newpar.AddDeviceNewParActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.SimulatedCamera;
import com.jalvadex.standin.StandIns;
import com.jalvadex.standin.WifiAir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    private CloudState.Account ann;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        WifiAir.network("HomeWifi", 2412, "home2024pass");
        WifiAir.network("Office5G", 5180, "office2024pass");
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        driver = new AppDriver().wifi("HomeWifi").start().signIn("ann@camhub.example", "Secret123");
    }

    /** From home's add button through a tile and the consent tick box, allowing location when asked. */
    private void choose(String tile) {
        pause().click("iv_click_yes");
        driver.waitForActivity(SelectParActivity.class, 5000);
        pause().click(tile);
        driver.waitForActivity(AddDeviceTActivity.class, 5000);
        driver.click("ll_click_check").click("bnt_qr_par").allow().waitFor(1100).click("bnt_qr_par");
    }

    /** Waits as a person would before the next tap: the app ignores a second "next" within 1.5 s. */
    private AppDriver pause() {
        return driver.waitFor(1600);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** J64: home's add button opens the choice of pairing; each tile opens its way of adding a camera. */
    @Test
    public void addButtonOffersTheWaysToAddACamera() {
        pause().click("iv_click_yes");
        assertTrue(driver.waitForActivity(SelectParActivity.class, 5000) instanceof SelectParActivity);
        assertTrue(driver.dump().contains("Hi ann,"));

        pause().click("bnt_qr_par");
        assertEquals(1, driver.waitForActivity(AddDeviceTActivity.class, 5000).getIntent().getIntExtra("jumpType", -1));
        driver.back();
        pause().click("bnt_wifi_par_writer");
        assertEquals(2, driver.waitForActivity(AddDeviceTActivity.class, 5000).getIntent().getIntExtra("jumpType", -1));
        driver.back();
        pause().click("bnt_wifi_par");
        assertTrue(driver.waitForActivity(AddDeviceNewParActivity.class, 5000) instanceof AddDeviceNewParActivity);
    }

    /** J65: QR pairing: Wi-Fi checked, the code shown to the camera, which comes online; the app pairs, adds it and it is listed. */
    @Test
    public void qrCodeAddsTheCamera() throws Exception {
        SimulatedCamera camera = SimulatedCamera.add("ECAM00QR01");
        choose("bnt_qr_par");
        driver.waitForActivity(AddNewCammerActivity.class, 5000);
        assertEquals("HomeWifi", ((TextView) driver.view("wifi_name")).getText().toString());
        driver.text("wifi_password", "home2024pass").click("next");
        driver.waitForActivity(ScanTwoCordActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> ((ImageView) driver.view("twcord")).getDrawable() != null, 5000));
        driver.showQr("ECAM00QR01");
        assertEquals("HomeWifi", camera.apName);

        pause().click("next");
        driver.waitForActivity(Equipment_conf_Activity.class, 5000);
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.alert_device_rename)), 20000));
        assertEquals(ann.aliasId, camera.users.get(0).name);
        driver.click("tv_click_cancel");
        assertTrue(driver.waitForActivity(MainActivity.class, 10000) instanceof MainActivity);
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "ECAM00QR01") != null, 10000));
        assertEquals(ann, DeviceRoutes.find("ECAM00QR01").owner);
    }
}
