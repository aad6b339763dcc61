package com.example.playback.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.cynetec.QbIMediaPlayer;
import com.cynetec.QbMediaPlayerProxy;
import com.cynetec.QbParameters;
import com.cynetec.QbVideoSurfaceView;
import com.example.playback.R;
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DaoSession;
import com.jalvadex.common.network.bean.VideoDown;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.AlertRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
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

    private void signIn() {
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));
    }

    /**
     * Must be called after the tap that opens the player screen; it waits for that activity, then
     * returns the media player of its video surface.
     */
    private QbIMediaPlayer player() {
        assertTrue(driver.waitForActivity(PlayDownLoadActivity.class, 10000) instanceof PlayDownLoadActivity);
        return ((QbVideoSurfaceView) driver.view("play_download_video")).mediaPlayer();
    }

    /**
     * Each call opens the database named after the account's alias id and a new session on it, so
     * rows written by the app are read as they are now.
     */
    private DaoSession database() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, ann.aliasId, null).getWritableDatabase()).newSession();
    }

    /**
     * A card recording plays through the camera's tunnel and downloads; then it is a Downloaded
     * video, listed with the recording's own date and time.
     */
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    public void cardRecordingPlaysAndDownloads() throws Exception {
        String path = PlaybackTest.record(porch, 1);
        signIn();
        driver.tap("playback", "Porch");
        // The single clip recorded a minute ago makes today's count "1 videos".
        assertTrue(driver.waitUntil(() -> driver.dump().contains("1 videos"), 15000));
        // Characters 10 to 18 of the path are the clip's HH-mm-ss time, which labels its tile in
        // the grid.
        driver.tap("text_gridview", path.substring(10, 18));
        QbIMediaPlayer player = player();
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        // Playback is expected to have opened the camera tunnel keyed "rtspdownload".
        assertTrue(porch.camera.tunnels.containsKey("rtspdownload"));

        driver.click("play_download_down");
        String done = app.getString(R.string.play_download_done);
        assertTrue(driver.waitUntil(() -> done.equals(driver.latestToast()), 15000));
        List<VideoDown> downloads = database().getVideoDownDao().loadAll();
        assertEquals(1, downloads.size());
        assertEquals("Porch", downloads.get(0).getCamera_Name());
        // The downloaded file, found by the path stored in the row, must match the card file byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(porch.camera.onCard(path).toPath()), Files.readAllBytes(new File(downloads.get(0).getFile_name()).toPath()));

        SimpleDateFormat card = new SimpleDateFormat("'/'yyyyMMdd'/'HH-mm-ss'.mp4'", Locale.US);
        card.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parsing the card path back in UTC gives the recording's epoch milliseconds as a string,
        // the form TimeUtils takes, so the list title can be built from the recording's own time.
        String recorded = String.valueOf(card.parse(path).getTime());
        driver.back().waitFor(500).back().waitForActivity(MainActivity.class, 5000);
        // These taps lead from the home tab to the list where the downloaded video should appear.
        driver.waitFor(1100).click("main_tab_category").waitFor(1100).click("iv_click_function").click("ll_face_bg").click("tv_confirm");
        String time = TimeUtils.timedateAm(app, recorded);
        assertTrue(driver.waitUntil(() -> driver.inRow("tv_title", time) != null, 10000));
        // The row is located by its timedateAm text, and its full title must equal the timedateAmN
        // form of the same time.
        assertEquals(TimeUtils.timedateAmN(app, recorded), ((TextView) driver.inRow("tv_title", time)).getText().toString());
    }

    /** An alert's play control plays its alarm clip from the camera. */
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    public void alertPlaysTheAlarmClipFromTheCamera() {
        // The alert is dated one minute ago; its time string finds the alert's row on the category
        // tab.
        AlertRoutes.Alert alert = AlertRoutes.add(porch, System.currentTimeMillis() - 60000, 1);
        String time = TimeUtils.timedateAm(app, String.valueOf(alert.createdTime));
        signIn();
        driver.waitFor(1100).click("main_tab_category");
        assertTrue(driver.waitUntil(() -> driver.inRow("tv_select", time) != null, 10000));
        driver.waitFor(1100).tap("tv_select", time);
        QbIMediaPlayer player = player();
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        // The player's source must end with the alert's video name, with ".jpg" dropped and colons
        // turned into hyphens.
        assertTrue(player.getDataSource().endsWith("/" + alert.videoName.replace(".jpg", "").replace(':', '-')));
    }

    /** A clip paused while it is still opening stays paused once it is ready, and plays on play(). */
    @Test
    public void clipPausedWhileOpeningStaysPaused() throws Exception {
        // The app is started without signing in; the driver is only needed here to wait on the
        // main looper.
        driver = new AppDriver().start();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        // Four bytes are enough for a source path to exist; they are not a playable video.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 1});
        QbIMediaPlayer player = new QbMediaPlayerProxy(new QbParameters(), 0);
        player.setDataSource(clip.getPath());
        assertTrue(player.start(app));
        // Pausing right after start happens while the clip is still opening.
        player.pause();
        driver.waitFor(1000);
        assertTrue(player.isPause());
        // After a second, rendering has not started, so the pause held through opening.
        assertFalse(player.parameters().getVideoRenderingStart());
        player.play();
        // play() must let the rendering-start flag turn true within 5 s.
        assertTrue(driver.waitUntil(() -> player.parameters().getVideoRenderingStart(), 5000));
        player.stop();
    }
}
