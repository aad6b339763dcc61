package com.example.playback.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cynetec.QbIMediaPlayer;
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
import java.util.List;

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

    private QbIMediaPlayer player() {
        assertTrue(driver.waitForActivity(PlayDownLoadActivity.class, 10000) instanceof PlayDownLoadActivity);
        return ((QbVideoSurfaceView) driver.view("play_download_video")).mediaPlayer();
    }

    private DaoSession database() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, ann.aliasId, null).getWritableDatabase()).newSession();
    }

    /** J59: a card recording plays through the camera's tunnel and downloads; then it is a Downloaded video. */
    @Test
    public void cardRecordingPlaysAndDownloads() throws Exception {
        String path = PlaybackTest.record(porch, 1);
        signIn();
        driver.tap("playback", "Porch");
        assertTrue(driver.waitUntil(() -> driver.dump().contains("1 videos"), 15000));
        driver.tap("text_gridview", path.substring(10, 18));
        QbIMediaPlayer player = player();
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        assertTrue(porch.camera.tunnels.containsKey("rtspdownload"));

        driver.click("play_download_down");
        String done = app.getString(R.string.play_download_done);
        assertTrue(driver.waitUntil(() -> done.equals(driver.latestToast()), 15000));
        List<VideoDown> downloads = database().getVideoDownDao().loadAll();
        assertEquals(1, downloads.size());
        assertEquals("Porch", downloads.get(0).getCamera_Name());
        assertArrayEquals(Files.readAllBytes(porch.camera.onCard(path).toPath()), Files.readAllBytes(new File(downloads.get(0).getFile_name()).toPath()));
    }

    /** J60: a push's alarm clip is played from the camera by its video name. */
    @Test
    public void pushPlaysTheAlarmClipFromTheCamera() throws Exception {
        String path = PlaybackTest.record(porch, 1);
        signIn();
        driver.waitFor(1100); // the push comes later than the sign-in tap (the app ignores a second action within a second)
        driver.top().startActivity(new Intent(app, MainActivity.class).putExtra("type", 1).putExtra("deviceSn", "ECAM000001")
                .putExtra("videoName", path.substring(1).replace(".mp4", ".jpg").replace('-', ':')).putExtra("deviceName", "Porch")
                .putExtra("alarmType", "1").putExtra("createdTime", String.valueOf(System.currentTimeMillis())).putExtra("memberType", 1));
        QbIMediaPlayer player = player();
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        assertTrue(player.getDataSource().endsWith(path.replace(".mp4", "")));
    }

    /** J60: an alert's play control plays its alarm clip from the camera. */
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    public void alertPlaysTheAlarmClipFromTheCamera() {
        AlertRoutes.Alert alert = AlertRoutes.add(porch, System.currentTimeMillis() - 60000, 1);
        String time = TimeUtils.timedateAm(app, String.valueOf(alert.createdTime));
        signIn();
        driver.waitFor(1100).click("main_tab_category");
        assertTrue(driver.waitUntil(() -> driver.inRow("tv_select", time) != null, 10000));
        driver.waitFor(1100).tap("tv_select", time);
        QbIMediaPlayer player = player();
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        assertTrue(player.getDataSource().endsWith("/" + alert.videoName.replace(".jpg", "").replace(':', '-')));
    }
}
