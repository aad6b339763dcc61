/*
 * Runs one media track through MediaRecorder and hands its output to an RTP packetizer. Subclasses
 * configure the recorder and then call prepare. prepare routes the recorder's output into the
 * write end of a pipe and gives the read end to the packetizer. The packetizer is also given the
 * destination, ports, config and callback, and is then started. stop undoes this in reverse so
 * that prepare can run again, and release frees the recorder for good.
 */
package veg.mediacapture.sdk.streaming;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.streaming.rtp.AbstractPacketizer;

/**
 * A stream fed by MediaRecorder (the path before API 21): prepare() lets the recorder write into a
 * pipe, and the packetizer reads the pipe and sends RTP to the destination.
 */
public abstract class MediaStream {
    protected Context mContext;
    protected MediaCaptureConfig mConfig;
    public InternalDataCallback media_callback;
    /**
     * Each stream owns one recorder for its whole life. stop resets it so it can be reused, and
     * only release ends it.
     */
    protected MediaRecorder mMediaRecorder = new MediaRecorder();
    protected AbstractPacketizer mPacketizer = null;
    /**
     * Subclasses also call setDestinationPorts and setDestinationAddress before prepare, because
     * prepare copies these values into the packetizer.
     */
    protected int mode = 0;
    protected boolean mModeDefaultWasUsed = false;
    protected boolean mStreaming = false;
    protected InetAddress mDestination;
    /**
     * These are the usual RTP/RTCP pair: RTP on the even port, RTCP on the next one.
     */
    protected int mRtpPort = 5004, mRtcpPort = 5005;
    /**
     * createPipe returns the read end at index 0 and the write end at index 1.
     */
    private ParcelFileDescriptor[] mPipe;

    public MediaStream(Context ctx) {
        mContext = ctx;
    }

    public void prepare(String sFile) throws IllegalStateException, IOException {
        mPipe = ParcelFileDescriptor.createPipe();
        // The recorder must have its output set before prepare(), so the pipe is made first.
        mMediaRecorder.setOutputFile(mPipe[1].getFileDescriptor());
        mMediaRecorder.prepare();
        mMediaRecorder.start();
        if (mPacketizer != null) {
            // AutoCloseInputStream closes the read end of the pipe when the packetizer closes the
            // stream.
            mPacketizer.is = new ParcelFileDescriptor.AutoCloseInputStream(mPipe[0]);
            mPacketizer.media_callback = media_callback;
            mPacketizer.mConfigMain = mConfig;
            mPacketizer.setDestination(mDestination, mRtpPort, mRtcpPort);
            mPacketizer.start(SystemClock.elapsedRealtime());
        }
        // Set even without a packetizer, so stop() will still stop and reset the recorder.
        mStreaming = true;
    }

    public void stop() {
        if (!mStreaming) return;
        try {
            // MediaRecorder.stop throws a RuntimeException when no data was recorded, and that
            // case is ignored here.
            mMediaRecorder.stop();
        } catch (RuntimeException ignored) {
        }
        // reset() returns the recorder to its initial state so a later prepare can configure it
        // again.
        mMediaRecorder.reset();
        if (mPacketizer != null) mPacketizer.stop();
        try {
            // Closing the write end lets the packetizer's reader see end of stream.
            if (mPipe != null) mPipe[1].close();
        } catch (IOException ignored) {
        }
        mPipe = null;
        mStreaming = false;
    }

    public void release() {
        // stop() is a no-op when not streaming, so release is safe to call at any point.
        stop();
        mMediaRecorder.release();
    }

    public boolean isStreaming() {
        return mStreaming;
    }

    public void setDestinationAddress(InetAddress dest) {
        mDestination = dest;
    }

    public void setDestinationPorts(int rtpPort, int rtcpPort) {
        mRtpPort = rtpPort;
        mRtcpPort = rtcpPort;
    }

    public int[] getDestinationPorts() {
        // Returns a new array each call, so changes to it do not reach the stream.
        return new int[]{mRtpPort, mRtcpPort};
    }

    public abstract String generateSessionDescription() throws IllegalStateException, IOException;
}
