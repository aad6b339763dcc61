package com.jalvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;
import com.jalvadex.user.profile.Binding.BindingPhoneActivity;
import com.jalvadex.user.profile.Binding.bindemail.BindingEmailActivity;
import com.jalvadex.user.profile.Binding.bindemail.BindingEmailCodeActivity;
import com.jalvadex.user.profile.setpassword.Password_setting_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile's account screens: password, email and phone binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private CloudState.Account ann;
    private CloudState.Account bob;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        // A phone-only account under country code 44; its number is the one the email test signs
        // in with and the one the phone test submits first.
        bob = CloudState.addPhoneAccount("44", "7700900123", "Secret123");
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** A wrong old password is refused; the right one changes it, signs out, and the new one signs in. */
    @Test
    public void passwordChangeChecksTheOldOneAndSignsOut() {
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        driver.click("main_tab_convenience").click("ll_click_change_password");
        assertTrue(driver.waitForActivity(Password_setting_activity.class, 5000) instanceof Password_setting_activity);
        driver.text("old_password", "Wrong1234").text("new_password", "NewSecret1").text("input_new_password", "NewSecret1").click("submit");
        // A refusal leaves nothing to wait for, so a fixed pause comes before checking the screen
        // and the stored password.
        driver.waitFor(3000);
        assertTrue(driver.top() instanceof Password_setting_activity);
        assertEquals("Secret123", ann.password);

        // Only the old password is retyped; the two new-password fields keep their values.
        driver.text("old_password", "Secret123").click("submit");
        assertTrue(driver.waitForActivity(LoginActivity.class, 10000) instanceof LoginActivity);
        assertEquals("NewSecret1", ann.password);
        driver.signIn("ann@camhub.example", "NewSecret1");
    }

    /** An email held by another account is refused; a free one is bound with the code it gets. */
    @Test
    public void emailIsBoundWithItsCode() {
        AppDriver driver = new AppDriver().start();
        driver.waitForActivity(LoginActivity.class, 10000);
        // Switches to phone sign-in and picks United Kingdom, so the number is read with country
        // code 44 and matches the account.
        driver.click("tv_check_login").click("ll_select_country").item("city_list", "United Kingdom");
        driver.text("emil_edittext", "7700900123").text("password_emil", "Secret123").click("emil_login");
        driver.waitForActivity(MainActivity.class, 15000);
        driver.click("main_tab_convenience").click("ll_click_email");
        assertTrue(driver.waitForActivity(BindingEmailActivity.class, 5000) instanceof BindingEmailActivity);
        // The address is ann's, so binding must fail; the toast matching that string resource is
        // how the refusal is checked.
        driver.text("et_email_address", "ann@camhub.example").click("band_button");
        assertTrue(driver.waitUntil(() -> driver.top().getString(R.string.key_account_mail_code_tip_send).equals(driver.latestToast()), 5000));

        // The address is typed as Bob@, yet the code and the bound address are both under the
        // lowercase bob@ form.
        driver.text("et_email_address", "Bob@camhub.example").click("band_button");
        assertTrue(driver.waitForActivity(BindingEmailCodeActivity.class, 5000) instanceof BindingEmailCodeActivity);
        assertTrue(driver.waitUntil(() -> CloudState.lastCode("bob@camhub.example") != null, 10000));
        driver.text("inputcode_editlinear", CloudState.lastCode("bob@camhub.example")).click("tv_click_submit");
        assertTrue(driver.waitForActivity(MainActivity.class, 10000) instanceof MainActivity);
        assertEquals("bob@camhub.example", bob.email);
        assertEquals("bob@camhub.example", text(driver, "tv_email"));
    }

    /** A phone number with its country code is bound with the SMS code; a wrong code is refused. */
    @Test
    public void phoneIsBoundWithItsCodeAndAWrongCodeIsRefused() {
        AppDriver driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
        driver.click("main_tab_convenience").click("ll_click_phone");
        assertTrue(driver.waitForActivity(BindingPhoneActivity.class, 5000) instanceof BindingPhoneActivity);
        driver.click("ll_select_country").item("city_list", "United Kingdom");
        assertEquals("+44", text(driver, "country_code"));
        driver.text("et_phone", "7700900123").click("band_button");
        assertTrue(driver.waitUntil(() -> driver.top().getString(R.string.key_account_phone_tip_send).equals(driver.latestToast()), 5000));

        // A number no account holds; the cloud keys its code by country code plus number, so +44
        // and 7700900555 give +447700900555.
        driver.text("et_phone", "7700900555").click("band_button");
        assertTrue(driver.waitUntil(() -> CloudState.lastCode("+447700900555") != null, 10000));
        String code = CloudState.lastCode("+447700900555");
        // The wrong code is picked to differ from the real one: 111111 if the real one is 000000,
        // otherwise 000000.
        driver.text("inputcode_editlinear", code.equals("000000") ? "111111" : "000000").click("tv_click_submit");
        driver.waitFor(2000);
        assertTrue(driver.top() instanceof BindingPhoneActivity);
        // ann starts with an empty phone, and a refused code must leave it that way.
        assertEquals("", ann.phone);

        driver.text("inputcode_editlinear", code).click("tv_click_submit");
        assertTrue(driver.waitForActivity(MainActivity.class, 10000) instanceof MainActivity);
        assertEquals("+447700900555", ann.phone);
        // The profile shows the bound number as the country code in brackets, followed by the
        // number.
        assertEquals("(+44) 7700900555", text(driver, "tv_phone"));
    }
}
