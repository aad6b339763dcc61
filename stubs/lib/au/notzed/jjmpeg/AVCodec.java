// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

/** An encoder, identified by its FFmpeg codec id (28 = H.264, 86018 = AAC). */
public class AVCodec {
    private final int id;
    private boolean disposed;

    private AVCodec(int id) {
        this.id = id;
    }

    public static AVCodec findEncoder(int id) {
        return new AVCodec(id);
    }

    int getId() {
        return id;
    }

    public void dispose() {
        disposed = true;
    }
}
