/*
 * Robolectric tests that drive the signed-in profile tab through AppDriver and compare what it
 * shows and changes with the account record in CloudState. setUp seeds one account, ann, and
 * profile() signs in as her and opens the convenience tab. Assertions read ann's fields directly,
 * so the cloud-side effect of a tap is checked without going back through the screens. Changes
 * that travel to the cloud are polled with waitUntil and a millisecond timeout. Two tests build a
 * second AppDriver to see what survives a restart.
 */
package com.jalvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.common.facemanage.photo.PhotoCropActivity;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.view.ToggleButton;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;
import com.jalvadex.user.profile.ChangeMessage;
import com.jalvadex.user.profile.language.Language_switching;
import com.jalvadex.user.profile.sendcodeto.SendCodeToActivity;
import com.jalvadex.user.verification.TwoVerification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Seeded in setUp; tests assert on its fields after UI actions because these fields hold what
     * the cloud side recorded.
     */
    private CloudState.Account ann;

    @Before
    public void setUp() {
        // StandIns.start comes before CloudState is reset and seeded. CloudState is reached
        // through static members, so without reset one test's accounts and codes would still be
        // there for the next.
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        ann.nickname = "Ann";
        // phone holds the full number with its area code; AccountRoutes.userInfo cuts
        // mobileAreaCode's length off the front, so "+445550100" with "+44" gives mobile
        // "5550100", shown as "(+44) 5550100".
        ann.phone = "+445550100";
        ann.mobileAreaCode = "+44";
    }

    /**
     * Every test starts here, so each begins on the profile tab with ann signed in.
     */
    private AppDriver profile() {
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        driver.click("main_tab_convenience");
        return driver;
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** The profile tab shows the account as the cloud holds it. */
    @Test
    public void profileShowsTheAccount() {
        AppDriver driver = profile();
        assertEquals("Ann", text(driver, "tv_admin"));
        assertEquals("ann@camhub.example", text(driver, "tv_email"));
        assertEquals("(+44) 5550100", text(driver, "tv_phone"));
        // Shows the e-mail under the account's default twiceVerifyType; once the phone is chosen
        // (type 2), the same view shows the phone, as the switches test checks.
        assertEquals("ann@camhub.example", text(driver, "tv_send_code_to"));
        assertEquals("English", text(driver, "tv_language"));
        // Checked with endsWith so text before the version does not matter; it is the same string
        // AccountRoutes.register puts in appRelease as the default revision.
        assertTrue(text(driver, "tv_version_name").endsWith("3.4.5.187"));
    }

    private static boolean on(AppDriver driver, String id) {
        return ((ToggleButton) driver.view(id)).isToggleOn();
    }

    /** A new nickname reaches the cloud and the profile; an empty one is refused. */
    @Test
    public void nicknameChangesAndEmptyOneIsRefused() {
        AppDriver driver = profile();
        driver.click("ll_click_nickname");
        assertTrue(driver.waitForActivity(ChangeMessage.class, 5000) instanceof ChangeMessage);
        // Spaces only: the blank check must treat whitespace as empty, so the nickname must not
        // reach the cloud.
        driver.text("nameEdt", "   ").click("tv_click_save");
        // Compared without waiting, so the refusal toast is expected during the click itself,
        // before any request.
        assertEquals(driver.top().getString(R.string.key_me_nickname_blank), driver.latestToast());
        assertEquals("Ann", ann.nickname);

        driver.text("nameEdt", "Annie").click("tv_click_save");
        assertTrue(driver.waitForActivity(MainActivity.class, 10000) instanceof MainActivity);
        assertEquals("Annie", ann.nickname);
        assertEquals("Annie", text(driver, "tv_admin"));
    }

    /** Codes to the phone, two-step on, e-mail push off, weekly stats on; the next sign-in asks the phone's code. */
    @Test
    public void accountSwitchesReachTheCloudAndTheNextSignIn() {
        AppDriver driver = profile();
        driver.click("ll_click_where_to_code");
        assertTrue(driver.waitForActivity(SendCodeToActivity.class, 5000) instanceof SendCodeToActivity);
        driver.click("ll_click_phone");
        // Choosing the phone records twiceVerifyType 2 on the account.
        assertTrue(driver.waitUntil(() -> ann.twiceVerifyType == 2, 5000));
        driver.click("iv_click_back");
        assertTrue(driver.waitUntil(() -> text(driver, "tv_send_code_to").equals("(+44) 5550100"), 5000));

        driver.click("tog_btn_two_factor");
        // The switch is expected on afterwards (see the combined check below), so in this record
        // twiceVerify 0 means two-step is on; SignInTest sets 0 to require it.
        assertTrue(driver.waitUntil(() -> ann.twiceVerify == 0, 5000));
        driver.click("tog_btn_push_notifcation");
        assertTrue(driver.waitUntil(() -> ann.pushType == 0, 5000));
        driver.click("tog_btn_push_notifcation_week");
        // pushType 0 goes with its switch off and deviceStatsSubscribed 1 with its switch on.
        assertTrue(driver.waitUntil(() -> ann.deviceStatsSubscribed == 1, 5000));
        // Checked after all three cloud waits, so the switches must still match the record after
        // every request has been answered.
        assertTrue(on(driver, "tog_btn_two_factor") && !on(driver, "tog_btn_push_notifcation") && on(driver, "tog_btn_push_notifcation_week"));

        driver.click("tv_click_log_out").click("tv_click_yes");
        // Only waits; the next line types into the login screen that it is expected to reach.
        driver.waitForActivity(LoginActivity.class, 10000);
        driver.text("emil_edittext", "ann@camhub.example").text("password_emil", "Secret123").click("emil_login");
        // With twiceVerify 0 and type 2 now on the record, the same credentials stop at
        // TwoVerification, the phone code screen, instead of going home.
        assertTrue(driver.waitForActivity(TwoVerification.class, 20000) instanceof TwoVerification);
    }

    /** The alert switches kept on the phone survive a restart; the overlay switch asks for the permission. */
    @Test
    public void localSwitchesAreKeptAcrossARestart() {
        AppDriver driver = profile();
        // Start state: notify on, vibrate off, boxes on; icu is not checked here.
        assertTrue(on(driver, "tog_btn_notify") && !on(driver, "tog_btn_vibrate") && on(driver, "tog_btn_boxes"));
        // Each click flips one switch; turning tog_btn_icu on raises the prompt confirmed next
        // with button1.
        driver.click("tog_btn_notify").click("tog_btn_vibrate").click("tog_btn_boxes").click("tog_btn_icu");
        driver.click("button1");
        // outside holds the intents the app sent out, newest last; the newest must open the
        // overlay-permission settings.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, driver.outside.get(driver.outside.size() - 1).getAction());
        driver.quit();

        // No sign-in is typed: the saved login is expected to bring the app home by itself.
        AppDriver again = new AppDriver().start();
        again.waitForActivity(MainActivity.class, 15000);
        again.click("main_tab_convenience");
        // All four are read back flipped, icu included, although this test never answered the
        // settings screen; compare the next test, where a cancel turns it off.
        assertTrue(!on(again, "tog_btn_notify") && on(again, "tog_btn_vibrate") && !on(again, "tog_btn_boxes") && on(again, "tog_btn_icu"));
    }

    /** Coming back from the overlay settings without the permission turns the overlay switch off. */
    @Test
    public void overlaySwitchGoesOffWhenThePermissionIsNotGiven() {
        AppDriver driver = profile();
        // answer returns RESULT_CANCELED with no data to the screen that opened the overlay
        // settings.
        driver.click("tog_btn_icu").click("button1").answer(Activity.RESULT_CANCELED, null);
        assertTrue(!on(driver, "tog_btn_icu"));
        assertEquals(driver.top().getString(R.string.key_draw_overlay_permission_denied), driver.latestToast());
    }

    /** Clearing the cache empties it; logging out returns to sign-in with the saved password gone. */
    @Test
    public void clearCacheThenLogOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 300 * 1024 = 307200 bytes of zeros are written before the profile opens, so they count
        // in the size it shows.
        java.nio.file.Files.write(new java.io.File(app.getCacheDir(), "frame.jpg").toPath(), new byte[300 * 1024]);
        AppDriver driver = profile();
        // 307200 / 1024 = 300, so the label must read 300 to 399 KB, with or without a fraction,
        // e.g. "300KB" or "300.0KB".
        assertTrue(text(driver, "tv_clear_cache").matches("3[0-9][0-9](\\.[0-9]+)?KB"));
        driver.click("ll_click_clear_cache").click("tv_click_yes");
        assertEquals("0KB", text(driver, "tv_clear_cache"));
        // The label reads "0KB" while FileUtils.getClearFileSize gives an empty string for the
        // same empty cache.
        assertEquals("", FileUtils.getClearFileSize(app));

        driver.click("tv_click_log_out").click("tv_click_yes");
        assertTrue(driver.waitForActivity(LoginActivity.class, 10000) instanceof LoginActivity);
        // The stored password must read back as an empty string; "x" is the fallback value given
        // to the lookup.
        assertEquals("", ADSharedPreferences.get(app, "passworkrelease1.0onatechportableline", "x"));
        // /member/loginout in AccountRoutes stamps loggedOutAt when the request carries a known
        // account; it is polled because the request may complete after the screen change.
        assertTrue(driver.waitUntil(() -> ann.loggedOutAt > 0, 5000));
    }

    /** Chinese, Japanese, then automatic: each is sent to the cloud and home restarts in it. */
    @Test
    public void languageIsSentAndHomeRestartsInIt() {
        AppDriver driver = profile();
        driver.click("ll_click_language");
        driver.waitForActivity(Language_switching.class, 5000);
        driver.click("ll_click_ch");
        // ll_click_ch sends zh_CN to the cloud, and the profile then shows 中文.
        assertTrue(driver.waitUntil(() -> "zh_CN".equals(ann.language), 5000));
        driver.click("iv_click_back");
        assertTrue(driver.waitForActivity(MainActivity.class, 10000) instanceof MainActivity);
        assertEquals("中文", text(driver, "tv_language"));

        driver.click("ll_click_language");
        driver.waitForActivity(Language_switching.class, 5000);
        driver.click("ll_click_ja");
        assertTrue(driver.waitUntil(() -> "ja_JP".equals(ann.language), 5000));
        driver.click("language_self");
        // Automatic sets autoLanguage 1 and sends en_US, the English the profile shows in
        // profileShowsTheAccount.
        assertTrue(driver.waitUntil(() -> ann.autoLanguage == 1 && "en_US".equals(ann.language), 5000));
        // The system back key is expected to bring the restarted home screen just as iv_click_back
        // did.
        driver.back();
        assertTrue(driver.waitForActivity(MainActivity.class, 10000) instanceof MainActivity);
        assertEquals("English", text(driver, "tv_language"));
    }

    /** A picture from the gallery is cropped, uploaded and set as the avatar, which then shows. */
    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        AppDriver driver = profile().allow(); // the storage and camera access home asked for
        driver.click("iv_profile_icon").click("tv_choose");
        // The picker is launched as an outgoing ACTION_PICK intent; picture() then answers it with
        // the gallery image.
        assertEquals(Intent.ACTION_PICK, driver.outside.get(driver.outside.size() - 1).getAction());
        driver.picture();
        assertTrue(driver.top() instanceof PhotoCropActivity);
        driver.click("tv_ok");
        // Without a file1 part, /member/upload stores each file with FileRoutes.store and joins
        // the URLs with commas, so one picture gives one URL.
        assertTrue(driver.waitUntil(() -> ann.avatar.startsWith("https://app.camhub.example/files/"), 10000));
        Drawable shown = ((ImageView) driver.view("iv_profile_icon")).getDrawable();
        assertTrue(((BitmapDrawable) shown).getBitmap().getWidth() > 0); // the crop screen's picture, fitted by the view
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(ann.avatar).openStream());
        // The centre pixel lies inside any crop of the picture, so its colour is the picture's.
        int middle = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
        assertTrue(Color.blue(middle) > 0xE0 && Color.red(middle) < 0x70); // the gallery's blue picture
    }

    /** The avatar's square crop is uploaded square, not stretched to the face pictures' 3:4 frame. */
    @Test
    public void avatarCropStaysSquare() throws Exception {
        AppDriver driver = profile().allow();
        driver.click("iv_profile_icon").click("tv_choose").picture().click("tv_ok");
        assertTrue(driver.waitUntil(() -> ann.avatar.startsWith("https://app.camhub.example/files/"), 10000));
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(ann.avatar).openStream());
        // Equal width and height: a 3:4 reframe would make them differ.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
    }
}
