// Stand-in for the Android CTS media test helper (android.media.cts, not served by Maven here): only the members this app calls.
package android.media.cts;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A Surface a decoder can render into, backed by a SurfaceTexture of the given size.
 * awaitNewImage waits for the next frame to arrive. The GL renderer of the original is not
 * rebuilt, so drawImage has nothing to draw with.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 500;

    private final Object frameLock = new Object();
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean frameAvailable;

    public OutputSurface(int width, int height) {
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    /** true when a new frame arrived within the timeout, false otherwise. */
    public boolean awaitNewImage() {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    return false;
                }
                try {
                    frameLock.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            frameAvailable = false;
            return true;
        }
    }

    /** No GL renderer in this stand-in: the frame is not drawn anywhere. */
    public void drawImage() {
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
