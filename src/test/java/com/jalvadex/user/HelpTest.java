package com.jalvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.common.view.pulltorefresh.PullToRefreshListView;
import com.jalvadex.common.webview.FeedbackDetailActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.ProfileRoutes;
import com.jalvadex.standin.StandIns;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.user.feedback.FeedBackActivity;
import com.jalvadex.user.rpclog.AppLogActivity;
import com.jalvadex.user.rpclog.RPCLogActivity;
import com.jalvadex.user.feedback.FeedBackAddSubmitActivity;
import com.jalvadex.user.webactivity.WebActivity;
import com.jalvadex.user.webactivity.Webview_2;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Help and feedback, and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Runs before each test, so every test starts from a fresh cloud that holds only ann's
     * account.
     */
    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        CloudState.addAccount("ann@camhub.example", "Secret123");
    }

    /**
     * Reads the current text of the view with this id; the view has to be a TextView, or the cast
     * throws.
     */
    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /**
     * Asks Robolectric's shadow of the jsbridge WebView for the URL it last loaded, so the tests
     * can tell which page opened without any network.
     */
    private static String loaded(AppDriver driver) {
        return shadowOf((WebView) driver.view("jsbridge")).getLastLoadedUrl();
    }

    /** The FAQ pages on and opens an entry; feedback is refused without text and goes with at most five images. */
    @Test
    public void faqAndFeedbackWithImages() throws Exception {
        // Six 8x8 PNGs are written before sign-in, so the gallery offers one picture more than the
        // five that a feedback may carry.
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (int i = 1; i <= 6; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "shot" + i + ".png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        driver.click("main_tab_convenience").click("ll_click_help_feeback");
        driver.waitForActivity(FeedBackActivity.class, 5000);
        ListView list = ((PullToRefreshListView) driver.view("lv_feedback")).getRefreshableView();
        assertTrue(driver.waitUntil(() -> list.getAdapter().getCount() == 11, 5000)); // a header row and page 1
        // Selecting the last row and pulling up asks for the next page; the count going from 11 to
        // 15 means that page added 4 entries.
        list.setSelection(list.getCount() - 1); // scrolled to the end of page 1
        driver.waitFor(100).pull("lv_feedback", false);
        assertTrue(driver.waitUntil(() -> list.getAdapter().getCount() == 15, 5000));
        driver.item("list", "Question 12");
        driver.waitForActivity(FeedbackDetailActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> text(driver, "tv_feedback_detail_title").equals("Question 12"), 5000));
        driver.back();

        driver.click("ll_feedback_add");
        driver.waitForActivity(FeedBackAddSubmitActivity.class, 5000);
        // A submit with no text is refused, and the refusal shows as the text field's hint rather
        // than as a toast.
        driver.waitFor(500).click("btn_feedback_submit");
        assertEquals(driver.top().getString(R.string.toast_feedback_nobody), ((TextView) driver.view("et_help_you")).getHint().toString());
        // Tapping the image icon raises a permission prompt, which allow() grants before the
        // gallery opens.
        driver.click("iv_icon").allow();
        driver.waitForActivity(GalleryActivity.class, 5000);
        // All six pictures are tapped, and only the sixth one raises the limit toast; button1 then
        // confirms the pick.
        for (int i = 1; i <= 6; i++) {
            driver.item("list", "shot" + i + ".png");
        }
        assertEquals("At most 5 photos", driver.latestToast());
        driver.click("button1");
        driver.waitForActivity(FeedBackAddSubmitActivity.class, 5000);
        driver.text("et_help_you", "The live view stops after a minute.").click("btn_feedback_submit");
        // The contact is the signed-in email even though none was typed, and the five file tokens
        // show that the sixth picture was dropped.
        assertTrue(driver.waitUntil(() -> ProfileRoutes.opinions.size() == 1, 10000));
        Map<String, String> sent = ProfileRoutes.opinions.get(0);
        assertEquals("ann@camhub.example", sent.get("contact"));
        assertEquals(5, sent.get("fileTokens").split(",").length);
        assertTrue(driver.waitForActivity(FeedBackActivity.class, 5000) instanceof FeedBackActivity);
    }

    /** Help from sign-in, the terms from sign-up (mailed on request; a wrong address is refused), about from the profile. */
    @Test
    public void webPagesAndTheAgreementByMail() {
        // No sign-in here: the help and terms pages are reached from the sign-in and sign-up
        // screens.
        AppDriver driver = new AppDriver().start();
        driver.waitForActivity(LoginActivity.class, 10000);
        driver.click("tv_help");
        driver.waitForActivity(WebActivity.class, 5000);
        assertEquals("https://www.vendor.example/support", loaded(driver));
        driver.click("iv_bar_back");

        driver.click("tv_hint_bnt").click("agreement");
        driver.waitForActivity(WebActivity.class, 5000);
        assertEquals("https://www.app-site.example/static/terms.html", loaded(driver));
        // An address with no domain ending is refused with a toast and nothing is sent; the valid
        // address then makes the cloud record one request of type "1".
        driver.click("iv_send_email").text("et_email_address", "ann@camhub").click("tv_ok");
        assertEquals(driver.top().getString(R.string.toast_feedback_email_wrong), driver.latestToast());
        driver.text("et_email_address", "ann@camhub.example").click("tv_ok");
        assertTrue(driver.waitUntil(() -> ProfileRoutes.agreements.size() == 1, 5000));
        assertEquals("1", ProfileRoutes.agreements.get(0).get("type"));
        assertEquals("ann@camhub.example", ProfileRoutes.agreements.get(0).get("email"));
        driver.click("iv_bar_back").click("tv_hint_bnt");

        // The driver signs in on the same run, so the about page is opened from the profile tab.
        driver.signIn("ann@camhub.example", "Secret123");
        driver.click("main_tab_convenience").click("ll_click_about");
        driver.waitForActivity(WebActivity.class, 5000);
        assertEquals("https://www.vendor-site.example/", loaded(driver));
    }

    /** A help page's link opens the second page, titled; a bad certificate is not passed, even on "continue". */
    @Test
    public void helpLinkOpensItsPageWhichRefusesABadCertificate() throws Exception {
        AppDriver driver = new AppDriver().start();
        driver.waitForActivity(LoginActivity.class, 10000);
        driver.click("tv_help");
        driver.waitForActivity(WebActivity.class, 5000);
        // This is the object the page's script calls under the name JsBridgeNative; send is
        // invoked by reflection just as the script would call it, and setAccessible lets the call
        // go through even when that class is not public.
        Object page = shadowOf((WebView) driver.view("jsbridge")).getJavascriptInterface("JsBridgeNative");
        java.lang.reflect.Method send = page.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(page, "enterAppPage", "{\"page\":\"faq.html\"}", null);
        assertTrue(driver.waitForActivity(Webview_2.class, 5000) instanceof Webview_2);
        assertEquals("https://www.app-site.example/static/faq.html", loaded(driver));
        assertEquals(driver.top().getString(R.string.key_helpfeedback_pgtitle), text(driver, "tv_bar_title"));

        // A one-element array lets the anonymous handler record from inside it whether proceed was
        // called.
        boolean[] proceeded = new boolean[1];
        WebView web = (WebView) driver.view("jsbridge");
        // The error reaches the page's WebViewClient directly, with a null SslError, and the
        // handler only records proceed; button1 is the dialog's continue button, and the check is
        // that even it does not let the page through.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        }, null);
        driver.click("button1");
        assertFalse(proceeded[0]);
    }

    /** The RPC log (the camera calls of home) and the app log (written while its switch is on) show, share and clear. */
    @Test
    public void logScreensShowShareAndClear() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app log writer is switched on before start, so the app log screen has lines to show.
        ADSharedPreferences.put(app, Content.APP_LOG_WRITER, 1);
        DeviceRoutes.addDevice(CloudState.find("ann@camhub.example"), "ECAM00A1B2", "Front door");
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Front door") != null, 10000));
        // The RPC log is polled until it names getDeviceInfo; an IOException while the file is
        // still missing counts as not yet.
        File rpc = new File(app.getFilesDir(), "logs/rpc.log"); // home asks the camera for its info
        assertTrue(driver.waitUntil(() -> {
            try {
                return new String(java.nio.file.Files.readAllBytes(rpc.toPath()), "UTF-8").contains("getDeviceInfo");
            } catch (java.io.IOException e) {
                return false;
            }
        }, 10000));

        // The RPC log screen is opened through its ARouter path rather than by taps.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/RPCLogActivity").navigation();
        driver.waitForActivity(RPCLogActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> text(driver, "tv_logs").contains("nabto://ECAM00A1B2/getDeviceInfo -> 0"), 5000));
        driver.click("tv_share_log");
        // Sharing hands the log to a chooser intent, which the driver records as its last outside
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, driver.outside.get(driver.outside.size() - 1).getAction());
        driver.click("iv_back");

        // The app log screen is started by an explicit intent from whatever screen is on top.
        driver.top().startActivity(new Intent(driver.top(), AppLogActivity.class));
        driver.waitForActivity(AppLogActivity.class, 5000);
        assertTrue(driver.waitUntil(() -> text(driver, "tv_logs").length() > 0, 5000));
        // Filtering by a tag that no line carries must leave the log view empty.
        driver.text("et_tag", "no such tag").click("tv_tag");
        assertTrue(driver.waitUntil(() -> text(driver, "tv_logs").isEmpty(), 5000));
        // Confirming the clear must delete app_log.log from external storage.
        driver.click("tv_clear_log").click("tv_click_yes");
        assertTrue(!new File(android.os.Environment.getExternalStorageDirectory(), "logs/app_log.log").exists());
    }
}
