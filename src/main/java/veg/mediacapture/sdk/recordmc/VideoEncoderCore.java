/*
 * Creates and starts an H.264 encoder whose input is a Surface, so frames arrive by drawing into
 * getInputSurface() rather than by queued buffers. drainEncoder pulls finished output, passes each
 * non-empty buffer to the internal callback with a reported width, then returns the buffer to the
 * codec; setBitrate changes the rate while running, and release stops and frees both codec and
 * surface.
 */
package veg.mediacapture.sdk.recordmc;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureConfig;

/**
 * An H.264 MediaCodec encoder fed through its input Surface. drainEncoder hands every encoded
 * buffer to OnMediaCodecFrame(0, width, ...), where the secondary encoder reports its width + 1.
 */
public class VideoEncoderCore {
    private static final String MIME_TYPE = "video/avc";
    private static final int TIMEOUT_USEC = 10000;
    static MLog Log = new MLog("VideoEncoderCore", 2);

    private final InternalDataCallback mCallback;
    private final int mReportWidth;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mEncoder;
    private Surface mInputSurface;

    public VideoEncoderCore(Context context, MediaCaptureConfig config, InternalDataCallback callback, int width,
                            int height, int bitRate, int frameRate, int iFrameInterval, File outputFile,
                            boolean isSec) throws IOException {
        mCallback = callback;
        // A secondary encoder reports its configured secondary width plus one, so a 640-wide
        // secondary stream reports 641 and differs from a main stream of the same width.
        mReportWidth = isSec ? config.getSecVideoWidth() + 1 : width;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /** Sends all output the encoder has; at end of stream it first signals the end and drains to it. */
    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) mEncoder.signalEndOfInputStream();
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Without end of stream the first empty poll returns; with it, polling continues
                // until the end-of-stream flag arrives.
                if (!endOfStream) break;
                else continue;
            }
            // Negative codes other than try-again, such as a format change, are skipped and the
            // loop polls again.
            if (index < 0) continue; // format or buffers changed
            ByteBuffer encoded = mEncoder.getOutputBuffer(index);
            if (mBufferInfo.size != 0 && encoded != null) {
                encoded.position(mBufferInfo.offset);
                encoded.limit(mBufferInfo.offset + mBufferInfo.size);
                // The receiver has to be done with the buffer when this call returns, because it
                // goes back to the codec right after.
                mCallback.OnMediaCodecFrame(0, mReportWidth, encoded, mBufferInfo);
            }
            mEncoder.releaseOutputBuffer(index, false);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
        }
    }

    /** @param kbps the new bitrate in kbit/s, as the config and the bitrate control give it */
    public void setBitrate(int kbps) {
        Bundle params = new Bundle();
        // 2000 kbit/s becomes 2000000 bit/s for the codec.
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, kbps * 1000);
        mEncoder.setParameters(params);
    }

    public void release() {
        if (mEncoder != null) {
            try {
                // Stopping throws if the codec is not in a state that allows it; the warning is
                // logged and the codec is still released.
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.w("release: " + e);
            }
            mEncoder.release();
            // Fields are nulled so a second release() does nothing.
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
