/*
 * Every callback returns void, so the caller gets nothing back. The set covers raw MediaCodec
 * output with its BufferInfo, packaged video frames and audio packets, duration updates, camera
 * death, camera surface readiness and size changes, and render state changes.
 */
package veg.mediacapture.sdk;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

/** How the encoders, renderers and packetizers hand their output back to MediaCapture. */
public interface InternalDataCallback {
    void OnMediaCodecFrame(int stream_type, int width, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

    void OnMediaFrameVideo(VideoFrame frame);

    void OnMediaFrameAudio(AudioPacket packet);

    void OnUpdateDuration(long duration, boolean is_sec);

    void OnCameraDied();

    void OnCameraSurfaceReady(SurfaceTexture surface);

    void OnCameraSurfaceChanged(SurfaceTexture surface, int width, int height);

    void OnRenderStateChanged(int newstate);
}
