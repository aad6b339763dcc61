package com.jalvadex.portablecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private DeviceRoutes.Device porch;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        CloudState.Account ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        // The offered 1.4.3 is newer than the 1.4.2 the camera reports, as the low-battery test
        // reads back.
        DeviceRoutes.offerFirmware("EYECLOUD-CAM", "1.4.3", 1, "Stability fixes");
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
    }

    /**
     * Resolves a string resource through the Robolectric application, so assertions match whatever
     * text the app shows for that id.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The forced upgrade after pairing runs to the end on the camera; success waits for the new version, arming comes back. */
    @Test
    public void upgradeAfterPairingEndsWithTheNewVersionReadBack() {
        porch.camera.updateStep = 50;
        driver.paired("ECAM000001");
        // The release notes appearing in the view dump mark the upgrade prompt as shown; clicking
        // tv_confirm accepts it.
        assertTrue(driver.waitUntil(() -> driver.dump().contains("Stability fixes"), 5000));
        driver.click("tv_confirm");

        String done = text(R.string.toast_camera_upgrade_success);
        assertTrue(driver.waitUntil(() -> driver.dump().contains(done), 40000));
        assertEquals("1.4.3", porch.camera.softVersion);
        // Besides the camera itself, the app's static device info must hold the version that was
        // read back after the upgrade.
        assertEquals("1.4.3", DeviceStaustContext.mDeviceInfo.softVersion);
        assertTrue(driver.waitUntil(() -> porch.camera.armed == 1, 5000));
        driver.click("tv_confirm");
        assertTrue(driver.waitUntil(() -> !driver.dump().contains(text(R.string.mj_loading)), 5000));
    }

    /** A second camera paired after the first one's upgrade is upgraded too, without a false timeout. */
    @Test
    public void secondUpgradeOnTheSameHomeScreenEndsToo() {
        DeviceRoutes.Device yard = DeviceRoutes.addDevice(CloudState.find("ann@camhub.example"), "ECAM000002", "Yard");
        String done = text(R.string.toast_camera_upgrade_success);
        // Both cameras go through the same steps in turn, so the second pass runs with whatever
        // state the first upgrade left on the home screen.
        for (DeviceRoutes.Device camera : new DeviceRoutes.Device[] {porch, yard}) {
            camera.camera.updateStep = 50;
            driver.paired(camera.sn);
            assertTrue(driver.waitUntil(() -> driver.dump().contains("Stability fixes"), 5000));
            driver.click("tv_confirm");
            assertTrue(driver.waitUntil(() -> driver.dump().contains(done), 40000));
            assertEquals("1.4.3", camera.camera.softVersion);
            driver.click("tv_confirm");
        }
    }

    /** Below 30 % battery the upgrade is refused and the camera is left alone. */
    @Test
    public void lowBatteryRefusesTheUpgrade() {
        porch.camera.battery = 20;
        driver.paired("ECAM000001");
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.toast_common_battery_30_alert)), 5000));
        // A fixed pause gives the app time to start an upgrade before the camera is checked as
        // untouched.
        driver.waitFor(500);
        assertNull(porch.camera.updatingTo);
        assertEquals("1.4.2", porch.camera.softVersion);
    }

    /** Refused at low battery, the upgrade is offered again, and runs, once the camera is charged. */
    @Test
    public void upgradeRefusedAtLowBatteryIsOfferedAgainWhenCharged() {
        porch.camera.battery = 20;
        driver.paired("ECAM000001");
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.toast_common_battery_30_alert)), 5000));
        driver.click("tv_confirm");
        porch.camera.battery = 80;
        driver.paired("ECAM000001");
        assertTrue(driver.waitUntil(() -> driver.dump().contains("Stability fixes"), 5000));
        driver.click("tv_confirm");
        // The camera receiving 1.4.3 as its target is enough here; the end of the upgrade is not
        // awaited.
        assertTrue(driver.waitUntil(() -> "1.4.3".equals(porch.camera.updatingTo), 5000));
    }
}
