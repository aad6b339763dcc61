package veg.mediacapture.sdk.streaming.mp4;

import java.nio.ByteBuffer;

/** One encoded audio frame: its bytes, pts and duration in milliseconds. */
public class AudioPacket {
    public ByteBuffer bb;
    public long pts;
    public long duration;

    /**
     * Fields stay null and 0 until the caller sets them.
     */
    public AudioPacket() {
    }
}
