/*
 * Robolectric tests of the actions on a device-list row: the inline preview over a camera tunnel,
 * ending that preview when rows go big, sharing the last pushed snapshot, and holding back the
 * list on a camera's Wi-Fi. setUp clears CloudState and adds one account. Each test then adds its
 * camera, starts AppDriver and calls signIn, which waits until that camera's row shows. The player
 * helper reaches into the row's view holder by reflection for its private media player, so tests
 * can check playback directly.
 */
package com.jalvadex.common.device_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import com.jalvadex.common.R;
import com.jalvadex.common.content.Content;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.PhoneMediaStore;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.MediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    private CloudState.Account ann;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
    }

    private void signIn(String row) {
        driver.signIn("ann@camhub.example", "Secret123");
        // The driver must already be started; this waits until some row's camera_name shows the
        // given text.
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", row) != null, 10000));
    }

    /** The inline player of the row showing the text. */
    private MediaPlayer player(String row) throws ReflectiveOperationException {
        View view = driver.inRow("play", row);
        // Climbs from the play button to the first ancestor tagged with the adapter's ViewHolder.
        while (!(view.getTag() instanceof Main_listview_adapter.ViewHolder)) {
            view = (View) view.getParent();
        }
        // The field is private, so it is opened with setAccessible; renaming mMediaPlayer in the
        // adapter breaks this lookup.
        Field player = Main_listview_adapter.ViewHolder.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(view.getTag());
    }

    /** The row's preview asks the camera for its stream, tunnels to it and plays the local end; stop closes it. */
    @Test
    public void inlinePreviewPlaysTheCameraThroughItsTunnel() throws Exception {
        DeviceRoutes.Device porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        driver = new AppDriver().start();
        signIn("Porch");

        driver.tap("play", "Porch");
        // Playing opens a tunnel named rtspdownload on the camera. The tunnel's port must be the
        // local port Content assigns to this serial, and the camera's service user must be the
        // account's aliasId.
        assertTrue(driver.waitUntil(() -> porch.camera.tunnels.containsKey("rtspdownload"), 5000));
        assertEquals(Content.getLocalPort("ECAM000001"), (int) porch.camera.tunnels.get("rtspdownload"));
        assertEquals(ann.aliasId, porch.camera.serviceUser);
        MediaPlayer player = player("Porch");
        assertTrue(driver.waitUntil(player::isPlaying, 5000));
        // The player's media URI must equal the play host Content builds for the same serial, so
        // the player and the tunnel point at one local end.
        assertEquals(Content.getPlayHost("ECAM000001"), player.getMedia().getUri().toString());

        // A second tap stops the preview: every tunnel closes, the camera's service goes back to
        // −1, and the row's playback control is present again.
        driver.tap("play", "Porch");
        assertTrue(porch.camera.tunnels.isEmpty());
        assertEquals(-1, porch.camera.service);
        assertNotNull(driver.inRow("playback", "Porch"));
    }

    /** Turning the rows big while one plays ends its preview: the player stops and the camera's tunnel closes. */
    @Test
    public void bigRowsEndARunningPreview() throws Exception {
        DeviceRoutes.Device porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        driver = new AppDriver().start();
        signIn("Porch");
        driver.tap("play", "Porch");
        assertTrue(driver.waitUntil(() -> porch.camera.tunnels.containsKey("rtspdownload"), 5000));
        MediaPlayer player = player("Porch");
        assertTrue(driver.waitUntil(player::isPlaying, 5000));

        // The player instance was taken before the switch, so isPlaying below checks the same
        // preview that the big-rows click must end.
        driver.click("iv_click_look_big1");
        assertTrue(driver.waitUntil(() -> porch.camera.tunnels.isEmpty(), 5000));
        assertFalse(player.isPlaying());
    }

    /** Sharing a row sends the snapshot of the last alert pushed to the phone to the share chooser, or nothing when the phone has no room for it. */
    @Test
    public void shareSendsTheLastSnapshot() throws Exception {
        DeviceRoutes.Device porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        driver = new AppDriver().start();
        signIn("Porch");
        // The pushed alert gives the row its last snapshot; the list must show the "Person
        // detected" text before share is tapped.
        driver.push(porch.alertPush("1"));
        assertTrue(driver.waitUntil(() -> driver.dump().contains("Person detected"), 10000));

        driver.tap("share", "Porch");
        // Waits until the newest started intent is a chooser.
        assertTrue(driver.waitUntil(() -> !driver.outside.isEmpty()
                && Intent.ACTION_CHOOSER.equals(driver.outside.get(driver.outside.size() - 1).getAction()), 10000));
        Intent send = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Porch"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image)) {
            // The shared content URI must open through the content resolver and decode to a
            // 320-pixel-wide bitmap.
            assertEquals(320, BitmapFactory.decodeStream(in).getWidth());
        }

        // a phone with no room for the picture shares nothing
        int opened = driver.outside.size();
        PhoneMediaStore.full = true;
        driver.waitFor(1100).tap("share", "Porch").waitFor(2000);
        assertEquals(opened, driver.outside.size());
    }

    /** On a camera's own Wi-Fi the list is not loaded and the dialog sends the user to the Wi-Fi settings. */
    @Test
    public void onCameraWifiTheListWaitsForHomeWifi() {
        DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        // Fine location is granted before start, because Android withholds the Wi-Fi name without
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        driver = new AppDriver().start();
        signIn("Porch");
        // Added after the first load, so a refresh that did reload would show two cells; the grid
        // staying at one shows the list was not reloaded.
        DeviceRoutes.addDevice(ann, "ECAM000002", "Yard");
        driver.wifi("StickerEye_a1b2c3d").waitFor(1100).pull("main_list_view", true);

        String message = RuntimeEnvironment.getApplication().getString(R.string.toast_yellow_ap_to_WiFi);
        assertTrue(driver.waitUntil(() -> driver.dump().contains(message), 5000));
        assertEquals(1, ((GridView) driver.top().findViewById(R.id.main_grid_view)).getAdapter().getCount());
        driver.click("tv_confirm");
        // Confirming the dialog starts the system's Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, driver.outside.get(driver.outside.size() - 1).getAction());
    }
}
