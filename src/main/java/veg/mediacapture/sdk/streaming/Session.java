/*
 * Holds one capture's optional video and audio tracks and its two MP4 muxers, as built by
 * SessionBuilder. setDestination, start, stop and flush each pass the call on to whichever tracks
 * exist and skip a missing one. start prepares every track under a name held in a static field,
 * which all sessions share.
 */
package veg.mediacapture.sdk.streaming;

import java.io.IOException;
import java.net.InetAddress;

import veg.mediacapture.sdk.streaming.audio.AudioStream;
import veg.mediacapture.sdk.streaming.mp4.MP4Muxj;
import veg.mediacapture.sdk.streaming.video.VideoStream;

/** The camera's video track and the microphone's audio track of one capture, with their MP4 muxers. */
public class Session {
    /**
     * Static, so SetSessionName affects every session started afterwards.
     */
    private static String sSessionName = "";
    private static int sClipin = 0;

    private final VideoStream mVideoStream;
    private final AudioStream mAudioStream;
    private final MP4Muxj mMuxHRV;
    private final MP4Muxj mMuxLRV;
    private InetAddress mDestination;

    /**
     * Package-private, so sessions come from SessionBuilder.build. Either track may be null.
     */
    Session(VideoStream video, AudioStream audio, MP4Muxj hrv, MP4Muxj lrv) {
        mVideoStream = video;
        mAudioStream = audio;
        mMuxHRV = hrv;
        mMuxLRV = lrv;
    }

    public static void SetSessionName(String name) { sSessionName = name; }

    public static void SetClipin(int clipin) { sClipin = clipin; }

    public static int GetClipin() { return sClipin; }

    public VideoStream getVideoTrack() { return mVideoStream; }

    /**
     * The address is kept here and also pushed to each track, because a track copies it into its
     * packetizer at prepare time.
     */
    public void setDestination(InetAddress dest) {
        mDestination = dest;
        if (mVideoStream != null) mVideoStream.setDestinationAddress(dest);
        if (mAudioStream != null) mAudioStream.setDestinationAddress(dest);
    }

    public InetAddress getDestination() { return mDestination; }

    /** 1: the main (HRV) muxer, 2: the secondary (LRV) one. */
    public MP4Muxj GetMP4Mux(int type) {
        // Any type other than the two constants returns null.
        return type == MP4Muxj.MP4MUX_TYPE_HRV ? mMuxHRV : type == MP4Muxj.MP4MUX_TYPE_LRV ? mMuxLRV : null;
    }

    /**
     * Video is prepared first. If it throws, audio is never prepared.
     */
    public void start() throws IOException {
        if (mVideoStream != null) mVideoStream.prepare(sSessionName);
        if (mAudioStream != null) mAudioStream.prepare(sSessionName);
    }

    public void stop() {
        if (mVideoStream != null) mVideoStream.stop();
        if (mAudioStream != null) mAudioStream.stop();
    }

    /** Releases both tracks; the session is not used afterwards. */
    public void flush() {
        // Each track's release() stops it first and then frees its recorder.
        if (mVideoStream != null) mVideoStream.release();
        if (mAudioStream != null) mAudioStream.release();
    }
}
