/*
 * Robolectric tests of what keeps a signed-in session going and what ends it. Each starts the app
 * with one account that owns one device, "Front door". Pulling main_list_view to refresh makes the
 * app call the cloud, where flags set on the account (disabled, tokensExpireBefore) or
 * CloudState.tokenSeconds decide the reply. The token is read from the preferences key "token".
 */
package com.jalvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.StandIns;
import com.jalvadex.common.content.RunningContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What keeps a signed-in session alive, and what ends it. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private AppDriver driver;
    private CloudState.Account account;

    @Before
    public void startApp() {
        StandIns.start();
        CloudState.reset();
        // Cleared before adding, so the device list holds only this test's device.
        DeviceRoutes.devices.clear();
        account = CloudState.addAccount("ann@camhub.example", "Secret123");
        DeviceRoutes.addDevice(account, "ECAM00A1B2", "Front door");
        driver = new AppDriver().start();
    }

    private void signIn() {
        driver.signIn("ann@camhub.example", "Secret123");
    }

    /**
     * Gives "" when no token is saved.
     */
    private String token() {
        return (String) ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** A logout code from the server (here 20012, a disabled account) ends the session. */
    @Test
    public void logoutCodeReturnsToLogin() {
        signIn();
        account.disabled = true;
        driver.waitFor(1100).pull("main_list_view", true);

        assertTrue(driver.waitForActivity(LoginActivity.class, 30000) instanceof LoginActivity);
        assertTrue(account.loggedOutAt > 0);
        // The saved password is emptied once the session ends.
        assertEquals("", RunningContext.getPassword());
    }

    /** An expired token (10003) makes the app sign in again and retry the request. */
    @Test
    public void expiredTokenIsRenewedAndTheRequestRetried() {
        signIn();
        String first = token();
        driver.waitFor(1100); // tokens expire by the second they were issued in
        // Tokens issued before this moment are refused with 10003 from now on;
        // AccountRoutes.refused records each refusal code in CloudState.refusals.
        account.tokensExpireBefore = System.currentTimeMillis();
        // The new name can only show if the retried request got fresh data.
        DeviceRoutes.find("ECAM00A1B2").nickname = "Porch";
        driver.pull("main_list_view", true);

        assertTrue(driver.waitUntil(() -> driver.dump().contains("Porch"), 15000));
        assertNotEquals(first, token());
        // Exactly one 10003 refusal: the retry made with the new token was accepted.
        assertEquals(1, java.util.Collections.frequency(CloudState.refusals, 10003));
        assertTrue(driver.top() instanceof MainActivity);
    }

    /** Back on the home screen after the token has expired, the token service signs in again. */
    @Test
    public void tokenServiceRenewsAnExpiredToken() {
        // Token lifetime 6 s; 1000 + 7000 ms of waiting passes it, so the first token is expired
        // before the home screen comes back.
        CloudState.tokenSeconds = 6;
        signIn();
        driver.waitFor(1000);
        String first = token();
        driver.waitFor(7000);
        assertFalse(unexpired(first));
        driver.click("main_tab_convenience").click("ll_click_help_feeback");
        driver.waitForActivity(com.jalvadex.user.feedback.FeedBackActivity.class, 5000);
        driver.back();

        assertTrue(driver.waitUntil(() -> unexpired(token()), 10000));
    }

    /**
     * Takes the middle, payload part of the JWT, decodes it as base64url, pulls "exp" (seconds)
     * out with a regex and compares it in milliseconds with the clock, e.g. exp 100 gives 100000
     * ms. Without an "exp" field, replaceAll leaves the text unchanged and parseLong throws
     * NumberFormatException.
     */
    private static boolean unexpired(String jwt) {
        String claims = new String(java.util.Base64.getUrlDecoder().decode(jwt.split("\\.")[1]));
        return Long.parseLong(claims.replaceAll(".*\"exp\":(\\d+).*", "$1")) * 1000 > System.currentTimeMillis();
    }
}
