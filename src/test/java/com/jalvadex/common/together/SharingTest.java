/*
 * Covers family sharing from a signed-in account with one camera: showing and renewing its own
 * invite QR, adding a second account to the camera by scanning that account's invite, that account
 * then seeing the camera, and refusing codes that are not invites. QR content is read back through
 * the driver and checked against FamilyRoutes, which maps invite tokens to accounts. It is also
 * checked against the camera users and guests kept in DeviceRoutes. Scans go through the family
 * screen opened from the row's scanqr view.
 */
package com.jalvadex.common.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvadex.common.R;
import com.jalvadex.common.mycord.MyCordActivity;
import com.jalvadex.common.together.qrcode.LargeQrCodeActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.user.LoginActivity;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.FamilyRoutes;
import com.jalvadex.standin.StandIns;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));
        driver.waitFor(1100); // the app takes no second tap within a second of the list's arrival
    }

    /** The invite QR holds a cloud token with the fingerprint and alias, is shared as image and link, renewed hourly, shown large. */
    @Test
    public void myInviteQrIsSharedRenewedAndShownLarge() throws Exception {
        driver.click("iv_click_share");
        assertTrue(driver.top() instanceof MyCordActivity);
        // The dump goes into the failure message, so a timeout shows what the screen held.
        boolean shown = driver.waitUntil(() -> driver.qrText("mycord_2") != null, 10000);
        assertTrue(driver.dump(), shown);
        JSONObject invite = new JSONObject(driver.qrText("mycord_2"));
        // The token must map back to the same account object in the cloud routes.
        assertSame(ann, FamilyRoutes.invited(invite.getString("token")));
        assertEquals(ann.fingerprint, invite.getString("fingerprint"));
        assertEquals(ann.aliasId, invite.getString("aliasId"));

        driver.click("ll_click_share");
        // The last intent that left the app carries the send intent in EXTRA_INTENT.
        Intent send = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link text carries the same token, fingerprint and alias as the QR, and the stream
        // extra must be present.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://qrshare.example/share?token=" + invite.getString("token")
                + "&fingerprint=" + ann.fingerprint + "&aliasId=" + ann.aliasId));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        String token = invite.getString("token");
        // Advancing the main looper by 60 minutes makes the hourly renewal run. The new QR must
        // drop the old token, and its new token must still map to the same account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertTrue(driver.waitUntil(() -> driver.qrText("mycord_2") != null && !driver.qrText("mycord_2").contains(token), 10000));
        String renewed = driver.qrText("mycord_2");
        assertSame(ann, FamilyRoutes.invited(new JSONObject(renewed).getString("token")));

        driver.click("mycord_2");
        assertTrue(driver.top() instanceof LargeQrCodeActivity);
        // The large screen shows the same text as the renewed QR, and a tap on it returns to the
        // invite screen.
        assertEquals(renewed, driver.qrText("iv_large_qrCode"));
        driver.click("iv_large_qrCode");
        assertTrue(driver.top() instanceof MyCordActivity);

        // The profile tab's guest entry must open the same invite screen.
        driver.back().waitFor(1100).click("main_tab_convenience").click("ll_click_achess_guest"); // the profile's way in
        assertTrue(driver.top() instanceof MyCordActivity);
        assertTrue(driver.waitUntil(() -> driver.qrText("mycord_2") != null, 10000));
    }

    /** What Bob's phone shows as his invite QR: a token the cloud gave him, his fingerprint and alias. */
    private static String inviteOf(CloudState.Account account) throws Exception {
        // Uses the same JSON shape as the app's own invite QR: token, fingerprint and aliasId.
        return new JSONObject().put("token", FamilyRoutes.inviteToken(account)).put("fingerprint", account.fingerprint)
                .put("aliasId", account.aliasId).toString();
    }

    /** Bob has signed in on his own phone: the cloud keeps his client identity. */
    private static CloudState.Account bob() {
        CloudState.Account bob = CloudState.addAccount("bob@camhub.example", "Secret456");
        // The second account gets a fixed fingerprint, key and certificate; the camera user
        // created on add must carry this fingerprint.
        bob.fingerprint = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
        bob.key = "bob key".getBytes();
        bob.crt = "bob certificate".getBytes();
        return bob;
    }

    /** Bob is added by his invite QR (camera user, then the cloud), sees the camera, and is removed again. */
    @Test
    public void familyMemberIsAddedByInviteQrAndRemoved() throws Exception {
        CloudState.Account bob = bob();
        DeviceRoutes.Device porch = DeviceRoutes.find("ECAM000001");
        driver.tap("scanqr", "Porch");
        assertTrue(driver.top() instanceof Together_look);
        // The member count text starts at 0 before anyone is added.
        boolean listed = driver.waitUntil(() -> ((android.widget.TextView) driver.view("add_family_number")).getText().toString().startsWith("0 "), 5000);
        assertTrue(driver.dump(), listed);

        // Scanning the invite adds a camera user for the alias with the account's fingerprint and
        // permissions 13, and lists the account as a guest.
        driver.click("two_cord_linearlayout").scan(inviteOf(bob));
        assertTrue(driver.dump(), driver.top() instanceof Together_look);
        assertTrue(driver.waitUntil(() -> driver.inRow("together_look_remove", "bob") != null, 10000));
        assertEquals(bob.fingerprint, porch.camera.user(bob.aliasId).fingerprintHex);
        assertEquals(13, porch.camera.user(bob.aliasId).permissions);
        assertTrue(porch.guests.contains(bob));

        // Removal asks for confirmation; it drops the guest and the camera user but keeps the
        // owner's user.
        driver.tap("together_look_remove", "bob").click("tv_click_yes");
        assertTrue(driver.waitUntil(() -> driver.inRow("together_look_remove", "bob") == null, 10000));
        assertFalse(porch.guests.contains(bob));
        assertNull(porch.camera.user(bob.aliasId));
        assertNotNull(porch.camera.user(ann.aliasId));
    }

    /** A member who was added finds the camera in his own list. */
    @Test
    public void addedMemberSeesTheCameraInHisList() throws Exception {
        CloudState.Account bob = bob();
        driver.tap("scanqr", "Porch");
        driver.click("two_cord_linearlayout").scan(inviteOf(bob));
        assertTrue(driver.waitUntil(() -> driver.inRow("together_look_remove", "bob") != null, 10000));
        ann.disabled = true; // Ann's session ends, and Bob signs in on this phone
        driver.back().waitFor(1100);
        // If going back does not already land on the login screen, a pull-down refresh makes one
        // more request with the disabled account before signing in again.
        if (!(driver.top() instanceof LoginActivity)) {
            driver.pull("main_list_view", true);
        }
        driver.signIn("bob@camhub.example", "Secret456");
        assertTrue(driver.waitUntil(() -> driver.inRow("camera_name", "Porch") != null, 10000));
    }

    /** A scanned code that is not an invite (plain text, a link, a contact) is refused, and so is an invite the camera cannot take. */
    @Test
    public void codesThatAreNotInvitesAndInvitesTheCameraMissesAddNobody() throws Exception {
        String refused = RuntimeEnvironment.getApplication().getString(R.string.toast_device_family_fail);
        driver.tap("scanqr", "Porch");
        // The first code has a token but no fingerprint or alias, the second is an invite link,
        // and the third is a contact card; none may be taken as an invite.
        for (String code : new String[] {"{\"token\":\"abc\"}", "http://qrshare.example/share?token=abc", "MECARD:N:Bob;TEL:123;;"}) {
            // Resetting the toasts first makes latestToast show only this scan's result.
            ShadowToast.reset();
            driver.click("two_cord_linearlayout").scan(code);
            assertTrue(driver.top() instanceof Together_look);
            assertEquals(refused, driver.latestToast());
        }
        // With the camera offline, even a real invite is refused.
        DeviceRoutes.find("ECAM000001").camera.online = false;
        ShadowToast.reset();
        driver.click("two_cord_linearlayout").scan(inviteOf(bob()));
        assertTrue(driver.waitUntil(() -> refused.equals(driver.latestToast()), 5000));
        // Nothing changed: there are no guests, and the owner is still the camera's only user.
        assertTrue(DeviceRoutes.find("ECAM000001").guests.isEmpty());
        assertEquals(1, DeviceRoutes.find("ECAM000001").camera.users.size());
    }
}
