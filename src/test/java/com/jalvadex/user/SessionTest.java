package com.jalvadex.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What keeps a signed-in session alive, and what ends it. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private AppDriver driver;

    @Before
    public void signIn() {
        StandIns.start();
        CloudState.reset();
        CloudState.addAccount("ann@camhub.example", "Secret123");
        CloudState.tokenSeconds = 6;
        driver = new AppDriver().start();
        driver.waitForActivity(LoginActivity.class, 10000);
        driver.text("emil_edittext", "ann@camhub.example").text("password_emil", "Secret123").click("emil_login");
        assertTrue(driver.waitForActivity(MainActivity.class, 15000) instanceof MainActivity);
    }

    private String token() {
        return (String) ADSharedPreferences.get(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** J8: back on the home screen with an expired token, the token service signs in again. */
    @Test
    public void tokenServiceRenewsAnExpiredToken() {
        String first = token();
        CloudState.tokenSeconds = 3600;
        assertTrue(driver.waitUntil(() -> CommonUtil.getIsTokenOver(0), 10000));
        driver.click("main_tab_convenience").click("ll_click_help_feeback");
        driver.waitForActivity(com.jalvadex.user.feedback.FeedBackActivity.class, 5000);
        driver.back();

        assertTrue(driver.waitUntil(() -> !first.equals(token()), 10000));
        assertFalse(CommonUtil.getIsTokenOver(5));
        assertNotEquals(first, token());
    }
}
