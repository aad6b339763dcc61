/*
 * Shares one audio capture stream among many MediaCaptureCallback listeners through a process-wide
 * singleton. With an ordinary source, the first addAudioShare starts a thread that runs an
 * AudioRecord loop, stamps each read with a rising microsecond time and hands the same buffer to
 * every listener. With source 171 no thread is started, and pushAudioPacket fans out
 * caller-supplied buffers instead. setConfig must run before the first add, since run reads the
 * fields when the thread starts. The listener list is the lock shared by add, remove, delivery and
 * recorder release, and the finish flag raised by removing the last listener ends both the loop
 * and pushing.
 */
package veg.mediacapture.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.LinkedList;

class MediaCaptureAudioShare implements Runnable
{
    public static final int LOG_LEVEL = 2;
    MLog Log = new MLog(TAG, LOG_LEVEL);

    //============================================================================================
    private static final String TAG = "MediaCaptureAudioShare";


    /**
     * Recording settings copied by setConfig; run reads them once when its thread starts, so later
     * changes only affect a thread started afterwards.
     */
    public int audioSource;
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    public int bufferSize;

    //============================================================================================
    private static volatile MediaCaptureAudioShare sInstance = null;

    /**
     * Double-checked creation: the volatile field makes the fully built instance visible to
     * callers that skip the lock, and the inner check stops two racing callers from both creating
     * one.
     */
    public static final MediaCaptureAudioShare getInstance() {
        if (sInstance == null) {
            synchronized (MediaCaptureAudioShare.class) {
                if (sInstance == null)
                    sInstance = new MediaCaptureAudioShare();
            }
        }
        return sInstance;
    }

    //============================================================================================
	LinkedList<MediaCaptureCallback> mListeners = new LinkedList<MediaCaptureCallback>();
	/**
	 * The thread currently in charge of recording; run keeps looping only while it is this thread,
	 * so replacing it retires an older thread.
	 */
	volatile Thread mthread;
    /**
     * Raised when the last listener is removed and cleared when a thread is started again; it
     * stops the run loop and makes pushAudioPacket return -2.
     */
    boolean finish = false;

    //============================================================================================
    public void setConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.bufferSize = bufferSize;
    }

    //============================================================================================
	public int addAudioShare(MediaCaptureCallback cb)
	{
        // Returns the listener count after the add; a null cb adds nothing but can still start the
        // thread.
        synchronized (mListeners) {
            if (cb != null) {
                mListeners.add(cb);
            }
            // A thread is started on the first add, or again after removeAudioShare set finish
            // because the list emptied. An old thread still running stops at its next loop check,
            // since mthread then names the new one.
            if (mthread == null || finish) {
                finish = false;
                // source 171: audio is pushed from outside, no recording thread
                if (audioSource != 171) {
                    mthread = new Thread(this, "MediaCaptureAudioShare");
                    mthread.start();
                }
            }
            return mListeners.size();
        }
	}

    public int removeAudioShare(MediaCaptureCallback cb)
    {
        // Removing the last listener only raises finish; mthread stays set, so the next add sees
        // finish and starts a fresh thread.
        synchronized (mListeners) {
            if (cb != null) {
                mListeners.remove(cb);
            }
            if (mListeners.size() < 1) {
                finish = true;
            }
            return mListeners.size();
        }
	}

    /**
     * Delivers a caller-supplied buffer to every listener with channel count 1 and returns 0, even
     * with no listeners; returns -22 for a null buffer and -2 when the source is not 171 or
     * sharing has finished.
     */
    public int pushAudioPacket(ByteBuffer buf, int framecnt, long audio_pts) {
        int ret = 0;
        if (audioSource == 171 && !finish) {
            if (buf == null) {
                ret = -22;
            } else {
                if (mListeners != null && mListeners.size() > 0) {
                    synchronized (mListeners) {
                        for (MediaCaptureCallback callback : mListeners) {
                            // ch=1
                            callback.OnCaptureReceiveData(buf, 1, framecnt, audio_pts);
                        }
                    }
                }
            }
        } else {
            ret = -2;
        }
        return ret;
    }

    @Override
	public void run()
	{
        Log.e("=>MediaCaptureAudioShare");

        AudioRecord mAudioRecord = null;
        ByteBuffer bufferIn = null;
	    if (audioSource != 171) {
            // The encoding is fixed at 16-bit PCM whatever audioFormat holds; the direct input
            // buffer is bufferSize bytes and each read asks for its whole capacity.
            mAudioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            bufferIn = ByteBuffer.allocateDirect(bufferSize);
            mAudioRecord.startRecording();
        }
		long last_apts = 0;
        long last_elapsed_nano = 0;

        // Ends when finish is set or when addAudioShare has replaced mthread with a newer thread.
        while (!finish && mthread == Thread.currentThread()) {
            if (mAudioRecord != null) {
                int ret = mAudioRecord.read(bufferIn, bufferIn.capacity());
                if (ret == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.e("An error occured with the AudioRecord API ! ret=" + ret);
                } else if (ret < 0) {
                    Log.e("An error occured with the AudioRecord API ! ret=" + ret);
                } else {
                    // Both stamps are microseconds: nanoTime / 1000, and elapsedRealtime
                    // milliseconds times 1000. A stamp not above the last one is moved forward by
                    // the real-time gap, e.g. last 1,000,000 and now 1,000,000 with elapsed going
                    // 2,000,000 to 2,020,000 gives 1,020,000.
                    long apts = (System.nanoTime() / 1000);
                    long elapsed_nano = (SystemClock.elapsedRealtime() * 1000);
                    if (last_apts >= apts) {
                        apts = last_apts + (elapsed_nano - last_elapsed_nano);
                        Log.e("=MediaCaptureAudioShare audio last_apts=" + last_apts + " apts=" + apts);
                    }
                    last_apts = apts;
                    last_elapsed_nano = elapsed_nano;
                    // Every listener gets the same buffer, which the next read overwrites, with
                    // ret, the byte count read, as the count argument.
                    if (mListeners != null && mListeners.size() > 0) {
                        synchronized (mListeners) {
                            for (MediaCaptureCallback callback : mListeners) {
                                // ch=1
                                callback.OnCaptureReceiveData(bufferIn, 1, ret, apts);
                            }
                        }
                    }
                    // After a good read the loop goes straight back to read; only failed reads
                    // fall through to the 10 ms back-off.
                    continue;
                }
                try { Thread.sleep(10); } catch (InterruptedException e) { break; }
            } else {
                // Without a recorder the thread only idles in 100 ms steps until it is told to
                // stop.
                try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            }
        }

        // The recorder is stopped and released under the listener lock, so no add, remove or
        // listener delivery runs while it is torn down.
        synchronized(mListeners) {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
            }
        }

        Log.e("<=MediaCaptureAudioShare");
	}
}
