package com.jalvadex.portablecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetec.QbIMediaPlayer;
import com.cynetec.QbVideoSurfaceView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.example.playback.playback.PlayDownLoadActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A person that BrainFrame found, a box from (40,40) to (120,140) of the 320x180 snapshot. */
    private static final String PERSON = "[{\"class_name\":\"person\",\"coords\":[[40,40],[120,40],[120,140],[40,140]],"
            + "\"extra_data\":{\"detection_confidence\":0.9}}]";

    private CloudState.Account ann;
    private DeviceRoutes.Device porch;
    private AppDriver driver;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers the push and waits until the messaging service has handled it. */
    private void push(Map<String, String> data) {
        String time = data.get("createdTime");
        driver.push(data);
        driver.waitUntil(() -> time.equals(ADSharedPreferences.get(app, "last_play_time" + data.get("deviceSn"), "")), 5000);
        driver.waitFor(500);
    }

    /** On the home screen the phone's push token reaches the cloud and the alert topic is subscribed. */
    @Test
    @SuppressWarnings("unchecked")
    public void homeSendsPushTokenAndSubscribesTopic() throws Exception {
        assertTrue(driver.waitUntil(() -> DeviceRoutes.pushTokens.containsKey(ann.aliasId), 5000));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), DeviceRoutes.pushTokens.get(ann.aliasId));
        java.lang.reflect.Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        assertTrue(((Set<String>) topics.get(FirebaseMessaging.getInstance())).contains("eyecloudCam"));
    }

    /** A push shows a notification with the picture, and the camera's row takes its picture and time. */
    @Test
    public void pushShowsNotificationAndUpdatesCameraRow() {
        Map<String, String> data = porch.alertPush("1");
        push(data);

        assertTrue(driver.waitUntil(() -> notifications().size() == 1, 5000));
        String shown = driver.texts(notifications().get(0));
        assertTrue(shown, shown.contains("\"Porch\"") && shown.contains("Person detected") && shown.contains("(picture)"));
        String time = new SimpleDateFormat("HH:mm:ss").format(Long.parseLong(data.get("createdTime")));
        assertTrue(driver.waitUntil(() -> driver.inRow("tv_time", "Porch") != null
                && ((TextView) driver.inRow("tv_time", "Porch")).getText().toString().equals(time), 5000));
        ImageView cover = (ImageView) driver.inRow("cammer_backgroudn", "Porch");
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * With person detection on, a push whose detections match shows a notification and the row's
     * picture gets the person's box; the same count again shows none; a push older than the shown one
     * leaves the row's picture as it is; a person after none is new again.
     */
    @Test
    public void detectionsDecideTheNotificationAndDrawBoxes() {
        ADSharedPreferences.put(app, "ECAM000001detection_person", 1);
        Map<String, String> first = porch.alertPush("0");
        first.put("detectionResult", PERSON);
        push(first);
        assertTrue(driver.waitUntil(() -> notifications().size() == 1, 5000));
        driver.waitFor(300);
        ImageView cover = (ImageView) driver.inRow("cammer_backgroudn", "Porch");
        // the row's picture is the snapshot with the person's box drawn on it
        Bitmap drawn = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        assertTrue(Color.green(drawn.getPixel(40, 100)) > 0xA0); // the box's green left side

        Map<String, String> same = porch.alertPush("0");
        same.put("detectionResult", PERSON);
        push(same);
        assertEquals(1, notifications().size());

        String shownFile = (String) ADSharedPreferences.get(app, "last_push_file" + "ECAM000001", "");
        Map<String, String> late = porch.alertPush("0");
        late.put("createdTime", first.get("createdTime"));
        late.put("videoName", "2020-01-01_00:00:00.jpg");
        late.put("detectionResult", "[]");
        driver.push(late);
        driver.waitFor(1000);
        assertEquals(shownFile, ADSharedPreferences.get(app, "last_push_file" + "ECAM000001", ""));
        assertEquals(same.get("createdTime"), ADSharedPreferences.get(app, "last_play_time" + "ECAM000001", ""));

        // a person found again after a push that found none is a change; a reply that is no list is none
        // (the shown ones are cleared first: a new alert takes a random id, which may be one shown)
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Map<String, String> again = porch.alertPush("0");
        again.put("detectionResult", PERSON);
        push(again);
        assertTrue(driver.waitUntil(() -> notifications().size() == 1, 5000));
        Map<String, String> garbled = porch.alertPush("0");
        garbled.put("detectionResult", "Internal Server Error");
        push(garbled);
        driver.waitFor(500);
        assertEquals(1, notifications().size());
        assertTrue(((ImageView) driver.inRow("cammer_backgroudn", "Porch")).getDrawable() instanceof BitmapDrawable);
    }

    /** Whether the channel of a shown notification vibrates, at high importance. */
    private boolean vibrates(Notification shown) {
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId());
        return channel.shouldVibrate() && channel.getImportance() == NotificationManager.IMPORTANCE_HIGH;
    }

    /** Vibration switched on in the Me tab after an alert has come takes effect for the next new detection. */
    @Test
    public void vibrateSwitchedOnLaterMakesTheNextDetectionVibrate() {
        push(porch.alertPush("1"));
        assertTrue(driver.waitUntil(() -> notifications().size() == 1, 5000));
        assertFalse(vibrates(notifications().get(0)));

        driver.click("main_tab_convenience").click("tog_btn_vibrate").click("main_tab_home");
        ADSharedPreferences.put(app, "ECAM000001detection_person", 1);
        Map<String, String> person = porch.alertPush("0");
        person.put("detectionResult", PERSON);
        push(person);
        assertTrue(driver.waitUntil(() -> notifications().stream().anyMatch(this::vibrates), 5000));
    }

    /** Switches the pop-up alerts on in the Me tab, and allows drawing over other apps when asked. */
    private void popUpAlertsOn(boolean allow) {
        driver.click("main_tab_convenience").click("tog_btn_icu").click("button1");
        if (allow) {
            driver.allow();
        }
        driver.click("main_tab_home");
    }

    /** The floating window shows the picture and text, is dragged, closes after 10 s; a tap opens the clip. */
    @Test
    public void floatingWindowShowsDragsClosesAndOpensTheClip() {
        popUpAlertsOn(true);
        Map<String, String> data = porch.alertPush("0");
        data.put("title", "Someone at the porch");
        push(data);
        assertTrue(driver.waitUntil(() -> windowShowing() != null && ((ImageView) driver.view("collapsed_iv")).getDrawable() != null, 5000));
        assertTrue(((TextView) driver.view("collapsed_iv_text")).getText().toString().startsWith("Someone at the porch Motion detected"));
        View window = driver.view("root_container");
        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        driver.pull("root_container", true);
        assertTrue(((WindowManager.LayoutParams) window.getLayoutParams()).y > y + 200);
        MainActivity home = (MainActivity) driver.top();
        driver.click("root_container");
        assertTrue(home.isFinishing());
        assertClipPlays(data);

        push(porch.alertPush("1"));
        assertTrue(driver.waitUntil(() -> windowShowing() != null, 5000));
        window = driver.view("root_container");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        driver.waitFor(100);
        assertFalse(window.isShown());
    }

    /** The home screen came up again and opened the player on the alert's clip, which the camera plays. */
    private void assertClipPlays(Map<String, String> alert) {
        assertTrue(driver.waitForActivity(PlayDownLoadActivity.class, 10000) instanceof PlayDownLoadActivity);
        String clip = alert.get("videoName").replace(".jpg", "");
        assertEquals(clip, driver.top().getIntent().getStringExtra("VideoName"));
        assertEquals(Content.getPlayHost("ECAM000001") + clip.replace(":", "-"), driver.top().getIntent().getStringExtra("Video_file"));
        assertEquals(5, driver.top().getIntent().getIntExtra("type", 0));
        QbIMediaPlayer player = ((QbVideoSurfaceView) driver.view("play_download_video")).mediaPlayer();
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
    }

    /** Tapping the alert's notification opens the home screen, which plays the alarm clip. */
    @Test
    public void tappingTheNotificationPlaysTheClip() {
        MainActivity home = (MainActivity) driver.top();
        Map<String, String> data = porch.alertPush("1");
        push(data);
        assertTrue(driver.waitUntil(() -> notifications().size() == 1, 5000));
        driver.tapNotification("Person detected");
        assertTrue(home.isFinishing());
        assertClipPlays(data);
    }

    /** Pop-up alerts switched on but not permitted: no window, and the setting goes off. */
    @Test
    public void floatingWindowNeedsThePermission() {
        popUpAlertsOn(false);
        assertEquals(1, ADSharedPreferences.get(app, Content.APP_ALERTS_ICU, 0));
        push(porch.alertPush("0"));
        assertTrue(driver.waitUntil(() -> notifications().size() == 1, 5000));
        assertEquals(0, ADSharedPreferences.get(app, Content.APP_ALERTS_ICU, 0));
        assertNull(windowShowing());
    }

    private View windowShowing() {
        try {
            return driver.view("root_container");
        } catch (IllegalStateException none) {
            return null;
        }
    }
}
