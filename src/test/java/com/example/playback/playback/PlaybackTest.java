package com.example.playback.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.example.playback.R;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The one camera added to the account in setUp; tests put recordings on its card and tune its
     * simulated service.
     */
    private DeviceRoutes.Device porch;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        CloudState.reset();
        porch = DeviceRoutes.addDevice(CloudState.addAccount("ann@camhub.example", "Secret123"), "ECAM000001", "Porch");
    }

    /** Puts a recording on the camera's card, made minutesAgo before now, as "/<UTC day>/<HH-mm-ss>.mp4". */
    static String record(DeviceRoutes.Device device, long minutesAgo) throws Exception {
        // The quoted slashes and eight-digit day put the file name at index 10 (slash, eight
        // digits, slash), which callers rely on with substring(10) and substring(10, 18).
        SimpleDateFormat format = new SimpleDateFormat("'/'yyyyMMdd'/'HH-mm-ss'.mp4'", Locale.US);
        // UTC keeps both the day folder and the time independent of the machine's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Minutes become milliseconds; 24 * 60 minutes is exactly one day back, so that clip lands
        // in the previous UTC day's folder.
        String path = format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
        // The clip bytes include the path, so each recording's contents differ and can be compared
        // after a download.
        device.camera.record(path, ("clip " + path).getBytes());
        return path;
    }

    private void openPlayback() {
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        // The row must be present before it can be tapped; the wait covers sign-in and the device
        // list loading.
        assertTrue(driver.waitUntil(() -> driver.inRow("playback", "Porch") != null, 10000));
        driver.tap("playback", "Porch");
        assertTrue(driver.waitForActivity(NewPlaybackActivity.class, 10000) instanceof NewPlaybackActivity);
    }

    private boolean shows(String count) {
        // Matches the bar text exactly, so "2 videos" does not match a check for "1".
        return ((TextView) driver.view("tv_bar_currentTime")).getText().toString().equals(count + " videos");
    }

    /** Today's card recordings with their snapshots fetched; the day before; no day after today; the date picker. */
    @Test
    public void cardRecordingsByDay() throws Exception {
        // Two clips today and one a day earlier give counts of 2 for today and 1 for the day
        // before.
        String first = record(porch, 2);
        record(porch, 1);
        record(porch, 24 * 60);
        openPlayback();
        assertTrue(driver.waitUntil(() -> shows("2"), 15000));
        // The snapshot name is the whole clip file name with ".JPEG" appended, e.g.
        // "HH-mm-ss.mp4.JPEG", under playBackPic in the app's files directory.
        File snapshot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playBackPic/" + first.substring(10) + ".JPEG");
        assertTrue(driver.waitUntil(snapshot::exists, 5000));

        driver.click("iv_date_left");
        assertTrue(driver.waitUntil(() -> shows("1"), 15000));
        driver.click("iv_date_right");
        assertTrue(driver.waitUntil(() -> shows("2"), 15000));
        // A second step right from today goes past the last day, so the end-of-playback toast is
        // expected instead of a new count.
        driver.click("iv_date_right");
        assertEquals(driver.top().getString(R.string.toast_device_playback_end), driver.latestToast());

        driver.click("tv_date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Yesterday is computed in the device's default zone, since the picker takes local
        // calendar fields.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.waitUntil(() -> shows("1"), 15000));
    }

    /** A camera that has not answered in 40 s gets the message; its OK leaves the screen, ending the service. */
    @Test
    public void cameraThatDoesNotAnswerGetsTheTimeoutMessage() throws Exception {
        record(porch, 1);
        // Each reply from the camera's service is held back 8 s.
        porch.camera.serviceReplyMillis = 8000;
        openPlayback();
        // Idling the main looper's clock 41 s makes the screen's timer fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        String message = driver.top().getString(R.string.toast_device_common_abnormal);
        assertTrue(driver.waitUntil(() -> driver.dump().contains(message), 5000));
        assertTrue(driver.waitUntil(() -> porch.camera.service == 1, 15000));
        // Once the service reads 1, the delay is removed so later replies come at once; after the
        // dialog's OK the service reads -1.
        porch.camera.serviceReplyMillis = 0;
        driver.click("tv_confirm");
        assertTrue(driver.waitUntil(() -> !(driver.top() instanceof NewPlaybackActivity), 5000));
        assertEquals(-1, porch.camera.service);
    }
}
