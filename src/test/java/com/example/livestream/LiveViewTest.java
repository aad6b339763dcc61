package com.example.livestream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import com.cynetec.QbIMediaPlayer;
import com.cynetec.QbVideoSurfaceView;
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Robolectric runs the activities on the JVM; shadowOf(app) controls granted permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * Live view of a row's camera: its picture, talk on and off, two recorded clips that the
     * Recorded list then shows, a snapshot the row then shows.
     */
    @Test
    public void liveViewTalksRecordsAndSnaps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start();
        CloudState.reset();
        CloudState.Account ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        DeviceRoutes.Device porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        // Sign-in loads the device list asynchronously, so the test waits up to 10 s for the Porch
        // row.
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));

        driver.tap("cammer_backgroudn", "Porch");
        assertTrue(driver.waitForActivity(VideoPlayActivity.class, 10000) instanceof VideoPlayActivity);
        QbIMediaPlayer player = ((QbVideoSurfaceView) driver.view("qb_video_surface_view")).mediaPlayer();
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        assertEquals(0, porch.camera.service);

        // Audio permission is granted before the talk button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        driver.click("tv_click_talk");
        assertTrue(driver.waitUntil(() -> porch.camera.talkOn, 5000));
        // talkingSend returns 0 here, and the 4 bytes sent then show up in the camera's heard
        // list.
        assertEquals(0, player.talkingSend(new byte[] {1, 2, 3, 4}, 4));
        assertTrue(driver.waitUntil(() -> porch.camera.heard.size() >= 4, 5000));
        driver.click("tv_click_talk");
        assertTrue(driver.waitUntil(() -> !porch.camera.talkOn, 5000));

        // Each pair of record clicks starts and ends one clip, so two pairs give two clips. The
        // waits space the taps at least a second apart.
        driver.click("tv_click_record").waitFor(1000).click("tv_click_record").waitFor(1100).click("tv_click_record").waitFor(1000).click("tv_click_record");
        // Each account's database is named by its aliasId, so records are read from ann's
        // database.
        List<VideoRecord> records = new DaoMaster(new DaoMaster.DevOpenHelper(app, ann.aliasId, null).getWritableDatabase())
                .newSession().getVideoRecordDao().loadAll();
        assertEquals(2, records.size());
        assertTrue(new File(records.get(0).getRecord_Url()).length() > 0);

        // The snapshot file is named by the camera's serial.
        File snapshot = new File(app.getFilesDir(), "lastFrameECAM000001.jpg");
        driver.click("tv_click_snapshot");
        assertTrue(snapshot.exists());
        byte[] picture = Files.readAllBytes(snapshot.toPath());
        driver.back();
        // Leaving the player closes every tunnel to the camera. The snapshot must be unchanged
        // afterwards, so leaving does not overwrite it.
        assertTrue(driver.waitUntil(porch.camera.tunnels::isEmpty, 5000));
        assertArrayEquals(picture, Files.readAllBytes(snapshot.toPath()));

        // the clips are in the Recorded list
        driver.waitFor(1100).click("main_tab_category").waitFor(1100).click("iv_click_function").click("ll_person_bg").click("tv_confirm");
        // Two clips were recorded, so the count must read "2 videos".
        assertTrue(driver.waitUntil(() -> "2 videos".equals(((TextView) driver.view("tv_videos_r")).getText().toString()), 10000));
    }
}
