package veg.mediacapture.sdk.streaming.exceptions;

import java.io.IOException;

/** This device's MediaRecorder cannot write AAC in an ADTS stream. */
public class AACNotSupportedException extends IOException {
    /**
     * An IOException, so callers that handle IOException from build() or prepare() also handle
     * this.
     */
    public AACNotSupportedException() {
        super("AAC not supported by this device");
    }
}
