/*
 * Checks the home camera list against devices set up in the cloud routes: status and battery per
 * row, pull-down refresh and pull-up paging, the filter spinner and the view-mode toggles. Each
 * test creates one account, adds devices for it, signs in, and reads rows through the driver and
 * the grid's adapter. The filter and view-mode tests then start a fresh driver without signing in,
 * relying on the saved login to show that the choice survives a restart.
 */
package com.jalvadex.common.device_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.common.R;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.common.view.pulltorefresh.PullToRefreshListView;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private CloudState.Account ann;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
    }

    private AppDriver signIn() {
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        return driver;
    }

    private Main_listview_adapter adapter() {
        // Counts and items are read from the grid view's adapter even while the list view is the
        // one shown, as in the paging test.
        return (Main_listview_adapter) ((GridView) driver.top().findViewById(R.id.main_grid_view)).getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            // Names come out in adapter order, so the filter asserts check order as well as
            // content.
            names.add(((HomePOJO.PageBean.DataBean) adapter().getItem(i)).getNickname());
        }
        return names;
    }

    private String text(String id, String row) {
        return ((TextView) driver.inRow(id, row)).getText().toString();
    }

    private boolean showsImage(String id, String row, int resource) {
        ImageView image = (ImageView) driver.inRow(id, row);
        // Drawables loaded from the same resource share a constant state, so comparing constant
        // states tells which icon the view holds.
        return image.getDrawable().getConstantState() == image.getContext().getDrawable(resource).getConstantState();
    }

    /** The account's cameras, online or offline with battery, refreshed by a pull down, paged by a pull up. */
    @Test
    public void camerasShownWithStatusAndPagedByPulls() {
        DeviceRoutes.addDevice(ann, "ECAM000001", "Porch").camera.battery = 90;
        DeviceRoutes.addDevice(ann, "ECAM000002", "Yard").offline();
        // Cameras 3 to 41 bring the total to 41, one more than the 40 that the first load shows.
        // The single offline camera leaves 40 online.
        for (int i = 3; i <= 41; i++) {
            DeviceRoutes.addDevice(ann, String.format("ECAM%06d", i), String.format("Cam %02d", i));
        }
        signIn();
        assertTrue(driver.waitUntil(() -> adapter().getCount() == 40, 10000));
        assertEquals("40 online", ((TextView) driver.view("main_nick_name3")).getText().toString());
        assertTrue(driver.waitUntil(() -> "HomeWifi".equals(text("station", "Porch")), 5000));
        assertTrue(showsImage("iv_battery", "Porch", R.mipmap.dianchi_100));
        assertEquals("Offline", text("station", "Yard"));
        // An offline row has no battery icon at all.
        assertNull(driver.inRow("iv_battery", "Yard"));

        // The name changes only on the server, so the list shows it only after the pull-down
        // refresh.
        DeviceRoutes.find("ECAM000001").nickname = "Front porch";
        driver.pull("main_list_view", true);
        assertTrue(driver.waitUntil(() -> names().contains("Front porch"), 10000));

        ListView list = ((PullToRefreshListView) driver.view("main_list_view")).getRefreshableView();
        // Selecting the last row puts the list at its bottom, where the pull up loads the next
        // page and brings in the 41st camera.
        list.setSelection(list.getCount() - 1);
        driver.waitFor(300).pull("main_list_view", false);
        assertTrue(driver.waitUntil(() -> names().contains("Cam 41"), 10000));
        assertEquals(41, adapter().getCount());
        assertNotNull(driver.inRow("base_view", "Cam 40"));
    }

    /** Filters: all as listed, owned (online first), shared with me, one camera by name; the choice is kept. */
    @Test
    public void filtersPickOwnedSharedOrOneCameraAndAreKept() {
        CloudState.Account bob = CloudState.addAccount("bob@camhub.example", "Secret123");
        DeviceRoutes.addDevice(ann, "ECAM000001", "Yard").offline();
        DeviceRoutes.addDevice(ann, "ECAM000002", "Porch");
        DeviceRoutes.addDevice(bob, "ECAM000003", "Shop").shareWith(ann);
        signIn();
        assertTrue(driver.waitUntil(() -> adapter().getCount() == 3, 10000));
        // With no filter the rows keep the order in which the devices were added, offline camera
        // first.
        assertEquals(Arrays.asList("Yard", "Porch", "Shop"), names());

        driver.item("spinner_select_device1", "My cameras");
        // My cameras drops the shared camera and puts the online camera ahead of the offline one.
        assertEquals(Arrays.asList("Porch", "Yard"), names());
        driver.item("spinner_select_device1", "Shared with me");
        assertEquals(Arrays.asList("Shop"), names());
        driver.item("spinner_select_device1", "Yard");
        assertEquals(Arrays.asList("Yard"), names());

        // A new driver with no signIn reopens the app on the saved login, and the last filter, a
        // single camera, must still apply.
        driver = new AppDriver().start();
        driver.waitForActivity(MainActivity.class, 15000);
        assertTrue(driver.waitUntil(() -> names().equals(Arrays.asList("Yard")), 10000));
    }

    /** Grid, big and unpinned are kept over a restart; a grid row shows a 90 % battery as full. */
    @Test
    public void viewModesAreKeptAndGridShowsFullBattery() {
        DeviceRoutes.addDevice(ann, "ECAM000001", "Porch").camera.battery = 90;
        signIn();
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));
        // Toggles grid mode, big view and pin, in that order.
        driver.click("iv_click_grid_list").click("iv_click_look_big1").click("iv_click_pin");

        driver = new AppDriver().start();
        driver.waitForActivity(MainActivity.class, 15000);
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));
        assertFalse(driver.top().findViewById(R.id.main_list_view).isShown());
        View row = driver.inRow("camera_name", "Porch");
        // Walks up from the name view to the row's top view, the direct child of the grid, to
        // check which layout the row uses.
        while (!(row.getParent() instanceof GridView)) {
            row = (View) row.getParent();
        }
        assertEquals(R.id.device_item_grid, row.getId());
        // Grid rows use their own battery icon set, and 90 % shows the full icon.
        assertTrue(showsImage("iv_battery", "Porch", R.mipmap.dianchi_100_w));
        ImageView pin = (ImageView) driver.view("iv_click_pin");
        assertTrue(pin.getDrawable().getConstantState() == pin.getContext().getDrawable(R.drawable.unpin).getConstantState());
    }
}
