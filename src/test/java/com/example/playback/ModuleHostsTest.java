/*
 * Checks the module home screens that are reached by route after sign-in: the livestream home
 * lists the device and opens the RPC log, and the playback home starts on Alerts and logs out to
 * the login screen. A second test recreates each home, as a rotation would, and counts the tab
 * fragments its fragment manager holds.
 */
package com.example.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.example.livestream.LivestreamMainActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;
import com.jalvadex.user.LoginActivity;
import com.jalvadex.user.rpclog.RPCLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleHostsTest {

    /**
     * Runs before every test: one account with one camera named Porch.
     */
    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        DeviceRoutes.addDevice(CloudState.addAccount("ann@camhub.example", "Secret123"), "ECAM000001", "Porch");
    }

    /** The module homes reached by their routes host the device list and the Videos tab, with RPC log and log-out. */
    @Test
    public void moduleHomesHostTheirTabWithRpcLogAndLogOut() {
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");

        // route opens the activity registered for the path and makes it the top one.
        driver.route("/livestream/LivestreamMainActivity");
        assertTrue(driver.top() instanceof LivestreamMainActivity);
        // The device list loads asynchronously, so the test polls for up to 10 s.
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));
        driver.click("rpc_log_bnt");
        assertTrue(driver.waitForActivity(RPCLogActivity.class, 3000) instanceof RPCLogActivity);
        // Returns to the livestream home before routing to the playback home.
        driver.back();

        driver.route("/playback/PlaybackMainActivity");
        assertTrue(driver.top() instanceof PlaybackMainActivity);
        // The Videos tab opens on the Alerts type.
        assertEquals("Alerts", ((TextView) driver.view("tv_video_type")).getText().toString());
        // login_bnt logs the user out, which brings up LoginActivity.
        driver.waitFor(1100).click("login_bnt");
        assertTrue(driver.waitForActivity(LoginActivity.class, 5000) instanceof LoginActivity);
    }

    /** The tab fragments (tag Main_fragment_3) the top module home holds. */
    static long tabs(AppDriver driver) {
        // Counts only fragments tagged Main_fragment_3. A second copy added on recreate would make
        // the count 2.
        return ((FragmentActivity) driver.top()).getSupportFragmentManager().getFragments().stream()
                .map(Fragment::getTag).filter("Main_fragment_3"::equals).count();
    }

    /** A module home made again (the phone turned) keeps the one tab its fragment manager restores. */
    @Test
    public void moduleHomesMadeAgainHoldOneTab() {
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        // Both homes are checked in turn within one signed-in session.
        for (String home : new String[]{"/livestream/LivestreamMainActivity", "/playback/PlaybackMainActivity"}) {
            driver.route(home).waitFor(500);
            // recreate() rebuilds the activity the way a rotation does, and the fragment manager
            // restores its fragments.
            driver.top().recreate();
            driver.waitFor(500);
            // Passing home as the message names the screen whose count was wrong.
            assertEquals(home, 1, tabs(driver));
        }
    }
}
