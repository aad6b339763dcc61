// Stand-in for libVLC (org.videolan.libvlc, not served by Maven here): only the members this app calls.
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * No decoder is rebuilt here: the player keeps its media, play state and video window size,
 * and attachViews puts a video surface (SurfaceView, or TextureView when asked) into the layout,
 * which detachViews removes again.
 */
public class MediaPlayer {
    private final ILibVLC libVLC;
    private final Vout vout = new Vout();
    private Media media;
    private VLCVideoLayout videoLayout;
    private View videoView;
    private boolean playing;
    private boolean released;

    public MediaPlayer(ILibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm, boolean subtitles, boolean textureView) {
        detachViews();
        videoLayout = surfaceFrame;
        videoView = textureView ? new TextureView(surfaceFrame.getContext()) : new SurfaceView(surfaceFrame.getContext());
        surfaceFrame.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void detachViews() {
        if (videoLayout != null) {
            videoLayout.removeView(videoView);
        }
        videoLayout = null;
        videoView = null;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        if (media != null && !released) {
            playing = true;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public Media getMedia() {
        return media;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        stop();
        detachViews();
        // Dropped without release; libVLC's release also releases the player's media.
        media = null;
        released = true;
    }

    private static final class Vout implements IVLCVout {
        private int width;
        private int height;

        @Override
        public void setWindowSize(int width, int height) {
            // Only kept here; libVLC hands the size to the video output.
            this.width = width;
            this.height = height;
        }
    }
}
