package veg.mediacapture.sdk.streaming.mp4;

import java.nio.ByteBuffer;

public class VideoFrame {
    /**
     * Flag values are distinct bits and can be combined in flags.
     */
    public static final int VIDEO_FRAME_FLAG_PROCESSED    =  1;
    public static final int VIDEO_FRAME_FLAG_END_OF_STREAM  =  2;
    public static final int VIDEO_FRAME_SPSPPS    =  4;

    public ByteBuffer framebuf; // instance of framebuffer
    public long pts; // frame timestamp
    public boolean is_key; // key-frame flag
    public int frame_size; // number of valid bytes in framebuf
    public int frame_num; // for debug only
    public int flags; // packet flags

    public int width; // force resolution 

    // empty constructor
    public VideoFrame() {
        this.framebuf = null;
        this.pts = 0;
        this.is_key = false;
        this.frame_size = 0;
        this.frame_num = 0;
        this.flags = 0;
        this.width = 0;
    }

    // copy constructor
    public VideoFrame(VideoFrame vf) {
        this.framebuf = vf.framebuf;
        this.pts = vf.pts;
        this.is_key = vf.is_key;
        this.frame_size = vf.frame_size;
        this.frame_num = vf.frame_num;
        this.flags = vf.flags;
        this.width = vf.width;
    }



}
