/*
 * Robolectric tests of a camera's settings screens. They cover the info read, arm modes, siren,
 * picture choices, rename, the offline page, mode presets, the alarm schedule, motion sensitivity,
 * firmware upgrade, delete and reset by code, and the focus area. setUp seeds one account and one
 * camera. openSettings signs in and waits for the online or offline settings activity, chosen by
 * porch.camera.online. loaded must run before any control is used on the online screen. Results
 * are checked on the camera's fields and on what SettingsRoutes, DeviceRoutes and CloudState kept,
 * and leaveTheApp quits the driver after each test.
 */
package com.jalvadex.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.common.view.ToggleButton;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CameraConfigRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.SettingsRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @After
    public void leaveTheApp() {
        // Null when a test failed before openSettings created the driver.
        if (driver != null) {
            driver.quit();
        }
    }

    /** Signs in and opens the settings of the camera in the row showing the name. */
    private void openSettings(String row) {
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        assertTrue(driver.waitUntil(() -> driver.inRow("setting", row) != null, 10000));
        driver.waitFor(1100).tap("setting", row);
        // The awaited activity is chosen from the online flag at the moment of opening, so
        // porch.offline() must be called before this to get the offline page.
        driver.waitForActivity(porch.camera.online ? DeviceSettingsActivity.class : DeviceSettingsOffLineActivity.class, 10000);
    }

    private boolean newFirmwareShown() {
        View badge = driver.top().findViewById(R.id.tv_firmware_upgrade);
        // A layout without this view counts as not showing new firmware.
        return badge != null && badge.getVisibility() == View.VISIBLE;
    }

    private int imageOf(String id) {
        // Compares icons by the resource id Robolectric's shadow records for the drawable.
        return shadowOf(((ImageView) driver.view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The screen shows the camera's battery and Wi-Fi, tells the cloud its info and offers newer firmware. */
    @Test
    public void settingsLoadTheCameraInfoAndParameters() {
        // With battery 30 the screen is expected to show device_dianchi_25, and with rssi −60 it
        // is expected to show wifi_iss_3.
        porch.camera.battery = 30;
        porch.camera.rssi = -60;
        DeviceRoutes.offerFirmware(porch.camera.model, "9.0.0", 0, "Faster");
        openSettings("Porch");

        assertTrue(driver.waitUntil(this::newFirmwareShown, 10000));
        // The device info the screen sends to the cloud for this serial must contain 1.4.2.
        assertTrue(SettingsRoutes.deviceInfo.get("ECAM000001").contains("1.4.2"));
        assertEquals(R.mipmap.device_dianchi_25, imageOf("iv_electric_quantity"));
        assertEquals(R.mipmap.wifi_iss_3, imageOf("iv_wifi_iss"));
    }
    /** Person mode, then face mode with the family-visit choice, then disarm; camera and cloud keep each. */
    @Test
    public void armModesReachCameraAndCloud() {
        openSettings("Porch");
        loaded();
        driver.click("iv_click_person");
        // Person mode keeps alarmType 2 and turns on smart detection without face recognition.
        assertTrue(driver.waitUntil(() -> "2".equals(param("alarmType")), 10000));
        assertEquals(1, porch.camera.smartDetect);
        assertEquals(0, porch.camera.faceRecognition);

        driver.waitFor(1100).click("iv_click_face");
        // Face mode keeps alarmType 3 and turns on face recognition.
        assertTrue(driver.waitUntil(() -> "3".equals(param("alarmType")), 10000));
        assertEquals(1, porch.camera.faceRecognition);
        // Picking ll_face_push_3 sets the camera's pushAction to 2.
        driver.click("tv_click_cancel").waitFor(1100).click("ll_face_push_3");
        assertTrue(driver.waitUntil(() -> porch.camera.pushAction == 2, 10000));

        driver.waitFor(1100).click("tog_bnt_armed_disarm");
        // Disarm keeps alarmType −1 and clears both armed and smart detection on the camera.
        assertTrue(driver.waitUntil(() -> "-1".equals(param("alarmType")), 10000));
        assertEquals(0, porch.camera.armed);
        assertEquals(0, porch.camera.smartDetect);
    }

    /** A disarm that the camera does not take leaves the armed switch on, as the camera still is. */
    @Test
    public void failedDisarmLeavesTheSwitchOn() {
        openSettings("Porch");
        loaded();
        // Taking the camera offline after load makes the disarm fail. The switch must stay on and
        // the camera must stay armed at 1.
        porch.camera.online = false;
        driver.click("tog_bnt_armed_disarm");
        String failed = RuntimeEnvironment.getApplication().getString(R.string.key_device_videoaudio_set_tip_fail);
        assertTrue(driver.waitUntil(() -> failed.equals(driver.latestToast()), 10000));
        assertTrue(((ToggleButton) driver.view("tog_bnt_armed_disarm")).isToggleOn());
        assertEquals(1, porch.camera.armed);
    }

    private String param(String name) {
        java.util.Map<String, String> kept = SettingsRoutes.params.get("ECAM000001");
        // Null when nothing was kept for the serial or the name is absent, so the waits above
        // simply keep polling.
        return kept == null ? null : kept.get(name);
    }

    /** The siren goes on with the ring tone chosen (firmware 1.3 and later), and off again. */
    @Test
    public void sirenWithRingTone() {
        openSettings("Porch");
        loaded();
        // Turning the siren on opens a tone choice; the third item gives alertSound 2 with
        // sirenAction 1.
        driver.click("tog_bnt_siren").waitFor(500).click("ll_face_push_3").click("tv_confirm");
        assertTrue(driver.waitUntil(() -> porch.camera.sirenAction == 1, 10000));
        assertEquals(2, porch.camera.alertSound);

        driver.waitFor(1100).click("tog_bnt_siren");
        assertTrue(driver.waitUntil(() -> porch.camera.sirenAction == 0, 10000));
    }

    /** Each picture screen's choice reaches the camera and shows on the settings screen. */
    @Test
    public void pictureChoicesReachTheCamera() {
        openSettings("Porch");
        loaded();
        // Flipped gives flipType 2, FHD 1080p gives resolution 2, and Low gives imgQuality 3.
        driver.click("ll_click_view_postion").waitFor(1100).item("lv_choice", "Flipped");
        assertTrue(driver.waitUntil(() -> porch.camera.flipType == 2, 10000));
        driver.waitFor(1100).click("ll_click_video_resolving").waitFor(1100).item("lv_choice", "FHD 1080p");
        assertTrue(driver.waitUntil(() -> porch.camera.resolution == 2, 10000));
        driver.waitFor(1100).click("ll_click_video_quality").waitFor(1100).item("lv_choice", "Low");
        assertTrue(driver.waitUntil(() -> porch.camera.imgQuality == 3, 10000));
        // Resolution is checked again after the quality change, to show the quality change did not
        // reset it.
        assertEquals(2, porch.camera.resolution);
        assertTrue(driver.waitUntil(() -> "Low".contentEquals(((TextView) driver.view("tv_video_quality")).getText()), 5000));
    }

    /** An empty name is refused; a new name reaches the cloud and the screen; product information shows the camera. */
    @Test
    public void renameAndProductInformation() {
        openSettings("Porch");
        loaded();
        driver.click("iv_click_alter_device_name");
        driver.waitForActivity(com.jalvadex.appar.qrpairing.EditMessageActivity.class, 5000);
        // A name of two spaces is refused with the no-name toast and nothing is saved.
        driver.text("nameEdt", "  ").click("tv_click_save");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_cameraname_no), driver.latestToast());
        // A real name returns to the settings screen and changes both the device's nickname and
        // the name shown.
        driver.text("nameEdt", "Back yard").click("tv_click_save");
        assertTrue(driver.waitForActivity(DeviceSettingsActivity.class, 10000) instanceof DeviceSettingsActivity);
        assertEquals("Back yard", porch.nickname);
        assertEquals("Back yard", ((TextView) driver.view("tv_device_name")).getText().toString());

        driver.waitFor(1100).click("ll_click_product_information");
        driver.waitForActivity(com.jalvadex.devicesetting.camermessage.CameraMessage.class, 5000);
        assertEquals("ECAM000001", ((TextView) driver.view("text_message_3")).getText().toString());
    }

    /** An offline camera opens its offline page with its fields; each control says it is offline. */
    @Test
    public void offlineCameraPage() {
        porch.offline();
        openSettings("Porch");
        assertTrue(driver.waitForActivity(DeviceSettingsOffLineActivity.class, 10000) instanceof DeviceSettingsOffLineActivity);
        assertEquals("Porch", ((TextView) driver.view("tv_device_name")).getText().toString());
        assertEquals(porch.camera.model, ((TextView) driver.view("text_message_1")).getText().toString());
        String offline = RuntimeEnvironment.getApplication().getString(com.jalvadex.common.R.string.toast_device_common_offline);
        // Each listed control on the offline page must answer with the offline toast.
        for (String control : new String[] {"iv_click_motion", "iv_check_bnt", "iv_click_alter_device_name"}) {
            driver.click(control);
            assertEquals(offline, driver.latestToast());
        }
    }
    /** Waits for the settings screen to have read the camera. */
    private void loaded() {
        // The screen has read the camera once the cloud holds its device info, the
        // motion-sensitivity text is non-empty and the Wi-Fi icon matches the seeded camera.
        assertTrue(driver.waitUntil(() -> SettingsRoutes.deviceInfo.containsKey("ECAM000001"), 20000));
        assertTrue(driver.waitUntil(() -> ((TextView) driver.view("tv_motion_sensitivity")).length() > 0
                && imageOf("iv_wifi_iss") == R.mipmap.wifi_iss_3, 20000));
        driver.waitFor(1100);
    }

    /** A camera-mode preset sends its settings and detections; with no trial days (the cloud's answer) an advanced detection is refused. */
    @Test
    public void cameraModePresetAndTrialRule() {
        openSettings("Porch");
        loaded();
        // The Garage preset sets flip 3, PIR 75 %, resolution 2, smart detection 1 and pirUserEnv
        // 1 on the camera.
        driver.item("spinner_camera_mode", "Garage");
        assertTrue(driver.waitUntil(() -> porch.camera.flipType == 3 && porch.camera.pirPercent == 75 && porch.camera.resolution == 2, 10000));
        assertEquals(1, porch.camera.smartDetect);
        assertEquals(1, porch.camera.pirUserEnv);
        // The configuration is stored with escaped quotes, so backslashes are stripped before
        // matching the detection flags: pet, person, bike and vehicle on, mask off.
        assertTrue(driver.waitUntil(() -> CameraConfigRoutes.configurations.getOrDefault("ECAM000001", "").replace("\\", "")
                .contains("\"iPet\":1,\"iPerson\":1,\"iBike\":1,\"iVehicle\":1,\"iMask\":0"), 10000));

        // With no trial days, tapping an advanced detection is refused with the subscribe toast.
        driver.waitFor(1100).click("iv_click_vehicle");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_subscribe), driver.latestToast());
    }

    /** Select-all off is refused as an empty plan; one tapped period is saved to camera and cloud. */
    @Test
    public void alarmScheduleGrid() {
        openSettings("Porch");
        loaded();
        driver.click("ll_click_alarm_time");
        driver.waitForActivity(com.jalvadex.devicesetting.grid.GridDisplayActivity.class, 5000);
        // Clearing select-all and saving would leave an empty plan, which is refused. The camera
        // keeps all 168 hours (7 × 24) armed.
        driver.waitFor(1100).click("rl_select_all").click("iv_click_yes");
        assertTrue(driver.dump().contains(RuntimeEnvironment.getApplication().getString(R.string.toast_alert_time_minimum_require)));
        assertEquals(168, armedHours());

        driver.click("tv_confirm");
        android.view.ViewGroup grid = (android.view.ViewGroup) driver.view("rcy_content");
        View cell = grid.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        View scl = driver.view("scl");
        // A down and an up at 2 px inside the first cell, sent to the scroll view, act as a tap on
        // that cell.
        scl.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, cell.getLeft() + 2, cell.getTop() + 2, 0));
        scl.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, cell.getLeft() + 2, cell.getTop() + 2, 0));
        driver.click("iv_click_yes");
        // The tapped period arms 2 hours on the camera.
        assertTrue(driver.waitUntil(() -> armedHours() == 2, 10000));
        assertTrue(driver.waitUntil(() -> param("calendar") != null, 10000));
        // In the kept calendar param, two non-zero characters remain once the zeros are removed.
        assertEquals(2, param("calendar").replace("0", "").length());
    }

    /** Camera gone: a failed read of the plan is told and the screen closes instead of showing an empty plan. */
    @Test
    public void alarmScheduleUnreadableCloses() {
        openSettings("Porch");
        loaded();
        // Taking the camera offline makes reading the plan fail, so the schedule screen closes
        // with the read-fail toast and returns to settings.
        porch.offline();
        driver.click("ll_click_alarm_time");
        assertTrue(driver.waitUntil(() -> driver.top() instanceof DeviceSettingsActivity, 10000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_setting_getinfo_fail), driver.latestToast());
    }

    private int armedHours() {
        int armed = 0;
        // Sums every byte of the camera's day-by-hour plan; with 0/1 entries this counts armed
        // hours, 168 for a full week.
        for (byte[] day : porch.camera.alarmPlan) {
            for (byte hour : day) {
                armed += hour;
            }
        }
        return armed;
    }

    /** Firmware 1.2 and later sets outdoor sensitivity as a percent. */
    @Test
    public void motionSensitivityPercent() {
        openSettings("Porch");
        loaded();
        driver.click("ll_click_motion_sensitivity");
        driver.waitForActivity(com.jalvadex.devicesetting.pirsen.PirSensitivityActivity.class, 5000);
        // Outdoor with the seek bar at 40 sets pirPercent to 40 with pirUserEnv 2.
        driver.waitFor(1100).click("ll_selected_outdoor").seek("seek_bar", 40).click("tv_confirm");
        assertTrue(driver.waitUntil(() -> porch.camera.pirPercent == 40, 10000));
        assertEquals(2, porch.camera.pirUserEnv);
    }
    /** An optional upgrade from settings runs on the camera, its progress is followed, and the new version is reported. */
    @Test
    public void firmwareUpgradeFromSettings() {
        DeviceRoutes.offerFirmware(porch.camera.model, "9.0.0", 0, "Faster");
        // Progress steps of 50 and a 500 ms install keep the upgrade short; the 60 s wait covers
        // the run until the camera reports 9.0.0.
        porch.camera.updateStep = 50;
        porch.camera.installMillis = 500;
        openSettings("Porch");
        assertTrue(driver.waitUntil(this::newFirmwareShown, 10000));
        driver.waitFor(1100).click("ll_click_firmware_upgrade").click("tv_click_yes");
        assertTrue(driver.waitUntil(() -> "9.0.0".equals(porch.camera.softVersion), 60000));
        String done = RuntimeEnvironment.getApplication().getString(R.string.toast_camera_upgrade_success);
        assertTrue(driver.waitUntil(() -> driver.dump().contains(done), 30000));
    }
    /** From the offline page: a wrong code is refused; the code sent to the account's email removes the camera from the cloud and the list. */
    @Test
    public void deleteOfflineCameraWithCode() {
        porch.offline();
        openSettings("Porch");
        driver.waitFor(1100).click("tv_click_delte_camera").click("tv_click_yes");
        driver.waitForActivity(Unbundling.class, 5000);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode("ann@camhub.example") != null, 10000));
        String code = CloudState.lastCode("ann@camhub.example");
        // The wrong code is one sure to differ from the sent one: 111111 if the sent code is
        // 000000, else 000000.
        driver.text("inputcode_editlinear", code.equals("000000") ? "111111" : "000000").click("binding");
        assertTrue(driver.waitUntil(() -> "Verification code error".equals(driver.latestToast()), 10000));
        // After the wrong code, the device is still in the cloud's device list.
        assertTrue(DeviceRoutes.devices.contains(porch));

        driver.waitFor(1100).text("inputcode_editlinear", code).click("binding");
        assertTrue(driver.waitUntil(() -> !DeviceRoutes.devices.contains(porch), 10000));
        assertTrue(driver.waitForActivity(com.jalvadex.portablecamera.MainActivity.class, 10000) instanceof com.jalvadex.portablecamera.MainActivity);
        // Pulling to refresh reloads the list, which no longer has a Porch row.
        driver.waitFor(1100).pull("main_list_view", true);
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") == null, 10000));
    }

    /** After Wi-Fi and location access, a wrong code is refused; the code sent to the email resets the camera and tells the cloud. */
    @Test
    public void resetCameraWithCode() {
        openSettings("Porch");
        loaded();
        // Joins the camera's own access point, starts the reset, allows the permission prompt and
        // confirms.
        driver.wifi(porch.camera.apName).click("ll_click_reset_device").allow().click("tv_click_yes");
        driver.waitForActivity(com.jalvadex.user.verification.SDAuthenticationActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode("ann@camhub.example") != null, 10000));
        String code = CloudState.lastCode("ann@camhub.example");
        driver.text("inputcode_editlinear", code.equals("000000") ? "111111" : "000000").click("confirmButton");
        assertTrue(driver.waitUntil(() -> "Verification code error".equals(driver.latestToast()), 10000));
        assertEquals(0, porch.camera.resets);

        driver.waitFor(1100).text("inputcode_editlinear", code).click("confirmButton");
        String done = RuntimeEnvironment.getApplication().getString(R.string.toast_camera_reset_success);
        assertTrue(driver.waitUntil(() -> done.equals(driver.latestToast()), 15000));
        // The cloud hears of exactly one reset for the serial, and the camera did exactly one.
        assertEquals(1, SettingsRoutes.resets.get("ECAM000001").intValue());
        assertEquals(1, porch.camera.resets);
    }

    /** A reset that the camera has done but the cloud could not be told of is reported as a network error. */
    @Test
    public void resetTheCloudDoesNotHearIsANetworkError() {
        // The cloud's reset route cannot be reached, so the camera resets but the app must report
        // a network error.
        SettingsRoutes.resetUnreachable = true;
        openSettings("Porch");
        loaded();
        driver.wifi(porch.camera.apName).click("ll_click_reset_device").allow().click("tv_click_yes");
        driver.waitForActivity(com.jalvadex.user.verification.SDAuthenticationActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode("ann@camhub.example") != null, 10000));
        driver.text("inputcode_editlinear", CloudState.lastCode("ann@camhub.example")).click("confirmButton");
        String error = RuntimeEnvironment.getApplication().getString(R.string.toast_common_networkerror);
        assertTrue(driver.waitUntil(() -> error.equals(driver.latestToast()), 15000));
        assertEquals(1, porch.camera.resets);
    }

    /** By phone: an account that takes its codes by SMS resets the camera with the code sent to its phone. */
    @Test
    public void resetCameraWithPhoneCode() {
        // Verify type 2 sends codes by SMS, so the code is looked up by the phone number rather
        // than the email.
        ann.twiceVerifyType = 2;
        ann.mobileAreaCode = "+1";
        ann.phone = "+15550100";
        openSettings("Porch");
        loaded();
        driver.wifi(porch.camera.apName).click("ll_click_reset_device").allow().click("tv_click_yes");
        driver.waitForActivity(com.jalvadex.user.verification.TwoVerification.class, 5000);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode("+15550100") != null, 10000));
        driver.text("inputcode_editlinear", CloudState.lastCode("+15550100")).click("completes_button");
        assertTrue(driver.waitUntil(() -> SettingsRoutes.resets.containsKey("ECAM000001"), 15000));
        assertEquals(1, porch.camera.resets);
    }

    /** Online: the code sent to the account's email factory-resets the camera with the cloud's token, unbinds it and takes it off the list. */
    @Test
    public void deleteOnlineCameraWithCode() {
        openSettings("Porch");
        loaded();
        driver.wifi(porch.camera.apName).click("tv_click_delte_camera").allow();
        assertTrue(driver.waitForActivity(Unbundling.class, 5000) instanceof Unbundling);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode("ann@camhub.example") != null, 10000));
        driver.text("inputcode_editlinear", CloudState.lastCode("ann@camhub.example")).click("binding");
        assertTrue(driver.waitUntil(() -> !DeviceRoutes.devices.contains(porch), 15000));
        // The camera is factory-reset with a token and has no users left, and it is disarmed.
        assertTrue(porch.camera.factoryResetWith != null && porch.camera.users.isEmpty());
        assertEquals(0, porch.camera.armed);
        assertTrue(driver.waitForActivity(com.jalvadex.portablecamera.MainActivity.class, 10000) instanceof com.jalvadex.portablecamera.MainActivity);
        driver.waitFor(1100).pull("main_list_view", true);
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") == null, 10000));
    }

    /** The focus area plays the camera through its tunnel; the dragged frame is saved on the camera. */
    @Test
    public void focusAreaSavedOnTheCamera() {
        // Both PTZ values start at 0, so any saved frame shows up as positive values.
        porch.camera.ptzX = 0;
        porch.camera.ptzY = 0;
        openSettings("Porch");
        loaded();
        driver.click("ll_click_fous_area");
        driver.waitForActivity(com.jalvadex.devicesetting.picturesetting.VideoShapeActivity.class, 10000);
        assertTrue(driver.waitUntil(() -> porch.camera.tunnels.containsKey("rtspdownload"), 10000));
        com.cynetec.QbIMediaPlayer player = ((com.cynetec.QbVideoSurfaceView) driver.view("qb_video_surface_view")).mediaPlayer();
        // Waits until the player reports status 3 before dragging the frame.
        assertTrue(driver.waitUntil(() -> player.parameters().getPlayStatus() == 3, 10000));

        // Dragging the frame by 60, 30 and clicking rgroup saves the frame on the camera and
        // returns to the settings screen.
        driver.drag("vd_image", 60, 30).click("rgroup");
        assertTrue(driver.waitUntil(() -> porch.camera.ptzX > 0 && porch.camera.ptzY > 0, 10000));
        assertTrue(driver.waitForActivity(DeviceSettingsActivity.class, 10000) instanceof DeviceSettingsActivity);
    }
}
