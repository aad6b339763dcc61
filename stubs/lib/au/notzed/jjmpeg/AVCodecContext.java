// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

import java.nio.ByteBuffer;

/** Encoding parameters of a stream; the values set are kept. */
public class AVCodecContext {
    private int width;
    private int height;
    private int bitRate;
    private int codecType;
    private int codecId;
    private int lowres;
    private int sampleRate;
    private int channels;
    private SampleFormat sampleFmt;
    private int frameSize;
    private ByteBuffer extradata;
    private boolean open = true;
    private boolean disposed;

    AVCodecContext(int codecId) {
        this.codecId = codecId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public void setCodecID(int codecId) {
        this.codecId = codecId;
    }

    public void setLowres(int lowres) {
        this.lowres = lowres;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleFmt(SampleFormat sampleFmt) {
        this.sampleFmt = sampleFmt;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    /** Keeps a copy of the buffer's remaining bytes. */
    public void setExtradata(ByteBuffer data) {
        ByteBuffer source = data.duplicate();
        extradata = ByteBuffer.allocate(source.remaining());
        extradata.put(source);
        extradata.flip();
    }

    /**
     * Only marks the context closed in this stub; the jjmpeg class closes the codec in FFmpeg's
     * native code.
     */
    public void close() {
        open = false;
    }

    public void dispose() {
        open = false;
        disposed = true;
    }
}
