package com.jalvadex.common.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvadex.common.mycord.MyCordActivity;
import com.jalvadex.common.together.qrcode.LargeQrCodeActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.FamilyRoutes;
import com.jalvadex.standin.StandIns;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private CloudState.Account ann;
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        ann = CloudState.addAccount("ann@camhub.example", "Secret123");
        DeviceRoutes.addDevice(ann, "ECAM000001", "Porch");
        driver = new AppDriver().start();
        driver.signIn("ann@camhub.example", "Secret123");
    }

    /** J34: the invite QR holds a cloud token with the fingerprint and alias, is shared as image and link, renewed hourly, shown large. */
    @Test
    public void myInviteQrIsSharedRenewedAndShownLarge() throws Exception {
        driver.click("iv_click_share");
        assertTrue(driver.top() instanceof MyCordActivity);
        assertTrue(driver.waitUntil(() -> driver.qrText("mycord_2") != null, 10000));
        JSONObject invite = new JSONObject(driver.qrText("mycord_2"));
        assertSame(ann, FamilyRoutes.invited(invite.getString("token")));
        assertEquals(ann.fingerprint, invite.getString("fingerprint"));
        assertEquals(ann.aliasId, invite.getString("aliasId"));

        driver.click("ll_click_share");
        Intent send = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://qrshare.example/share?token=" + invite.getString("token")
                + "&fingerprint=" + ann.fingerprint + "&aliasId=" + ann.aliasId));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        String token = invite.getString("token");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertTrue(driver.waitUntil(() -> !driver.qrText("mycord_2").contains(token), 10000));
        String renewed = driver.qrText("mycord_2");
        assertSame(ann, FamilyRoutes.invited(new JSONObject(renewed).getString("token")));

        driver.click("mycord_2");
        assertTrue(driver.top() instanceof LargeQrCodeActivity);
        assertEquals(renewed, driver.qrText("iv_large_qrCode"));
        driver.click("iv_large_qrCode");
        assertTrue(driver.top() instanceof MyCordActivity);
    }
}
