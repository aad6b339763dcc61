// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

/** One stream of an output: its index, codec parameters and time base. */
public class AVStream {
    private final int index;
    private final AVCodecContext codec;
    private final AVRational timeBase = new AVRational();
    private boolean disposed;

    AVStream(int index, AVCodec codec) {
        this.index = index;
        this.codec = new AVCodecContext(codec == null ? 0 : codec.getId());
    }

    public AVCodecContext getCodec() {
        return codec;
    }

    public AVRational getTimeBase() {
        return timeBase;
    }

    public int getIndex() {
        return index;
    }

    public void dispose() {
        disposed = true;
    }
}
