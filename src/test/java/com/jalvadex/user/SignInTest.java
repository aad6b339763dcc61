/*
 * Robolectric tests of signing in from LoginActivity: by e-mail and by phone, automatically on the
 * next start, through two-step verification by e-mail or phone, with error messages, and with the
 * update tip. Each test resets CloudState, starts the app and waits for the login screen, then
 * seeds the accounts it needs. Outcomes are checked on the account record, on
 * ShadowECDeviceApi.sessionUser and on the token saved in preferences.
 */
package com.jalvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.AccountRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.ShadowECDeviceApi;
import com.jalvadex.standin.StandIns;
import com.jalvadex.user.verification.SDAuthenticationActivity;
import com.jalvadex.user.verification.TwoVerification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private AppDriver driver;

    @Before
    public void startApp() {
        StandIns.start();
        CloudState.reset();
        driver = new AppDriver().start();
        driver.waitForActivity(LoginActivity.class, 10000);
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An email sign-in makes and uploads the client identity and opens the device session. */
    @Test
    public void emailSignInUploadsClientIdentityAndOpensSession() {
        CloudState.Account account = CloudState.addAccount("ann@camhub.example", "Secret123");
        // "Ann@" with a capital A must still match the account added in lower case.
        driver.text("emil_edittext", "Ann@camhub.example").text("password_emil", "Secret123").click("emil_login");

        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
        assertEquals(account.aliasId, ShadowECDeviceApi.sessionUser());
        // /member/upload stores the file2 part as crt and the fingerprint field as fingerprint,
        // which must be 32 characters.
        assertNotNull(account.crt);
        assertEquals(32, account.fingerprint.length());
        String token = (String) ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "token", "");
        // Three dot-separated parts: the header, payload and signature of a JWT.
        assertTrue(token.split("\\.").length == 3);
    }

    /** The next start with a saved login signs in again by itself and goes home. */
    @Test
    public void nextStartWithSavedLoginGoesHome() {
        CloudState.Account account = CloudState.addAccount("ann@camhub.example", "Secret123");
        driver.text("emil_edittext", "ann@camhub.example").text("password_emil", "Secret123").click("emil_login");
        driver.waitForActivity(MainActivity.class, 15000);
        driver.quit();
        // Quitting closes the device session, so it is empty until the next start signs in again.
        assertNull(ShadowECDeviceApi.sessionUser());

        AppDriver next = new AppDriver().start();
        assertTrue(next.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
        assertEquals(account.aliasId, ShadowECDeviceApi.sessionUser());
    }

    /** Two-step verification by email: a wrong code is refused, the sent one lets in, trust skips it next time. */
    @Test
    public void twoStepByEmailTakesTheSentCodeOnly() {
        CloudState.Account account = CloudState.addAccount("ann@camhub.example", "Secret123");
        // twiceVerify 0 makes the account require two-step verification.
        account.twiceVerify = 0;
        driver.text("emil_edittext", "ann@camhub.example").text("password_emil", "Secret123").click("emil_login");
        assertTrue(driver.waitForActivity(SDAuthenticationActivity.class, 15000) instanceof SDAuthenticationActivity);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode(account.email) != null, 10000));
        String code = CloudState.lastCode(account.email);
        driver.waitFor(1000); // a person takes a moment to read and type the code

        // Picks a code sure to differ from the sent one: "111111" if the sent code is "000000",
        // else "000000".
        driver.text("inputcode_editlinear", code.equals("000000") ? "111111" : "000000").click("confirmButton");
        // The same text that /member/check/twice/code returns as err_msg with code 20001.
        assertTrue(driver.waitUntil(() -> "Verification code error".equals(driver.latestToast()), 10000));
        // ll_check marks this phone as trusted before confirming, so the restart below goes home
        // without a code; the route clears twiceCode on success.
        driver.text("inputcode_editlinear", code).click("ll_check").click("confirmButton");
        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);

        driver.quit();
        AppDriver next = new AppDriver().start();
        assertTrue(next.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
    }

    /** With phone verification chosen, the code goes by SMS and the phone screen takes it. */
    @Test
    public void twoStepByPhoneUsesThePhoneScreen() {
        CloudState.Account account = CloudState.addPhoneAccount("44", "7700900123", "Secret123");
        account.twiceVerify = 0;
        // Type 2 sends the two-step code to the phone.
        account.twiceVerifyType = 2;
        // tv_check_login switches the form to phone sign-in; the list sets +44.
        driver.click("tv_check_login").click("ll_select_country").item("city_list", "United Kingdom");
        driver.text("emil_edittext", "7700900123").text("password_emil", "Secret123").click("emil_login");
        assertTrue(driver.waitForActivity(TwoVerification.class, 15000) instanceof TwoVerification);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode(account.phone) != null, 10000));
        driver.waitFor(1000);
        // The phone screen confirms with completes_button, the e-mail screen with confirmButton.
        driver.text("inputcode_editlinear", CloudState.lastCode(account.phone)).click("completes_button");
        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
    }

    /** A phone sign-in with the country code picked from the country list. */
    @Test
    public void phoneSignInWithCountryFromList() {
        CloudState.Account account = CloudState.addPhoneAccount("44", "7700900123", "Secret123");
        driver.click("tv_check_login").click("ll_select_country");
        driver.item("city_list", "United Kingdom");
        driver.text("emil_edittext", "7700900123").text("password_emil", "Secret123").click("emil_login");

        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
        assertEquals(account.aliasId, ShadowECDeviceApi.sessionUser());
    }

    /** A wrong password, an unknown account and empty fields each get their message. */
    @Test
    public void mistakesGetTheirMessages() {
        CloudState.addAccount("ann@camhub.example", "Secret123");
        driver.text("emil_edittext", "ann@camhub.example").text("password_emil", "Wrong1234").click("emil_login");
        assertTrue(driver.waitUntil(() -> text(R.string.toast_login_wrong_namepwd).equals(driver.latestToast()), 10000));

        driver.text("emil_edittext", "bob@camhub.example").text("password_emil", "Secret123").click("emil_login");
        // An unknown account gets the same toast as a wrong password, and no code or message is
        // sent.
        assertTrue(driver.waitUntil(() -> CloudState.sent.isEmpty() && text(R.string.toast_login_wrong_namepwd).equals(driver.latestToast()), 10000));

        // The empty-field checks are local, so their toasts are compared at once; the account
        // check comes before the password check.
        driver.text("emil_edittext", "").click("emil_login");
        assertEquals(text(R.string.toast_common_noaccount), driver.latestToast());
        driver.text("emil_edittext", "ann@camhub.example").text("password_emil", "").click("emil_login");
        assertEquals(text(R.string.toast_common_nopwd), driver.latestToast());
        // No token was saved by any of the failed attempts.
        assertEquals("", ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "token", ""));
    }

    /** The sign-in screen, too, offers a newer app revision (3.4.10 > 3.4.5 by number). */
    @Test
    public void newerAppShowsTipOnSignIn() {
        // The first app is quit so the new start fetches the changed appRelease.
        driver.quit();
        // Compared as text, "3.4.10" would sort before "3.4.5" because '1' < '5'; only a
        // part-by-part numeric compare, 10 > 5, makes it newer.
        AccountRoutes.appRelease.put("revision", "3.4.10.0");
        AccountRoutes.appRelease.put("notes", "Faster live view");
        try {
            AppDriver next = new AppDriver().start();
            next.waitForActivity(LoginActivity.class, 10000);
            assertTrue(next.waitUntil(() -> {
                try {
                    return ((TextView) next.view("tv_dialog_tips")).getText().toString().equals("Faster live view");
                } catch (IllegalStateException notShown) {
                    // An IllegalStateException from view() counts as not yet shown, so waitUntil
                    // keeps polling.
                    return false;
                }
            }, 5000));
        } finally {
            // appRelease is static, so the defaults from AccountRoutes.register are put back even
            // if the check fails, leaving no newer release for later tests.
            AccountRoutes.appRelease.put("revision", "3.4.5.187");
            AccountRoutes.appRelease.put("notes", "");
        }
    }
}
