/*
 * Records audio with MediaRecorder: the setters store source, format, encoder, sample rate and
 * bitrate. prepare applies them in the order the recorder requires and then passes control to
 * MediaStream.prepare, which attaches the pipe and starts the packetizer.
 */
package veg.mediacapture.sdk.streaming.audio;

import android.content.Context;

import veg.mediacapture.sdk.streaming.MediaStream;

/** An audio stream recorded by MediaRecorder; mConfig is the AudioSpecificConfig of the stream. */
public abstract class AudioStream extends MediaStream {
    /**
     * This field hides the inherited MediaCaptureConfig mConfig. Inside this class and its
     * subclasses, the name refers to this int.
     */
    protected int mConfig;
    protected int mAudioSource, mOutputFormat, mAudioEncoder, mSamplingRate, mBitrate;

    public AudioStream(Context ctx) {
        super(ctx);
    }

    public void setAudioSource(int source) { mAudioSource = source; }
    public void setOutputFormat(int format) { mOutputFormat = format; }
    public void setAudioEncoder(int encoder) { mAudioEncoder = encoder; }
    public void setAudioSamplingRate(int rate) { mSamplingRate = rate; }
    public void setAudioBitrate(int bitrate) { mBitrate = bitrate; }

    @Override
    public void prepare(String sFile) throws IllegalStateException, java.io.IOException {
        // Resets first so the recorder accepts configuration again after an earlier run.
        mMediaRecorder.reset();
        // MediaRecorder needs the audio source, then the output format, then the encoder; a
        // different order throws IllegalStateException.
        mMediaRecorder.setAudioSource(mAudioSource);
        mMediaRecorder.setOutputFormat(mOutputFormat);
        mMediaRecorder.setAudioEncoder(mAudioEncoder);
        // Audio is always recorded as mono.
        mMediaRecorder.setAudioChannels(1);
        mMediaRecorder.setAudioSamplingRate(mSamplingRate);
        mMediaRecorder.setAudioEncodingBitRate(mBitrate);
        super.prepare(sFile);
    }
}
