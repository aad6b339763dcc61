package com.jalvadex.appar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvadex.appar.qrpairing.AddNewCammerActivity;
import com.jalvadex.appar.qrpairing.EditMessageActivity;
import com.jalvadex.appar.qrpairing.Equipment_conf_Activity;
import com.jalvadex.appar.qrpairing.ScanTwoCordActivity;
import com.jalvadex.appar.wifipairing.AddDeviceGuideActivity;
import com.jalvadex.appar.wifipairing.AddDeviceTActivity;
import com.jalvadex.appar.wifipairing.ReConnectActivity;
import com.jalvadex.appar.wifipairing.SelectCameraActivity;
import com.jalvadex.appar.wifipairing.SelectCameraActivityTip;
import com.jalvadex.appar.wifipairing.SelectWifiActivity;
import com.jalvadex.appar.wifipairing.SelectParActivity;
import com.jalvadex.appar.wifipairing.newpar.AddDeviceNewParActivity;
import com.jalvadex.appar.wifipairing.newpar.AddDeviceNewParTipActivity;
import com.jalvadex.appar.wifipairing.newpar.AddLastErrorParActivity;
import com.jalvadex.appar.wifipairing.newpar.Equipment_conf_par_Activity;
import com.jalvadex.appar.wifipairing.newpar.error.AddLastErrorPar_1;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.webview.FeedbackDetailActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.PairingRoutes;
import com.jalvadex.standin.SimulatedCamera;
import com.jalvadex.standin.StandIns;
import com.jalvadex.standin.WifiAir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    /**
     * The signed-in account, later checked as a paired camera's owner and first user.
     */
    private CloudState.Account ann;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        WifiAir.network("HomeWifi", 2412, "home2024pass");
        WifiAir.network("Office5G", 5180, "office2024pass");
        // Written before the app starts, so the app sees location switched on from its first read.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The phone joins HomeWifi before start; the QR flow pre-fills that name, and the 5 GHz
        // network is never the current one.
        driver = new AppDriver().wifi("HomeWifi").start().signIn("ann@camhub.example", "Secret123");
    }

    /** From home's add button through a tile and the consent tick box, allowing location when asked. */
    private void choose(String tile) {
        pause().click("iv_click_yes");
        driver.waitForActivity(SelectParActivity.class, 5000);
        pause().click(tile);
        driver.waitForActivity(AddDeviceTActivity.class, 5000);
        // The first press of the setup button is answered by granting the permission prompt; after
        // a short wait the same button is pressed again to go on.
        driver.click("ll_click_check").click("bnt_qr_par").allow().waitFor(1100).click("bnt_qr_par");
    }

    /** Waits as a person would before the next tap: the app ignores a second "next" within 1.5 s. */
    private AppDriver pause() {
        // 1600 ms clears the 1.5 s guard by 100 ms.
        return driver.waitFor(1600);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Home's add button opens the choice of pairing; each tile opens its way of adding a camera; the tips open their FAQ articles. */
    @Test
    public void addButtonOffersTheWaysToAddACamera() {
        pause().click("iv_click_yes");
        assertTrue(driver.waitForActivity(SelectParActivity.class, 5000) instanceof SelectParActivity);
        assertTrue(driver.dump().contains("Hi ann,"));

        pause().click("bnt_qr_par");
        // The QR tile opens the shared screen with jumpType 1 and the manual access-point tile
        // with 2; -1 would mean the extra was missing.
        assertEquals(1, driver.waitForActivity(AddDeviceTActivity.class, 5000).getIntent().getIntExtra("jumpType", -1));
        driver.back();
        pause().click("bnt_wifi_par_writer");
        assertEquals(2, driver.waitForActivity(AddDeviceTActivity.class, 5000).getIntent().getIntExtra("jumpType", -1));
        driver.back();
        pause().click("bnt_wifi_par");
        assertTrue(driver.waitForActivity(AddDeviceNewParActivity.class, 5000) instanceof AddDeviceNewParActivity);
        // Cancelling the prompt after the response button leads to the screen that holds the two
        // tip links.
        driver.click("bnt_qr_par_responds").click("tv_click_cancel");
        driver.waitForActivity(AddDeviceNewParTipActivity.class, 5000);
        // Each pair holds a tip's view id and the title its FAQ article must show.
        for (String[] tip : new String[][] {{"tv_click_learn_more_char", "Question 89"}, {"tv_click_learn_more_led", "Question 85"}}) {
            pause().click(tip[0]).waitForActivity(FeedbackDetailActivity.class, 5000);
            assertTrue(driver.waitUntil(() -> ((TextView) driver.view("tv_feedback_detail_title")).getText().toString().equals(tip[1]), 5000));
            driver.back();
        }
    }

    /** QR pairing: Wi-Fi checked, the code shown to the camera, which comes online; the app pairs, adds it and it is listed. */
    @Test
    public void qrCodeAddsTheCamera() throws Exception {
        // The camera exists but is paired to no account until it sees the code.
        SimulatedCamera camera = SimulatedCamera.add("ECAM00QR01");
        choose("bnt_qr_par");
        driver.waitForActivity(AddNewCammerActivity.class, 5000);
        // The network name is pre-filled from the Wi-Fi the phone is joined to.
        assertEquals("HomeWifi", ((TextView) driver.view("wifi_name")).getText().toString());
        driver.text("wifi_password", "home2024pass").click("next");
        driver.waitForActivity(ScanTwoCordActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> driver.qrText("twcord") != null, 5000));
        // Showing the code to the camera makes it take the home network from it, checked by its
        // apName.
        driver.showQr("ECAM00QR01");
        assertEquals("HomeWifi", camera.apName);

        pause().click("next");
        driver.waitForActivity(Equipment_conf_Activity.class, 5000);
        // The rename prompt signals pairing finished; 20 s covers the camera coming online and the
        // app adding it.
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.alert_device_rename)), 20000));
        // The camera's first user is the account's alias id, and the cloud then records the
        // account as owner.
        assertEquals(ann.aliasId, camera.users.get(0).name);
        driver.click("tv_click_cancel");
        assertTrue(driver.waitForActivity(MainActivity.class, 10000) instanceof MainActivity);
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "ECAM00QR01") != null, 10000));
        assertEquals(ann, DeviceRoutes.find("ECAM00QR01").owner);
    }

    /** From home's add button through the access-point setup's guide to its search for cameras. */
    private void toCameraSearch() {
        pause().click("iv_click_yes");
        driver.waitForActivity(SelectParActivity.class, 5000);
        pause().click("bnt_wifi_par");
        driver.waitForActivity(AddDeviceNewParActivity.class, 5000);
        pause().click("bnt_qr_par");
        driver.waitForActivity(AddDeviceGuideActivity.class, 5000);
        // Granting the permission between the two presses of "next" lets the second one reach the
        // camera search.
        driver.click("bnt_next").allow();
        pause().click("bnt_next");
        driver.waitForActivity(SelectCameraActivity.class, 5000);
    }

    /** From home's add button to the Wi-Fi choice of the access-point setup, the phone joined to the camera's access point. */
    private void toAccessPoint(SimulatedCamera camera, String ssid) {
        // The camera's access point is broadcast under this SSID before the search runs, so the
        // search finds exactly one camera.
        WifiAir.accessPoint(camera, ssid);
        toCameraSearch();
        assertTrue(driver.waitUntil(() -> ((Spinner) driver.view("spinner_cameras")).getCount() == 1, 10000));
        pause().click("next");
        // Switching the phone's Wi-Fi to the camera's SSID stands for the user joining it.
        driver.wifi(ssid);
        driver.waitForActivity(SelectWifiActivity.class, 10000);
    }

    /** Wi-Fi/AP pairing: the camera's access point found and joined, the home Wi-Fi chosen and remembered, setupconfig, back home, paired and added. */
    @Test
    public void accessPointSetupAddsTheCamera() {
        SimulatedCamera camera = SimulatedCamera.add("ECAM00AP01");
        toAccessPoint(camera, "EyecloudCam_AP01");
        // The app has written country code 1 to the camera by the time the Wi-Fi choice opens.
        assertEquals(1, camera.countryCode);
        assertTrue(driver.waitUntil(() -> ((Spinner) driver.view("spinner_wifi")).getCount() == 1, 10000));
        // Both networks exist but only one is offered, so the 5180 MHz network is left out and
        // HomeWifi is preselected.
        assertEquals("HomeWifi", ((Spinner) driver.view("spinner_wifi")).getSelectedItem());
        driver.text("wifi_password", "home2024pass").click("ll_remember_password");
        pause().click("next");
        // The camera switches to the home network and drops its own access point.
        assertTrue(driver.waitUntil(() -> "HomeWifi".equals(camera.apName), 10000));
        assertNull(camera.accessPoint);
        // The phone must rejoin HomeWifi before the app can reach the cloud and finish adding the
        // camera.
        driver.wifi("HomeWifi");
        driver.waitForActivity(Equipment_conf_Activity.class, 10000);
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.alert_device_rename)), 20000));
        driver.click("tv_click_cancel");
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "ECAM00AP01") != null, 10000));
        // Remembering stores the password in shared preferences under the network's name.
        assertEquals("home2024pass", ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "HomeWifi", ""));
    }

    /** A camera offline on its old Wi-Fi is re-connected from its row: QR code, it comes back online for its owner. */
    @Test
    public void rowReconnectsAnOfflineCamera() {
        // The camera is registered to the account but offline and still set to another router.
        DeviceRoutes.Device porch = DeviceRoutes.addDevice(ann, "ECAM00RC01", "Porch").offline();
        porch.camera.apName = "OldRouter";
        // Up to five pulls, 3 s apart, refresh the list until the row shows its reconnect control.
        for (int pulls = 0; pulls < 5 && driver.inRow("scan", "Porch") == null; pulls++) {
            driver.pull("main_list_view", true).waitFor(3000);
        }
        driver.tap("scan", "Porch");
        driver.waitForActivity(ReConnectActivity.class, 5000);
        driver.click("ll_click_check").click("bnt_qr_par");
        driver.waitForActivity(AddNewCammerActivity.class, 5000);
        // Permission is granted on arrival, then only the password is typed, since the name is
        // pre-filled with HomeWifi.
        driver.allow().text("wifi_password", "home2024pass").click("next");
        driver.waitForActivity(ScanTwoCordActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> driver.qrText("twcord") != null, 5000));
        driver.showQr("ECAM00RC01");
        pause().click("next");
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.alert_device_rename)), 20000));
        assertTrue(porch.camera.online);
        assertEquals("HomeWifi", porch.camera.apName);
        // Re-pairing leaves the camera with one user rather than adding the owner a second time.
        assertEquals(1, porch.camera.users.size());
    }

    /** The Wi-Fi checks: no name, a ';' in the password, an unknown network, a 5 GHz one, a password too long (a warning). */
    @Test
    public void wifiChecksRefuseWhatTheCameraCannotJoin() {
        choose("bnt_qr_par");
        driver.waitForActivity(AddNewCammerActivity.class, 5000);
        // The checks are tried in this order, each changing one field, and each refusal leaves the
        // screen open for the next try.
        driver.text("wifi_name", "").click("next");
        assertEquals(text(R.string.key_connect_wifi_placeholder), driver.latestToast());
        driver.text("wifi_name", "HomeWifi").text("wifi_password", "home;2024").click("next");
        assertEquals(text(R.string.toast_wifi_pwd_nosemicolon), driver.latestToast());
        driver.text("wifi_name", "Neighbour").text("wifi_password", "home2024pass").click("next");
        assertEquals(text(R.string.toast_wifi_name_notfind), driver.latestToast());
        driver.text("wifi_name", "Office5G").click("next");
        assertEquals(text(R.string.toast_wifi_5g), driver.latestToast());
        // Sixty-five 'x' characters; this refusal shows in the screen dump as a warning rather
        // than as a toast.
        driver.text("wifi_name", "HomeWifi").text("wifi_password", new String(new char[65]).replace('\0', 'x')).click("next");
        assertTrue(driver.dump().contains(text(R.string.toast_wifi_password_too_long)));
        assertTrue(driver.top() instanceof AddNewCammerActivity);
    }

    /** Wi-Fi/AP pairing by hand: the camera's access point joined in the phone's settings; the home Wi-Fi is listed (the phone's last scan) and remembered. */
    @Test
    public void manualAccessPointSetupListsTheHomeWifi() {
        // The access point is defined before the flow; this path joins it by hand instead of
        // searching for it.
        WifiAir.accessPoint(SimulatedCamera.add("ECAM00AP03"), "EyecloudCam_AP03");
        choose("bnt_wifi_par_writer");
        driver.waitForActivity(SelectCameraActivityTip.class, 5000);
        pause().click("next");
        // The last intent sent outside the app must open the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, driver.outside.get(driver.outside.size() - 1).getAction());
        driver.wifi("EyecloudCam_AP03");
        pause().click("next");
        driver.waitForActivity(SelectWifiActivity.class, 10000);
        assertTrue(driver.waitUntil(() -> ((Spinner) driver.view("spinner_wifi")).getCount() == 1, 10000));
        driver.text("wifi_password", "home2024pass").click("ll_remember_password");
        pause().click("next");
        // The home network came from the phone's last scan, and its password is remembered under
        // its name.
        assertEquals("home2024pass", ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "HomeWifi", ""));
    }

    /** No camera access point found: after 20 s a toast, then the manual setup screen. */
    @Test
    public void noCameraFoundLeadsToManualSetup() {
        toCameraSearch();
        // 21 s passes the search's 20 s limit, so the no-camera toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(text(R.string.toast_device_add_ap_no_camera_found), driver.latestToast());
        // Six more seconds are needed before the manual setup screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(driver.waitForActivity(SelectCameraActivityTip.class, 5000) instanceof SelectCameraActivityTip);
    }

    /** The camera search cancelled before its 20 s timeout: the manual setup screen does not open later. */
    @Test
    public void cancelledCameraSearchStaysClosed() {
        toCameraSearch();
        driver.click("tv_click_cancel");
        assertTrue(driver.waitForActivity(MainActivity.class, 5000) instanceof MainActivity);
        // 27 s covers both the 20 s search limit and the 6 s that follow, so a pending timer would
        // have opened the manual screen by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(27));
        driver.waitFor(1000);
        assertTrue(driver.top() instanceof MainActivity);
    }

    /** A token error when the QR code expires: "next" asks for a new code instead of going on with the old one. */
    @Test
    public void expiredQrCodeWithTokenErrorIsNotUsed() {
        choose("bnt_qr_par");
        driver.waitForActivity(AddNewCammerActivity.class, 5000);
        driver.text("wifi_password", "home2024pass").click("next");
        driver.waitForActivity(ScanTwoCordActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> driver.qrText("twcord") != null, 5000));
        // The flag is static, so it is cleared at the end to keep it from reaching later tests.
        PairingRoutes.tokenServiceDown = true;
        // Idling 241 s takes the QR screen past its code's lifetime, so it asks the failing token
        // service for a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
        assertTrue(driver.waitUntil(() -> "token service unavailablenet error".equals(driver.latestToast()), 5000));
        pause().click("next").waitFor(1000);
        // With no valid code, "next" keeps the QR screen open.
        assertTrue(driver.top() instanceof ScanTwoCordActivity);
        PairingRoutes.tokenServiceDown = false;
    }

    /** A token error keeps the QR screen from opening; a camera that never comes online ends in the timeout dialog. */
    @Test
    public void tokenErrorAndPairingTimeout() {
        choose("bnt_qr_par");
        driver.waitForActivity(AddNewCammerActivity.class, 5000);
        PairingRoutes.tokenServiceDown = true;
        driver.text("wifi_password", "home2024pass").click("next");
        assertTrue(driver.waitUntil(() -> "token service unavailablenet error".equals(driver.latestToast()), 5000));
        // The token error keeps the app on the Wi-Fi form instead of opening the QR screen.
        assertTrue(driver.top() instanceof AddNewCammerActivity);
        PairingRoutes.tokenServiceDown = false;
        pause().click("next");
        driver.waitForActivity(ScanTwoCordActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> driver.qrText("twcord") != null, 5000));
        // The code is never shown to a camera, so no camera comes online.
        pause().click("next");
        driver.waitForActivity(Equipment_conf_Activity.class, 5000);
        driver.waitFor(500);
        // 121 s of idling runs out the pairing screen's wait and brings up the timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.toast_device_common_timeout)), 5000));
        driver.click("tv_confirm");
        assertTrue(driver.waitForActivity(MainActivity.class, 5000) instanceof MainActivity);
    }

    /** A camera whose Wi-Fi password was wrong never comes online: the pairing screen's help link opens the help screens. */
    @Test
    public void failedAccessPointSetupOffersHelp() {
        SimulatedCamera camera = SimulatedCamera.add("ECAM00AP02");
        toAccessPoint(camera, "StickerEye_AP02");
        assertTrue(driver.waitUntil(() -> ((Spinner) driver.view("spinner_wifi")).getCount() == 1, 10000));
        // The typed password does not match the network's, so the camera gets its setup but cannot
        // join.
        driver.text("wifi_password", "wrong2024pass");
        pause().click("next");
        // The "ssid" key on the camera's setup shows the configuration reached it.
        assertTrue(driver.waitUntil(() -> camera.setup.containsKey("ssid"), 10000));
        driver.wifi("HomeWifi");
        driver.waitForActivity(Equipment_conf_par_Activity.class, 10000);
        driver.waitFor(500);
        // After the pairing wait runs out, the help link becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(driver.waitUntil(() -> driver.view("tv_click_tip").isShown(), 5000));
        driver.click("tv_click_tip");
        driver.waitForActivity(AddLastErrorParActivity.class, 5000);
        pause().click("rl_click_par_error_1");
        assertTrue(driver.waitForActivity(AddLastErrorPar_1.class, 5000) instanceof AddLastErrorPar_1);
    }

    /** Rename after pairing (an empty name refused), then the forced firmware update is handed to the home screen. */
    @Test
    public void renameAfterPairingThenForcedUpdateOnHome() {
        // A firmware offer for the camera's model is set up before pairing, so it shows on the
        // home screen once the camera is added.
        DeviceRoutes.offerFirmware("EYECLOUD-CAM", "1.4.3", 1, "Stability fixes");
        SimulatedCamera.add("ECAM00QR02");
        choose("bnt_qr_par");
        driver.waitForActivity(AddNewCammerActivity.class, 5000);
        driver.text("wifi_password", "home2024pass").click("next");
        driver.waitForActivity(ScanTwoCordActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> driver.qrText("twcord") != null, 5000));
        driver.showQr("ECAM00QR02");
        pause().click("next");
        assertTrue(driver.waitUntil(() -> driver.dump().contains(text(R.string.alert_device_rename)), 20000));
        driver.click("tv_click_yes");
        driver.waitForActivity(EditMessageActivity.class, 5000);
        // Saving with the name field left empty is refused with a toast.
        driver.click("tv_click_save");
        assertEquals(text(R.string.toast_cameraname_no), driver.latestToast());
        driver.text("nameEdt", "Garden").click("tv_click_save");
        // The update's notes appear on the home screen after the rename is saved.
        assertTrue(driver.waitUntil(() -> driver.dump().contains("Stability fixes"), 15000));
        assertTrue(driver.top() instanceof MainActivity);
        // The new name reaches the cloud as the device's nickname.
        assertEquals("Garden", DeviceRoutes.find("ECAM00QR02").nickname);
    }
}
