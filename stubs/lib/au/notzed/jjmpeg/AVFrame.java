// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

/** A raw picture; keeps the encoder bitrate set on it. */
public class AVFrame {
    private int bitrateEnc;
    private boolean disposed;

    public void set_bitrate_enc(int bitrate) {
        bitrateEnc = bitrate;
    }

    public void dispose() {
        disposed = true;
    }
}
