/*
 * Robolectric tests of e-mail and phone sign-up and password reset, each starting from
 * LoginActivity with CloudState emptied. Codes the cloud sends are read back with
 * CloudState.lastCode and typed into the verification screens. Results are checked on the
 * CloudState account and on ShadowECDeviceApi.sessionUser. Local form checks are compared right
 * after the click, while server replies are polled through toastIs.
 */
package com.jalvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.ShadowECDeviceApi;
import com.jalvadex.standin.StandIns;
import com.jalvadex.user.register.RegisterVerification;
import com.jalvadex.user.webactivity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The text comes from the cloud reply, not from app resources, so it is compared literally.
     */
    private static final String CODE_MISMATCH = "Invalid verification code provided, please try again.";

    private AppDriver driver;

    @Before
    public void startApp() {
        StandIns.start();
        CloudState.reset();
        driver = new AppDriver().start();
        // Each test begins on the login screen with no accounts but those it adds.
        driver.waitForActivity(LoginActivity.class, 10000);
    }

    /**
     * Looks the string up in the app's resources, so the checks follow the app's own wording.
     */
    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Polls up to 10 s until the newest toast equals the given text.
     */
    private boolean toastIs(String text) {
        return driver.waitUntil(() -> text.equals(driver.latestToast()), 10000);
    }

    /** Email sign-up with the strength meter and terms link; the mailed code confirms it and signs in. */
    @Test
    public void emailSignUpConfirmsCodeAndSignsIn() {
        // "abcd1234" has lower case and digits only, and the meter must show moderate.
        driver.click("tv_hint_bnt").text("emil_ed", "New@camhub.example").text("emil_password", "abcd1234");
        assertTrue(driver.view("tv_moderate").isShown());
        // Adding an upper-case letter and a symbol, "Abcd1234!" must show very strong.
        driver.text("emil_password", "Abcd1234!").text("emil_password_again", "Abcd1234!");
        assertTrue(driver.view("tv_very_strong").isShown());
        driver.click("agreement");
        // The terms link opens WebActivity with "terms.html" as its Url extra.
        assertEquals("terms.html", ((WebActivity) driver.top()).getIntent().getStringExtra("Url"));
        driver.back().click("emil_resister");

        assertTrue(driver.waitForActivity(RegisterVerification.class, 10000) instanceof RegisterVerification);
        // The code is looked up under the lower-case address although "New@" was typed; the
        // account is expected under the lower-case form.
        driver.text("binging_code", CloudState.lastCode("new@camhub.example")).click("completes_button");
        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
        CloudState.Account account = CloudState.find("new@camhub.example");
        assertTrue(account.confirmed);
        // The device API session belongs to the new account, showing sign-up ended signed in.
        assertEquals(account.aliasId, ShadowECDeviceApi.sessionUser());
    }

    /** Phone sign-up with the country code picked from the list; the SMS code confirms it. */
    @Test
    public void phoneSignUpWithCountryCode() {
        // tv_check_register switches the form to phone sign-up; country_code opens the country
        // list.
        driver.click("tv_hint_bnt").click("tv_check_register").click("country_code");
        driver.item("city_list", "United Kingdom");
        driver.text("emil_ed", "7700900456").text("emil_password", "Abcd1234").text("emil_password_again", "Abcd1234");
        driver.click("emil_resister");

        assertTrue(driver.waitForActivity(RegisterVerification.class, 10000) instanceof RegisterVerification);
        // Phone accounts are keyed by the area code and number joined: "+44" + "7700900456".
        driver.text("binging_code", CloudState.lastCode("+447700900456")).click("completes_button");
        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
        CloudState.Account account = CloudState.find("+447700900456");
        assertEquals("+44", account.mobileAreaCode);
        assertEquals(account.aliasId, ShadowECDeviceApi.sessionUser());
    }

    /** A mailed reset code sets the new password (a wrong code does not); only the new one signs in. */
    @Test
    public void forgottenPasswordIsReplaced() {
        CloudState.Account account = CloudState.addAccount("ann@camhub.example", "Secret123");
        // Typed with a capital A; the account was added in lower case, so the reset must match it
        // anyway.
        driver.click("forget_pass").text("forget_email_account", "Ann@camhub.example").click("tv_login_get_code");
        // The get-code button going disabled shows the code request was made.
        assertTrue(driver.waitUntil(() -> !driver.view("tv_login_get_code").isEnabled(), 10000));
        driver.text("forget_email_code", "12345").text("forget_email_password", "Fresh1234");
        driver.text("forget_email_password_again", "Fresh1234").click("forget_button");
        assertTrue(toastIs(CODE_MISMATCH));
        // The wrong code leaves the stored password as it was.
        assertEquals("Secret123", account.password);

        // Only the code is changed; the two new password fields keep "Fresh1234".
        driver.text("forget_email_code", CloudState.lastCode("ann@camhub.example")).click("forget_button");
        assertTrue(driver.waitForActivity(LoginActivity.class, 10000) instanceof LoginActivity);
        // Compared at once, since the success toast is expected by the time the login screen is
        // up.
        assertEquals(text(R.string.toast_pwdchange_success), driver.latestToast());
        driver.text("emil_edittext", "ann@camhub.example").text("password_emil", "Secret123").click("emil_login");
        assertTrue(toastIs(text(R.string.toast_login_wrong_namepwd)));
        driver.text("password_emil", "Fresh1234").click("emil_login");
        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
    }

    /** Empty fields, passwords that differ, an email or number already registered, a wrong code. */
    @Test
    public void signUpMistakesAreCaught() {
        CloudState.addAccount("ann@camhub.example", "Secret123");
        CloudState.addPhoneAccount("44", "7700900123", "Secret123");
        // With everything empty, the account check fires first; the next steps fill one field at a
        // time to reach the password check, then the match check, then the server.
        driver.click("tv_hint_bnt").click("emil_resister");
        assertEquals(text(R.string.toast_common_noaccount), driver.latestToast());
        driver.text("emil_ed", "ann@camhub.example").click("emil_resister");
        assertEquals(text(R.string.toast_common_nopwd), driver.latestToast());
        driver.text("emil_password", "Secret123").text("emil_password_again", "Secret124").click("emil_resister");
        assertEquals(text(R.string.toast_common_pwdnotmatch), driver.latestToast());
        driver.text("emil_password_again", "Secret123").click("emil_resister");
        // This message comes from the server, so it is polled rather than compared at once.
        assertTrue(toastIs("An account with the given email already exists."));

        driver.click("tv_check_register").click("country_code");
        // United Kingdom gives +44, matching the phone account added with area code "44" and
        // number 7700900123.
        driver.item("city_list", "United Kingdom");
        driver.text("emil_ed", "7700900123").click("emil_resister");
        assertTrue(toastIs(text(R.string.key_phone_tip)));
        // Still only the two seeded accounts: neither refused sign-up created one.
        assertEquals(2, CloudState.accounts.size());

        // Back to e-mail with a new address; the passwords typed earlier are still in their
        // fields.
        driver.click("tv_check_register").text("emil_ed", "bob@camhub.example").click("emil_resister");
        assertTrue(driver.waitForActivity(RegisterVerification.class, 10000) instanceof RegisterVerification);
        driver.text("binging_code", "12345").click("completes_button");
        assertTrue(toastIs(CODE_MISMATCH));
        // The account exists once the code was sent, but the wrong code leaves it unconfirmed.
        assertFalse(CloudState.find("bob@camhub.example").confirmed);
    }
}
