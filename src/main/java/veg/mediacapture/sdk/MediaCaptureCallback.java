package veg.mediacapture.sdk;

import java.nio.ByteBuffer;

/** What the app hears from a capture: status codes (CaptureNotifyCodes) and transcoded frames. */
public interface MediaCaptureCallback {
    int OnCaptureStatus(int arg);

    int OnCaptureReceiveData(ByteBuffer buffer, int type, int size, long pts);
}
