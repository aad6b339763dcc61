/*
 * Checks what tapping a camera row opens: the settings, playback and live-view routes, with the
 * DeviceItem and extras each route gets, and the gates that keep live view shut. Routes are read
 * back from RouteLog by path. The first open of an unpaired camera must also pair the client with
 * it in the cloud routes.
 */
package com.jalvadex.common.device_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvadex.common.R;
import com.example.playback.playback.NewPlaybackActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.RouteLog;
import com.jalvadex.standin.SettingsRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    /**
     * These are route paths as RouteLog records them; opened waits for one of them to appear.
     */
    private static final String SETTINGS = "/deviceSetting/DeviceSettingsActivity";
    private static final String PLAYBACK = "/playback/NewPlaybackActivity";
    private static final String LIVE = "/livestream/VideoPlayActivity";

    private CloudState.Account ann;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
    }

    /**
     * Signs in and waits until each named row is shown, so the taps that follow find their rows.
     */
    private void signIn(String... rows) {
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        for (String row : rows) {
            assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", row) != null, 10000));
        }
    }

    private Bundle opened(String path) {
        assertTrue(driver.waitUntil(() -> RouteLog.last(path) != null, 10000));
        // Returns the extras of the latest intent logged for the path.
        return RouteLog.last(path).getExtras();
    }

    private static String sn(Bundle extras) {
        return ((DeviceItem) extras.getSerializable("DeviceItem")).deviceSn;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first open of an unpaired camera pairs it and tells the cloud; its row opens settings, playback, live view, and shows the camera. */
    @Test
    public void firstOpenPairsThenRowOpensItsScreens() {
        DeviceRoutes.Device garage = DeviceRoutes.addDevice(ann, "ECAM000001", "Garage").unpaired();
        signIn("Garage");

        driver.tap("setting", "Garage");
        Bundle settings = opened(SETTINGS);
        // Pairing adds a camera user under the account's alias that holds the account's
        // fingerprint, and sets the device's pair status to 1.
        assertEquals(ann.fingerprint, garage.camera.user(ann.aliasId).fingerprintHex);
        assertEquals(1, garage.pairStatus);
        assertEquals("ECAM000001", sn(settings));
        // isline is true for this online camera.
        assertTrue(settings.getBoolean("isline"));
        // Waits for the settings screen to fetch the device info, then keeps the one-second tap
        // gap before going back.
        assertTrue(driver.waitUntil(() -> SettingsRoutes.deviceInfo.containsKey("ECAM000001"), 10000));
        driver.waitFor(1100).back();

        driver.tap("playback", "Garage");
        assertEquals("ECAM000001", sn(opened(PLAYBACK)));
        assertTrue(driver.waitForActivity(NewPlaybackActivity.class, 5000) instanceof NewPlaybackActivity);
        // A new camera has no recordings, so the playback screen shows 0 videos.
        assertTrue(driver.waitUntil(() -> driver.dump().contains("0 videos"), 10000));
        driver.back();
        assertTrue(driver.waitForActivity(MainActivity.class, 5000) instanceof MainActivity);
        driver.tap("cammer_backgroudn", "Garage");
        Bundle live = opened(LIVE);
        // The live view gets the play host for the serial and audio unmuted, passed as the string
        // false.
        assertEquals(Content.getPlayHost("ECAM000001"), live.getString("video_path"));
        assertEquals("ECAM000001", sn(live));
        assertEquals("false", live.getString("audiomute"));
        assertTrue(driver.waitForActivity(com.example.livestream.VideoPlayActivity.class, 5000) instanceof com.example.livestream.VideoPlayActivity);
        driver.back();
        assertTrue(driver.waitForActivity(MainActivity.class, 5000) instanceof MainActivity);

        // After the live view closes, a pull-down refresh brings the camera's station into its
        // row.
        driver.pull("main_list_view", true);
        assertTrue(driver.waitUntil(() -> "HomeWifi".equals(((TextView) driver.inRow("station", "Garage")).getText().toString()), 5000));
        driver.quit();
    }

    /** Gates: battery under 15 keeps live view shut, "0000" firmware sends to settings, offline opens offline settings. */
    @Test
    public void batteryFirmwareAndOfflineGates() {
        // Battery 10 is under the limit of 15; the other two cameras differ only in firmware and
        // online state.
        DeviceRoutes.addDevice(ann, "ECAM000001", "Low").camera.battery = 10;
        DeviceRoutes.addDevice(ann, "ECAM000002", "Blank").camera.softVersion = "0000.0.0";
        DeviceRoutes.addDevice(ann, "ECAM000003", "Away").offline();
        signIn("Low", "Blank", "Away");

        driver.tap("cammer_backgroudn", "Low");
        // The low-battery toast shows, and no live route is logged.
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.toast_common_battery_15_stop)), 5000));
        assertNull(RouteLog.last(LIVE));
        driver.back();

        driver.tap("cammer_backgroudn", "Blank");
        // Firmware starting with 0000 opens settings in place of live view.
        assertEquals("ECAM000002", sn(opened(SETTINGS)));
        assertNull(RouteLog.last(LIVE));

        assertTrue(driver.waitUntil(() -> SettingsRoutes.deviceInfo.containsKey("ECAM000002"), 10000));
        // The tap gap is kept before going back and before tapping the offline row's settings.
        driver.waitFor(1100).back().tap("setting", "Away");
        assertEquals("ECAM000003", sn(opened("/deviceSetting/DeviceSettingsOffLineActivity")));
        driver.waitFor(1100).back();
        driver.tap("cammer_backgroudn", "Away");
        // A live tap on an offline camera gives only the offline toast.
        assertTrue(driver.waitUntil(() -> text(R.string.toast_device_common_offline).equals(driver.latestToast()), 5000));
        assertNull(RouteLog.last(LIVE));
    }
}
