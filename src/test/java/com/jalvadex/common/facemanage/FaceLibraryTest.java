/*
 * Robolectric tests of the face library. They add a face from the camera or the gallery through
 * crop, naming, upload and sync, then delete it. They also check that an empty name and a
 * twenty-first face are refused, and that the wait ends when the sign-in can't be renewed. setUp
 * signs the one account in with one camera before each test. openLibrary then opens the library
 * through the convenience tab and waits for the add control to appear in the view dump. Uploaded
 * faces are read back from FamilyRoutes, and shows checks whether a string resource appears in the
 * dump.
 */
package com.jalvadex.common.facemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.jalvadex.common.R;
import com.jalvadex.common.facemanage.photo.PhotoCropActivity;
import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.FamilyRoutes;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FaceLibraryTest {

    /**
     * The Robolectric application, used here for string resources, the external files directory
     * and the registered receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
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
        driver.waitFor(1100);
    }

    private void openLibrary() {
        driver.click("main_tab_convenience").click("ll_click_face_library");
        assertTrue(driver.top() instanceof FaceManagement);
        // The list has loaded once the dump shows the iv_click_yes control.
        assertTrue(driver.waitUntil(() -> driver.dump().contains("#iv_click_yes"), 10000));
    }

    private boolean shows(int string) {
        return driver.dump().contains(app.getString(string));
    }

    /** A camera photo is cropped (and turned), uploaded and named; it syncs, is shown large and deleted. */
    @Test
    public void faceFromTheCameraIsCroppedNamedSyncedAndDeleted() throws Exception {
        // A sync of 4000 ms keeps the new face syncing right after upload, and lets it read synced
        // after the 4000 ms wait below.
        FamilyRoutes.syncMillis = 4000;
        openLibrary();
        driver.click("iv_click_yes").click("tv_takephoto").allow();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, driver.outside.get(driver.outside.size() - 1).getAction());
        driver.picture(640, 480);
        assertTrue(driver.top() instanceof PhotoCropActivity);
        // The 640×480 camera picture reaches the crop view 480 wide, because the quarter turn
        // swaps width and height.
        assertEquals(480, ((BitmapDrawable) ((ImageView) driver.view("mCropImageView")).getDrawable()).getBitmap().getWidth()); // turned a quarter
        driver.click("tv_bnt").click("tv_ok");
        assertTrue(driver.top() instanceof FaceManagement);
        Bitmap uploaded = BitmapFactory.decodeFile(new File(app.getExternalFilesDir("head"), "headFamily.png").getPath());
        // The uploaded headFamily.png is 216×288, the same 3:4 shape as the turned 480×640 picture
        // (480/640 = 216/288 = 0.75).
        assertEquals(216, uploaded.getWidth());
        assertEquals(288, uploaded.getHeight());

        assertTrue(driver.waitUntil(() -> driver.dump().contains("#edit_text"), 10000));
        driver.text("edit_text", "Grandma").click("btn_dialog_right");
        assertTrue(driver.waitUntil(() -> driver.inRow("nick_name_manager", "Grandma") != null, 10000));
        assertTrue(shows(R.string.key_account_face_syncing));
        FamilyRoutes.Face face = FamilyRoutes.faces(ann).get(0);
        assertEquals("Grandma", face.nickname);
        Bitmap stored = BitmapFactory.decodeStream(new URL(face.avatar).openStream());
        // The centre pixel of the 216×288 avatar is at (108, 144).
        int middle = stored.getPixel(108, 144);
        assertTrue(Color.red(middle) > 0xE0 && Color.blue(middle) < 0x40); // the photo's orange middle, not black
        driver.tap("text_delte", "Grandma"); // a face that is still syncing is kept
        // The ternary yields null only when the dump holds no tv_click_yes, so this passes only if
        // no delete confirmation opened.
        assertNull(driver.dump().contains("#tv_click_yes") ? "" : null);

        // Leaving the library after the sync time and opening it again reloads the list, which
        // should now read synced.
        driver.waitFor(4000).back();
        openLibrary();
        assertTrue(driver.waitUntil(() -> shows(R.string.key_account_face_synced), 10000));
        driver.tap("user_icon", "Grandma");
        // Tapping the face's icon opens a further window showing it large.
        assertTrue(driver.windows().size() > 1);
        driver.back();

        // Now that the face has synced, delete asks for confirmation and removes it from both the
        // list and the cloud.
        driver.tap("text_delte", "Grandma").click("tv_click_yes");
        assertTrue(driver.waitUntil(() -> driver.inRow("nick_name_manager", "Grandma") == null, 10000));
        assertTrue(FamilyRoutes.faces(ann).isEmpty());
    }

    /** A sign-in that cannot be renewed before the upload ends the wait with its reason; nothing is uploaded. */
    @Test
    public void faceWaitEndsWhenTheSignInCannotBeRenewed() throws Exception {
        CloudState.tokenSeconds = 120; // within the five minutes in which the face library renews it first
        // Signs out and back in, so the new token gets the short 120 s life set above.
        driver.click("main_tab_convenience").click("tv_click_log_out").click("tv_click_yes");
        driver.signIn("ann@camhub.example", "Secret123").waitFor(1100);
        openLibrary();
        driver.click("iv_click_yes").click("tv_choose").allow();
        driver.picture(300, 400);
        // Deleting the account after the pick makes the renewal before the upload fail.
        ann.deleted = true;
        driver.click("tv_ok");
        assertTrue(driver.waitUntil(() -> driver.latestToast() != null, 10000));
        // Only one window is left and there is no name box: the wait ended without moving on to
        // naming, and no face was stored.
        assertEquals(1, driver.windows().size());
        assertFalse(driver.dump().contains("#edit_text"));
        assertTrue(FamilyRoutes.faces(ann).isEmpty());
    }

    /** A gallery picture goes through the same crop; an empty name is refused, and a library of 20 takes no more; a left library lets go. */
    @Test
    public void galleryFaceNeedsANameAndTheLibraryHoldsTwenty() throws Exception {
        // Nineteen faces leave room for exactly one more under the limit of twenty.
        for (int i = 1; i <= 19; i++) {
            FamilyRoutes.addFace(ann, "Face " + i, new byte[] {(byte) i});
        }
        openLibrary();
        driver.click("iv_click_yes").click("tv_choose").allow();
        assertEquals(Intent.ACTION_PICK, driver.outside.get(driver.outside.size() - 1).getAction());
        driver.picture(300, 400);
        driver.click("tv_ok");
        assertTrue(driver.waitUntil(() -> driver.dump().contains("#edit_text"), 10000));
        // A name of only spaces counts as empty: the add is refused with a toast, and the library
        // keeps 19 faces.
        driver.text("edit_text", "   ").click("btn_dialog_right");
        assertEquals(app.getString(R.string.toast_addface_name), driver.latestToast());
        assertEquals(19, FamilyRoutes.faces(ann).size());

        // The twentieth face is added on the cloud side, so the library has to be reopened to see
        // it.
        FamilyRoutes.addFace(ann, "Face 20", new byte[] {20});
        driver.back();
        openLibrary();
        assertTrue(driver.waitUntil(() -> driver.dump().contains("20  "), 10000));
        // the library left before keeps no receiver
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getBroadcastReceiver().getClass().getName().startsWith(FaceManagement.class.getName())).count());
        driver.click("iv_click_yes");
        assertEquals(app.getString(R.string.toast_addface_most), driver.latestToast());
        // At twenty faces, the add control gives the limit toast and offers no photo choice.
        assertFalse(driver.dump().contains("#tv_takephoto"));
    }
}
