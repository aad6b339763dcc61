package com.example.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cynetec.QbIMediaPlayer;
import com.cynetec.QbVideoSurfaceView;
import com.example.playback.playback.PlayDownLoadActivity;
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DaoSession;
import com.jalvadex.common.network.bean.VideoDown;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.GetFileDir;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.portablecamera.R;
import com.jalvadex.standin.AlertRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class VideosTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test so the file names from video() and the strings from time() use the same
     * instant.
     */
    private final long now = System.currentTimeMillis();
    private CloudState.Account ann;
    private DaoSession session;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        // Opens the per-account database, named by ann's aliasId, so the rows inserted here are
        // the ones the Recorded and Downloaded lists read.
        session = new DaoMaster(new DaoMaster.DevOpenHelper(app, ann.aliasId, null).getWritableDatabase()).newSession();
    }

    /** A video file of the camera, made that many hours ago and named by its time, in the app's folder. */
    File video(String folder, int hoursAgo, String extension) throws IOException {
        // The name is the creation time in milliseconds; hoursAgo 2 gives now − 7,200,000 ms, e.g.
        // "<that number>.mp4".
        File file = new File(GetFileDir.getSystemFilePath(app, folder), (now - 3600000L * hoursAgo) + extension);
        Files.write(file.toPath(), AlertRoutes.clip(file.getName()));
        return file;
    }

    File recorded(String sn, String camera, int hoursAgo) throws IOException {
        File file = video("record", hoursAgo, ".mp4");
        session.getVideoRecordDao().insert(new VideoRecord(null, sn, camera, file.getPath(), FileUtils.getFileName(file.getPath())));
        return file;
    }

    File downloaded(String sn, String camera, int hoursAgo) throws IOException {
        File file = video("downLoad", hoursAgo, ".mkv");
        session.getVideoDownDao().insert(new VideoDown(null, sn, camera, file.getPath(), 0, file.getPath()));
        return file;
    }

    /** The row's time as the list shows it. */
    String time(int hoursAgo) {
        return TimeUtils.stampToDateB(app, String.valueOf(now - 3600000L * hoursAgo));
    }

    /** Opens the Alerts tab and switches it, from its menu, to Alerts (0), Recorded (1) or Downloaded (2). */
    void show(int kind) {
        // Only the first call signs in and opens the tab; later calls reuse the same driver and
        // only switch the menu.
        if (driver == null) {
            driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
            driver.waitFor(1100).click("main_tab_category");
        }
        driver.waitFor(1100).click("iv_click_function");
        // The index picks the menu item, 0 Alerts, 1 Recorded, 2 Downloaded; any other kind throws
        // ArrayIndexOutOfBoundsException.
        driver.click(new String[]{"ll_motion_bg", "ll_person_bg", "ll_face_bg"}[kind]).click("tv_confirm");
    }

    int rows(String list) {
        RecyclerView view = (RecyclerView) driver.view(list);
        // -1 while no adapter is set yet, so a waitUntil keeps polling instead of failing on null.
        return view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    /** Where the app keeps a video's frame while the phone's shared storage is mounted (the host's /sdcard here). */
    File thumbnail(File video) {
        return new File("/sdcard/data/playBackPic/" + FileUtils.getFileName(video.getPath()) + ".jpg");
    }

    /**
     * Saves the row's video from its menu (Save or share; the first time the app asks for storage, which
     * is allowed) as Original (ll_motion_bg) or MP4 720p (ll_person_bg); returns the path the phone's
     * media store then lists.
     */
    String save(String rowTime, String choice) {
        // The first pass through the menu only ends in the storage prompt, which allow() grants;
        // the save itself happens on the second pass.
        driver.waitFor(1100).tap("tv_select", rowTime);
        driver.waitFor(500).click("ll_motion_bg").click("tv_confirm").allow();
        driver.waitFor(1100).tap("tv_select", rowTime);
        driver.waitFor(500).click("ll_motion_bg").click("tv_confirm");
        driver.click(choice).click("tv_confirm");
        assertTrue(driver.waitUntil(() -> driver.dump().contains(app.getString(R.string.key_alert_video_saved)), 5000));
        driver.click("tv_confirm");
        // The saved video is taken to be the last row the media store returns.
        try (Cursor saved = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"}, null, null, null)) {
            assertTrue(saved.moveToLast());
            return saved.getString(0);
        }
    }

    /**
     * The clips recorded on the phone are listed newest first with their cameras, counted, and
     * shown with a frame of each file; one plays in the player; one is saved as it is; a menu deletes
     * its row and file.
     */
    @Test
    public void recordedVideosAreListedPlayedSavedAndDeleted() throws IOException {
        File porchNew = recorded("ECAM000001", "Porch", 1);
        File yard = recorded("ECAM000002", "Yard", 2);
        File porchOld = recorded("ECAM000001", "Porch", 3);
        show(1);
        // Waiting for the oldest row as well as the count makes sure the rows are bound, not just
        // counted.
        assertTrue(driver.waitUntil(() -> rows("rcy_content_re") == 3 && driver.inRow("tv_title", time(3)) != null, 10000));
        assertEquals("3 videos", ((TextView) driver.view("tv_videos_r")).getText().toString());
        // Frames are written in the background, so both files are polled until they have content.
        assertTrue(driver.waitUntil(() -> thumbnail(porchNew).length() > 0 && thumbnail(porchOld).length() > 0, 10000));

        driver.waitFor(1100).tap("ll_item", time(1));
        assertTrue(driver.waitForActivity(PlayDownLoadActivity.class, 5000) instanceof PlayDownLoadActivity);
        Intent play = driver.top().getIntent();
        assertEquals(porchNew.getPath(), play.getStringExtra("Video_file"));
        // Recorded clips open the player with videoType 2; downloaded ones use 1.
        assertEquals(2, play.getIntExtra("videoType", 0));
        driver.back();

        driver.waitForActivity(MainActivity.class, 5000);
        // Saving a recorded clip as Original reports the recorded file's own path, so no copy is
        // made.
        assertEquals(yard.getPath(), save(time(2), "ll_motion_bg"));
        driver.waitFor(1100).tap("tv_select", time(3));
        // ll_face_bg in the row menu is delete; it removes the row, the file and the database
        // entry.
        driver.waitFor(500).click("ll_face_bg").click("tv_confirm");
        assertTrue(driver.waitUntil(() -> rows("rcy_content_re") == 2, 5000));
        assertFalse(porchOld.exists());
        assertEquals(2, session.getVideoRecordDao().loadAll().size());
    }

    /** A recording that holds no picture gets no frame file, so its row shows the broken-file notice. */
    @Test
    public void recordingWithoutAPictureIsBroken() throws IOException {
        File broken = recorded("ECAM000001", "Porch", 1);
        // A few bytes with no picture in them replace the clip, so no frame can be taken from it.
        Files.write(broken.toPath(), new byte[]{0, 0, 0, 24});
        show(1);
        assertTrue(driver.waitUntil(() -> rows("rcy_content_re") == 1, 10000));
        driver.waitFor(1100).tap("ll_item", time(1));
        assertTrue(driver.waitUntil(() -> driver.dump().contains(app.getString(R.string.toast_file_broken)), 5000));
        assertFalse(thumbnail(broken).exists());
    }

    /**
     * Downloaded clips are listed with a frame of each; one plays as a downloaded video; another is
     * saved as a 720p MP4 named by it; its menu deletes its row and file; a row whose file is gone opens
     * no player but the broken-file notice.
     */
    @Test
    public void downloadedVideosArePlayedAndDeleted() throws IOException {
        File porch = downloaded("ECAM000001", "Porch", 1);
        File yard = downloaded("ECAM000002", "Yard", 2);
        File gone = downloaded("ECAM000002", "Yard", 3);
        // The file is removed but its database row stays, so the list still shows it.
        gone.delete();
        show(2);
        assertTrue(driver.waitUntil(() -> rows("rcy_content_t") == 3 && driver.inRow("tv_title", time(2)) != null, 10000));
        assertTrue(driver.waitUntil(() -> thumbnail(porch).length() > 0 && thumbnail(yard).length() > 0, 10000));

        driver.waitFor(1100).tap("ll_item", time(3));
        assertTrue(driver.waitUntil(() -> driver.dump().contains(app.getString(R.string.toast_file_broken)), 5000));
        assertTrue(driver.top() instanceof MainActivity);
        // Dismisses the broken-file notice before the next row is tapped.
        driver.click("tv_click_yes");

        driver.waitFor(1100).tap("ll_item", time(1));
        assertTrue(driver.waitForActivity(PlayDownLoadActivity.class, 5000) instanceof PlayDownLoadActivity);
        assertEquals(porch.getPath(), driver.top().getIntent().getStringExtra("Video_file"));
        assertEquals(1, driver.top().getIntent().getIntExtra("videoType", 0));
        driver.back().waitForActivity(MainActivity.class, 5000);

        // The 720p copy goes to the root of shared storage, named after the source with ".mp4".
        File copy = new File(Environment.getExternalStorageDirectory(), FileUtils.getFileName(yard.getPath()) + ".mp4");
        assertEquals(copy.getPath(), save(time(2), "ll_person_bg"));
        // The copy holds the same bytes as the downloaded file.
        assertArrayEquals(Files.readAllBytes(yard.toPath()), Files.readAllBytes(copy.toPath()));
        driver.waitFor(1100).tap("tv_select", time(2));
        driver.waitFor(500).click("ll_face_bg").click("tv_confirm");
        assertTrue(driver.waitUntil(() -> rows("rcy_content_t") == 2, 5000));
        assertFalse(yard.exists());
        assertEquals(2, session.getVideoDownDao().loadAll().size());
    }

    /** A recorded and a downloaded file on the phone play in the player; then the tab's menu switches back to Alerts. */
    @Test
    public void phoneFilesPlay() throws IOException {
        File porch = recorded("ECAM000001", "Porch", 1);
        File yard = downloaded("ECAM000002", "Yard", 2);
        show(1);
        assertTrue(driver.waitUntil(() -> rows("rcy_content_re") == 1, 10000));
        driver.waitFor(1100).tap("ll_item", time(1));
        assertTrue(driver.waitUntil(() -> playing(porch), 5000));
        driver.back().waitForActivity(MainActivity.class, 5000);
        show(2);
        assertTrue(driver.waitUntil(() -> rows("rcy_content_t") == 1, 10000));
        driver.waitFor(1100).tap("ll_item", time(2));
        assertTrue(driver.waitUntil(() -> playing(yard), 5000));
        driver.back().waitForActivity(MainActivity.class, 5000);
        show(0);
        assertTrue(driver.waitFor(500).view("rcy_content").isShown());
    }

    private boolean playing(File file) {
        if (!(driver.top() instanceof PlayDownLoadActivity)) {
            return false;
        }
        QbIMediaPlayer player = ((QbVideoSurfaceView) driver.view("play_download_video")).mediaPlayer();
        // Playing alone is not enough; the player must also have this file as its source.
        return player.isPlaying() && file.getPath().equals(player.getDataSource());
    }

    /** The tab's menu switches between Alerts, Recorded and Downloaded, each with its title and list. */
    @Test
    public void menuSwitchesAlertsRecordedAndDownloaded() throws IOException {
        recorded("ECAM000001", "Porch", 1);
        downloaded("ECAM000001", "Porch", 2);
        show(1);
        assertEquals(app.getString(R.string.key_video_type_recorded), ((TextView) driver.view("tv_video_type")).getText().toString());
        assertTrue(driver.waitUntil(() -> rows("rcy_content_re") == 1, 5000));
        // The refresh control is hidden outside the Alerts view.
        assertFalse(driver.top().findViewById(R.id.iv_click_gengxin).isShown());
        show(2);
        assertEquals(app.getString(R.string.key_video_type_download), ((TextView) driver.view("tv_video_type")).getText().toString());
        assertTrue(driver.waitUntil(() -> rows("rcy_content_t") == 1, 5000));
        assertFalse(driver.top().findViewById(R.id.rcy_content_re).isShown());
        show(0);
        assertEquals(app.getString(R.string.key_video_type_alert), ((TextView) driver.view("tv_video_type")).getText().toString());
        assertTrue(driver.view("rcy_content").isShown() && driver.view("iv_click_gengxin").isShown());
    }
}
