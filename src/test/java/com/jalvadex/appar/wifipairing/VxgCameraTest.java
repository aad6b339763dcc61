package com.jalvadex.appar.wifipairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;

import veg.mediacapture.sdk.MediaCapture;
import veg.mediacapture.sdk.streaming.Session;

@RunWith(RobolectricTestRunner.class)
public class VxgCameraTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        CloudState.addAccount("ann@camhub.example", "Secret123");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
    }

    /** The camera the capture view's session opened (the phone's camera is Robolectric's). */
    static Camera camera(MediaCapture capture) {
        Session session = ReflectionHelpers.getField(capture, "session");
        return ReflectionHelpers.getField(session.getVideoTrack(), "mCamera");
    }

    /** Opens the portable-camera screen as its tile on the add-camera screen does. */
    private VxgCameraActivity openPortableCamera() {
        driver.top().startActivity(new Intent(driver.top(), VxgCameraActivity.class).putExtra("jumpType", 3));
        return (VxgCameraActivity) driver.waitForActivity(VxgCameraActivity.class, 5000);
    }

    /** J74: the portable-camera screen opens the capture view on the camera, starts its preview and follows the screen's lifecycle. */
    @Test
    public void portableCameraScreenOpensThePreviewAndFollowsTheLifecycle() {
        VxgCameraActivity screen = openPortableCamera();
        MediaCapture capture = screen.capturer;
        assertEquals(MediaCapture.CaptureState.Opened, capture.getState());
        assertEquals("rtmp://srv", capture.getConfig().getUrl(0));
        driver.waitFor(300);
        // the GL thread reports the preview surface once the view has its size
        CameraSurfaceRenderer.sCSRenderer.onSurfaceCreated(null, null);
        assertTrue(driver.waitUntil(() -> camera(capture) != null, 3000));
        Camera camera = camera(capture);
        assertTrue(shadowOf(camera).isPreviewing());

        driver.top().startActivity(new Intent(screen, com.jalvadex.portablecamera.MainActivity.class));
        driver.follow();
        assertTrue("the preview stops when the screen is left", shadowOf(camera).isReleased());
        assertTrue("and the screen closes", screen.isDestroyed());
        assertEquals(MediaCapture.CaptureState.Closed, capture.getState());
    }
}
