/*
 * Records mono 16-bit PCM from the microphone and hands it to a receiver in fixed-size chunks from
 * a background thread. Use is two-stage: startAudioRecord sizes the buffer with
 * AudioRecord.getMinBufferSize and creates the recorder, then startCapture launches CaptureThread,
 * which starts recording and loops reading into one reused buffer. The thread and the outer object
 * share mAudioRecord, pcmBufSize, mCaptureFrameCount and the thread's mIsRun flag. Teardown runs
 * in reverse: stopAudioRecord first stops and joins the capture thread, and only then releases the
 * recorder.
 */
package com.cynetec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class QbAudioCapture {

    /**
     * Called on the capture thread once per full buffer; data is the same array for every call, so
     * the receiver must use or copy it before returning.
     */
    public interface IAudioReceivor {
        void onAudioCaptureData(byte[] data, int data_len);
    }

    /**
     * Only sampleRate reaches the AudioRecord; channel layout, encoding and source come from the
     * fixed fields declared at the end of the class.
     */
    public QbAudioCapture(IAudioReceivor audio_receivor, int channels, int sampleBits, int sampleRate) {
        audioReceivor = audio_receivor;
        mChanenls = channels;
        mSampleBits = sampleBits;
        mSampleRate = sampleRate;
    }

    protected void finalize() {
        stop();
    }

    public AudioRecord audioRecord() { return mAudioRecord; }
    /**
     * Counts complete buffers delivered since the last successful startAudioRecord, which resets
     * it to zero.
     */
    public long getCaptureFrameCount() { return mCaptureFrameCount;}

    public void stop() { stopAudioRecord();}

    /**
     * Returns false if a recorder already exists. On any failure the state is reset through
     * stopAudioRecord, so a later call can retry.
     */
    public boolean startAudioRecord() {
        if (mIsStartAudioRecord)
            return false;

        // getMinBufferSize returns zero or a negative error code for unsupported parameters. The
        // byte count it returns is also the size of every chunk passed to the receiver.
        pcmBufSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, audioFormat);

        if(pcmBufSize > 0)
        try {
            mAudioRecord = new AudioRecord(audioSource, mSampleRate, channelConfig, audioFormat, pcmBufSize);
            mCaptureStartTime = System.currentTimeMillis();
            mCaptureFrameCount = 0;
            mIsStartAudioRecord = true;
            return true;
        } catch (Exception e) {
            Log.i(LOG_TAG, "samplerate=" + mSampleRate + " channel=" + channelConfig + " bufsize=" + pcmBufSize);
            e.printStackTrace();
        }

        // Reached when the buffer size is not positive or the constructor throws; leaves
        // mAudioRecord null and the started flag false.
        stopAudioRecord();
        return false;
    }

    public void stopAudioRecord() {
        // Capture must end first, because the thread is still reading from mAudioRecord and would
        // otherwise use a released recorder.
        stopCapture();
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        mIsStartAudioRecord = false;
    }

    public boolean isStartAudioRecord() { return mIsStartAudioRecord; }

    /**
     * Requires a successful startAudioRecord; returns false if a capture thread is already
     * running.
     */
    public boolean startCapture() {
        if (mIsStartCapture || !mIsStartAudioRecord)
            return false;
        mThread = new CaptureThread();
        // The flag is set before start() so the loop's first check sees true.
        mThread.mIsRun = true;
        mThread.start();
        mIsStartCapture = true;
        return true;
    }

    public void stopCapture() {
        if (mThread != null) {
            // Clearing the flag ends the loop at its next check; stopThread then interrupts and
            // joins, so this call blocks until run() returns.
            mThread.mIsRun = false;
            mAudioRecord.stop();
            QbFun.stopThread(mThread);
            mThread = null;
        }
        mIsStartCapture = false;
    }

    public boolean isStartCapture() { return mIsStartCapture;}


    class CaptureThread extends Thread {

        public void run() {
            try {
                final int READ_TIMEOUT = 20;
                int minSize = pcmBufSize;
                byte[] buf = new byte[minSize];
                int len;
                int readLen = 0;
                // Recording starts on this thread, not in startCapture.
                mAudioRecord.startRecording();
                while (mIsRun) {
                    // Reads into the unfilled tail of buf, so short reads add up. With pcmBufSize
                    // 1280, reads of 640 and 640 yield one callback of 1280 bytes.
                    len = mAudioRecord.read(buf, readLen, minSize - readLen);


                    Log.i(LOG_TAG, "len=" + len + " readlen=" + (minSize - readLen));

                    // A negative result is an AudioRecord error code; the loop ends and the
                    // recorder is stopped.
                    if (len < 0)
                        break;

                    if (len > 0) {
                        readLen += len;
                        // hand over the data only once the whole buffer is filled
                        if (readLen == minSize) {
                            // Reset before the callback; the next read overwrites buf from offset
                            // zero.
                            readLen = 0;
                            ++mCaptureFrameCount;
                            if (audioReceivor != null)
                                audioReceivor.onAudioCaptureData(buf, minSize);
                        }
                    } else {
                        // A zero-length read waits 20 ms before retrying instead of spinning.
                        QbFun.sleep(READ_TIMEOUT);
                    }
                }
                mAudioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Written by startCapture and stopCapture on the caller's thread and read by run() on this
         * one.
         */
        boolean mIsRun;
    }

    private static final String LOG_TAG = "QbAudioCapture";

    private IAudioReceivor audioReceivor = null;

    private CaptureThread mThread;

    private int mSampleRate = 16000;
    private int mSampleBits = 16;
    private int mChanenls = 1;

    private AudioRecord mAudioRecord;
    private int pcmBufSize;

    /**
     * Fixed mono 16-bit microphone input; these must agree with the buffer size computed in
     * startAudioRecord.
     */
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int audioSource = MediaRecorder.AudioSource.MIC;

    private boolean mIsStartAudioRecord;
    private boolean mIsStartCapture;

    private long mCaptureStartTime;
    private long mCaptureFrameCount;
}
