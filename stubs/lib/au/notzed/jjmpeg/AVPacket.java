// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

import java.nio.ByteBuffer;

/** One compressed frame handed to the muxer; the values set are kept. */
public class AVPacket {
    private int streamIndex;
    private ByteBuffer data;
    private int size;
    private long dts;
    private long pts;
    private int flags;
    private boolean disposed;

    public static AVPacket create() {
        return new AVPacket();
    }

    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    /** The first len bytes of the buffer are the packet (the buffer is referenced, not copied). */
    public void setData(ByteBuffer data, int len) {
        this.data = data;
        size = len;
    }

    public void setDTS(long dts) {
        this.dts = dts;
    }

    public void setPTS(long pts) {
        this.pts = pts;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    int getSize() {
        return size;
    }

    /** The packet's bytes, read without moving the caller's buffer. */
    byte[] bytes() {
        byte[] out = new byte[size];
        if (data != null) {
            ByteBuffer view = data.duplicate();
            view.position(0);
            view.get(out, 0, Math.min(size, view.remaining()));
        }
        return out;
    }

    public void dispose() {
        disposed = true;
        data = null;
    }
}
