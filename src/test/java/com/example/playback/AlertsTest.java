/*
 * Robolectric UI tests that drive the app through AppDriver into the alerts tab and check the
 * alert list, the calendar marks, the filters, and saving, sharing and deleting. The tests check
 * these against the alerts and devices seeded in AlertRoutes and DeviceRoutes. Before each test,
 * setUp clears CloudState and seeds one account with two cameras, and each test adds its own
 * alerts before calling openAlerts, because the list loads when the tab opens. The helpers read
 * rows through the list's adapter, find calendar cells by walking the view tree, and pick rows by
 * the time text that time formats. The tests poll with waitUntil and a timeout rather than
 * asserting once, because the list fills in after the screen appears.
 */
package com.example.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.playback.alerts.bigpic.LookBigPicActivity;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.portablecamera.R;
import com.jalvadex.standin.AlertRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.PhoneMediaStore;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private CloudState.Account ann;
    /**
     * Set by openAlerts, so it stays null until a test opens the tab; every helper that reads
     * views must run after that call.
     */
    private AppDriver driver;
    private DeviceRoutes.Device porch;
    private DeviceRoutes.Device yard;

    @Before
    public void setUp() {
        StandIns.start();
        // Clears accounts and devices left by an earlier test, so both cameras below belong to the
        // one account every test signs in as.
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        porch = DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        yard = DeviceRoutes.addDevice(ann, "ECAM000002", "Yard");
    }

    /** Local time today (days from today) at that hour and minute. */
    static long at(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        // Days are added first so the calendar rolls over months and years: days −2 on the 1st of
        // a month gives the 30th or 31st of the month before. Seconds and milliseconds are then
        // zeroed, so equal arguments give the same millisecond value within a test.
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    void openAlerts() {
        // Signs in with the account seeded in setUp; clicking the tab afterwards is what loads the
        // day's alerts.
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        driver.waitFor(1100).click("main_tab_category");
    }

    RecyclerView list() {
        return (RecyclerView) driver.view("rcy_content");
    }

    int rows() {
        // Returns −1 while the RecyclerView has no adapter yet, so a waitUntil on any row count
        // cannot pass before the list is set up.
        return list().getAdapter() == null ? -1 : list().getAdapter().getItemCount();
    }

    /** The row the list shows at this position, bound afresh by its adapter. */
    View row(int position) {
        RecyclerView.Adapter adapter = list().getAdapter();
        // A freshly created and bound holder lets the test read any position, including rows
        // scrolled off screen that the RecyclerView has no child view for.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** The calendar's cell that shows this day of the month. */
    TextView dayCell(int day) {
        List<View> cells = new ArrayList<>();
        collect(driver.view("calendarView"), cells);
        for (View cell : cells) {
            // Only clickable text views match, so a non-clickable text with the same number is
            // passed over; the first match in tree order wins.
            if (cell.isClickable() && ((TextView) cell).getText().toString().equals(String.valueOf(day))) {
                return (TextView) cell;
            }
        }
        // Throws rather than returning null, so a missing day fails with its number in the
        // message.
        throw new IllegalStateException("no day " + day);
    }

    static boolean shows(View image, int drawable) {
        // Drawables loaded from the same resource share one constant state, so this matches by
        // resource without comparing pixels; an ImageView with no drawable throws here.
        return ((ImageView) image).getDrawable().getConstantState() == image.getContext().getDrawable(drawable).getConstantState();
    }

    static void collect(View view, List<View> into) {
        // Walks depth-first in child order and keeps only TextView leaves, so dayCell scans the
        // cells in layout order.
        if (view instanceof TextView) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Days with alerts are marked (the app asks for them in UTC+8); the day's alerts come ten to
     * a page, newest first, with camera, time and type; refresh finds a new one; one camera or another
     * day narrows the list; big rows are kept in prefs.
     */
    @Test
    public void alertsOfADayArePagedAndNarrowedByCameraAndDay() {
        // Adds eleven porch alerts today at 00:20, 00:23 … 00:50 (20 + 3 × i minutes for i =
        // 0..10). That is one more than a page of ten, so a second page has to be loaded.
        for (int i = 0; i < 11; i++) {
            AlertRoutes.add(porch, at(0, 0, 20 + 3 * i), 0);
        }
        // The yard alert at 01:30 is today's newest, so it heads the newest-first list.
        AlertRoutes.add(yard, at(0, 1, 30), 1, "person");
        // This alert is two days back, so it stays out of today's list until that day is picked.
        AlertRoutes.add(yard, at(-2, 12, 0), 2, "no mask");
        openAlerts();

        assertTrue(driver.waitUntil(() -> rows() == 10, 10000));
        // In these rows the tv_time view carries the camera name and tv_content carries the alert
        // type.
        assertEquals("Yard", text(0, R.id.tv_time));
        assertEquals("Person", text(0, R.id.tv_content));
        SimpleDateFormat day = new SimpleDateFormat("d");
        // The day number is formatted in GMT+8 because the calendar marks days in UTC+8. For
        // example, in a UTC+10 zone, 01:30 local is 23:30 of the previous day in UTC+8, so the
        // marked cell is the day before.
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        assertEquals(0xE65E85FD, dayCell(Integer.parseInt(day.format(at(0, 1, 30)))).getCurrentTextColor());

        list().scrollToPosition(9);
        // With false, pull at the list's end loads the next page: today holds 11 + 1 = 12 alerts,
        // so the count rises from 10 to 12.
        driver.waitFor(1100).pull("srf_layout", false);
        assertTrue(driver.waitUntil(() -> rows() == 12, 10000));
        // This alert is added after the list has loaded, so it appears only after the refresh icon
        // is clicked. The refresh goes back to a first page of ten, now headed by this 02:00 porch
        // alert.
        AlertRoutes.add(porch, at(0, 2, 0), 0);
        driver.waitFor(1100).click("iv_click_gengxin");
        assertTrue(driver.waitUntil(() -> rows() == 10 && text(0, R.id.tv_time).equals("Porch"), 10000));

        driver.waitFor(1100).item("spinner_select_device", "Yard");
        // With the Yard camera chosen, today's list holds just its 01:30 alert.
        assertTrue(driver.waitUntil(() -> rows() == 1 && text(0, R.id.tv_time).equals("Yard"), 10000));
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // When two days back falls in the previous month, the calendar is moved back a month
        // first, because item picks a day by its text in the month shown.
        if (twoDaysAgo.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            driver.click("tv_click_back_month");
        }
        // Picks the yard alert of two days back; it was added with type 2 and the text "no mask",
        // and the assertion expects it to read Face.
        driver.waitFor(1100).item("calendarView", String.valueOf(twoDaysAgo.get(Calendar.DAY_OF_MONTH)));
        assertTrue(driver.waitUntil(() -> rows() == 1
                && text(0, R.id.tv_content).equals("Face"), 10000));

        driver.click("iv_click_look_big");
        // Big-rows mode is kept under the videos_big pref as 1. The read defaults to 0, so a
        // missing key fails the check.
        assertEquals(1, ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "videos_big", 0));
        assertTrue(shows(row(0).findViewById(R.id.iv_alarm_type), R.drawable.face_icon_white));
    }

    /**
     * The advanced filter keeps the alerts whose picture shows what the toggles ask for (the
     * cloud's detections, or the detection host's answer when the cloud has none); a toggle switched
     * off drops its kind; the filter switched off shows all again.
     */
    @Test
    public void detectionFilterNarrowsTheListAndOffShowsAll() {
        for (String kind : new String[]{"person", "vehicle", "bike", "pet", "mask"}) {
            // Each kind is switched on for the porch camera under the pref key formed as serial +
            // "detection_" + kind, before the app opens.
            ADSharedPreferences.put(RuntimeEnvironment.getApplication(), porch.sn + "detection_" + kind, 1);
        }
        // Of the four alerts, person and dog are marked detected, vehicle only carries a kind, and
        // the last has neither; with the filter on, three of them stay.
        AlertRoutes.add(porch, at(0, 0, 10), 0, "person").detected();
        AlertRoutes.add(porch, at(0, 0, 20), 0, "vehicle");
        AlertRoutes.add(porch, at(0, 0, 30), 0, "dog").detected();
        AlertRoutes.add(porch, at(0, 0, 40), 0).detected();
        openAlerts();
        assertTrue(driver.waitUntil(() -> rows() == 4, 10000));

        driver.waitFor(1100).click("tog_btn_filter");
        assertTrue(driver.waitUntil(() -> rows() == 3, 10000));
        driver.click("iv_click_vehicle");
        // Switching vehicle off removes one more row, leaving two.
        assertTrue(driver.waitUntil(() -> rows() == 2, 5000));
        // The read defaults to 1, so this passes only if the app wrote 0 under detection_vehicle.
        assertEquals(0, ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "detection_vehicle", 1));
        // Switching the filter off shows all four alerts again, whatever the toggles say.
        driver.click("tog_btn_filter");
        assertTrue(driver.waitUntil(() -> rows() == 4, 5000));
    }

    /** The shown row's time text for an alert made at that moment. */
    static String time(long createdTime) {
        // Row lookups through inRow and tap compare against this text, so it must be formatted
        // exactly as the rows format their times.
        return TimeUtils.timedateAm(RuntimeEnvironment.getApplication(), String.valueOf(createdTime));
    }

    /** The last chooser the app opened to share something, or null. */
    Intent chooser() {
        // Walks the started intents from the newest back, so a later chooser hides an earlier one;
        // returns null when none was started, as in the no-room case.
        for (int i = driver.outside.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_CHOOSER.equals(driver.outside.get(i).getAction())) {
                return driver.outside.get(i);
            }
        }
        return null;
    }

    void select(long... times) {
        // Opens selection mode, then ticks each row's checkbox found by its time text; each time
        // must be the exact value passed to AlertRoutes.add.
        driver.waitFor(1100).click("ib_list");
        for (long time : times) {
            driver.tap("cb_select", time(time));
        }
    }

    /**
     * Selected alerts' pictures are saved to the phone and shared; deleting them removes the
     * owner's alerts from the camera's card and the cloud, while a shared camera's alert is refused
     * with the code's notice and stays.
     */
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    public void selectedAlertsAreSavedSharedAndDeletedButNotAGuests() throws Exception {
        CloudState.Account bob = CloudState.addAccount("bob@camhub.example", "Secret123");
        // The second account owns the shop camera and shares it with the first, so in this test
        // the first account is a guest on that camera.
        DeviceRoutes.Device shop = DeviceRoutes.addDevice(bob, "ECAM000003", "Shop").shareWith(ann);
        long a = at(0, 0, 10);
        long b = at(0, 0, 20);
        long c = at(0, 0, 30);
        // At 00:25, d falls between b and c, so the newest-first rows read c, d, b, a, with the
        // guest's alert in the middle.
        long d = at(0, 0, 25);
        AlertRoutes.add(porch, a, 0);
        AlertRoutes.add(porch, b, 0);
        AlertRoutes.add(porch, c, 0);
        AlertRoutes.add(shop, d, 1);
        openAlerts();
        driver.allow();
        assertTrue(driver.waitUntil(() -> rows() == 4 && driver.inRow("tv_title", time(a)) != null, 10000));
        // a row's picture that the phone has no room for is not shared
        PhoneMediaStore.full = true;
        // The 2000 ms wait lets the failed share finish. The flag is cleared right after the check
        // so that the later saves and shares have room.
        driver.waitFor(1100).tap("iv_click_share", time(a)).waitFor(2000);
        assertNull(chooser());
        PhoneMediaStore.full = false;

        // This ticks one owned alert and one shared alert; both pictures are saved, so the
        // directory ends up holding two files.
        select(c, d);
        driver.click("ll_click_save").click("tv_click_yes");
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "test");
        assertTrue(driver.waitUntil(() -> ShadowToast.showedToast(driver.top().getString(R.string.key_image_saved)), 10000));
        assertEquals(2, pictures.list().length);

        select(b);
        driver.click("ll_click_share");
        // Only b is ticked now, yet three streams are sent, which shows that c and d are still
        // ticked from the save.
        assertTrue(driver.waitUntil(() -> chooser() != null, 10000));
        Intent send = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, streams.size());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(streams.get(0))) {
            assertTrue(BitmapFactory.decodeStream(in).getWidth() > 0); // the receiving app can open each picture
        }
        // Without this grant flag, the receiving app could not open the content URIs in the
        // streams.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        select(a);
        // The earlier ticks still stand, so the three owned alerts are deleted from the cloud and
        // from the porch card. The guest's alert is refused with the key_account_skip notice and
        // stays.
        driver.click("ll_click_delete").click("tv_click_yes");
        assertEquals(driver.top().getString(R.string.key_account_skip), driver.latestToast());
        assertTrue(driver.waitUntil(() -> rows() == 1, 15000));
        assertEquals(1, AlertRoutes.alerts.size());
        assertEquals(shop, AlertRoutes.alerts.get(0).device);
        assertTrue(porch.camera.cardFiles().isEmpty());
        // The refused delete leaves the shop camera's card unchanged with two files.
        assertEquals(2, shop.camera.cardFiles().size());
    }

    /** Whether the bigger picture shows a drawable picture (legacy graphics cannot tell whether boxes were drawn). */
    boolean boxed() {
        Drawable shown = ((ImageView) driver.view("iv_look_pic")).getDrawable();
        // Decoded bitmaps are immutable by default, so a mutable one shows the picture was redrawn
        // after loading; any other drawable type counts as not boxed.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isMutable();
    }

    /**
     * An owner's alert picture opens full screen (with its camera's detections); it is saved and
     * shared; deleting it removes it from the card, the cloud and the list. A shared camera's picture
     * offers no delete.
     */
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    public void bigPictureShowsBoxesIsSavedSharedAndDeletedByTheOwnerOnly() {
        CloudState.Account bob = CloudState.addAccount("bob@camhub.example", "Secret123");
        DeviceRoutes.Device shop = DeviceRoutes.addDevice(bob, "ECAM000003", "Shop").shareWith(ann);
        // Person detection is on for porch and the alert is a person, so its big picture is
        // expected to be redrawn with boxes.
        ADSharedPreferences.put(RuntimeEnvironment.getApplication(), porch.sn + "detection_person", 1);
        long a = at(0, 0, 10);
        long d = at(0, 0, 25);
        AlertRoutes.add(porch, a, 0, "person");
        AlertRoutes.add(shop, d, 1, "person");
        openAlerts();
        driver.allow();
        assertTrue(driver.waitUntil(() -> driver.inRow("tv_title", time(a)) != null, 10000));

        driver.waitFor(1100).tap("rl_look_big_pic", time(a));
        assertTrue(driver.waitForActivity(LookBigPicActivity.class, 10000) instanceof LookBigPicActivity);
        assertTrue(driver.waitUntil(() -> boxed(), 10000));

        driver.click("ll_click_save").click("tv_click_yes");
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "test");
        // list() returns null until the directory exists, so the null check must come before the
        // length.
        assertTrue(driver.waitUntil(() -> pictures.list() != null && pictures.list().length == 1, 10000));
        driver.click("ll_click_share");
        assertTrue(driver.waitUntil(() -> chooser() != null, 10000));
        // A single picture is shared with ACTION_SEND inside the chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        driver.waitFor(1100).click("ll_click_delete").click("tv_click_yes");
        // Deleting the owner's picture closes the big picture and returns to MainActivity, where
        // only the shop alert is left.
        assertTrue(driver.waitUntil(() -> driver.top() instanceof MainActivity && rows() == 1, 15000));
        assertEquals(1, AlertRoutes.alerts.size());
        assertTrue(porch.camera.cardFiles().isEmpty());

        driver.waitFor(1100).tap("rl_look_big_pic", time(d));
        assertTrue(driver.waitForActivity(LookBigPicActivity.class, 10000) instanceof LookBigPicActivity);
        // On the guest's picture, delete opens no confirm dialog, which the missing tv_click_yes
        // in the view dump shows; the alert count stays at one.
        driver.click("ll_click_delete");
        assertFalse(driver.dump().contains("tv_click_yes"));
        assertEquals(1, AlertRoutes.alerts.size());
    }

    /** Each save of a bigger picture keeps its own file; eleven saves overwrite none. */
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    public void savedBigPicturesOverwriteNone() {
        long a = at(0, 0, 10);
        AlertRoutes.add(porch, a, 0);
        openAlerts();
        driver.allow();
        assertTrue(driver.waitUntil(() -> driver.inRow("tv_title", time(a)) != null, 10000));
        driver.waitFor(1100).tap("rl_look_big_pic", time(a));
        assertTrue(driver.waitForActivity(LookBigPicActivity.class, 10000) instanceof LookBigPicActivity);
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "test");
        for (int i = 1; i <= 11; i++) {
            // A final copy of i, because the lambda cannot capture the loop variable.
            int saved = i;
            driver.click("ll_click_save").click("tv_click_yes");
            // Expects exactly i files after the i-th save, so a save that overwrote an earlier
            // file would leave the count short and time out.
            assertTrue(driver.waitUntil(() -> pictures.list() != null && pictures.list().length == saved, 5000));
        }
    }

    /** A past day is pulled from every camera; once both have answered, no countdown is left to call one abnormal. */
    @Test
    public void pastDayOfAllCamerasLeavesNoCountdown() {
        AlertRoutes.add(yard, at(-2, 12, 0), 0);
        openAlerts();
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // The calendar shows the current month first, so a day in the previous month needs one
        // step back.
        if (twoDaysAgo.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            driver.click("tv_click_back_month");
        }
        driver.waitFor(1100).item("calendarView", String.valueOf(twoDaysAgo.get(Calendar.DAY_OF_MONTH)));
        assertTrue(driver.waitUntil(() -> rows() == 1, 10000));
        driver.waitFor(3000);
        // Moves the main looper 41 seconds on, past the 3 s wait, so any delayed task posted while
        // both cameras loaded has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        driver.waitFor(500);
        // The dump doubles as the failure message, so a failing run shows the screen's text.
        assertFalse(driver.dump(), driver.dump().contains(RuntimeEnvironment.getApplication().getString(R.string.toast_device_common_abnormal)));
    }

    /** A kept detection whose second part holds no alert text leaves the row's own type. */
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    public void keptDetectionWithoutATextKeepsTheRowsType() {
        long a = at(0, 0, 10);
        // Keeps the image path that follows the host prefix.
        String path = AlertRoutes.add(porch, a, 0).img.substring("https://app.camhub.example/".length());
        // The path up to its first dot is the pref key under which a picture's detection is kept.
        // The value has an empty list, a newline, then an empty object, so its second part holds
        // no alert text.
        ADSharedPreferences.put(RuntimeEnvironment.getApplication(), path.substring(0, path.indexOf('.')), "[]\n{}");
        openAlerts();
        assertTrue(driver.waitUntil(() -> driver.inRow("tv_content", time(a)) != null, 10000));
        // The extra second lets a late rebind apply the kept detection before the row is read; it
        // must still say Motion.
        driver.waitFor(1000);
        assertEquals("Motion", ((TextView) driver.inRow("tv_content", time(a))).getText().toString());
    }
}
