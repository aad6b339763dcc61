/*
 * A SurfaceView that builds its own player and hands that player the view's SurfaceHolder once the
 * surface exists, then clears it when the surface goes away. Screens get the player through
 * mediaPlayer() and never handle the surface themselves.
 */
package com.cynetec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A surface that shows a player's picture: it owns a QbMediaPlayerProxy and hands it its
 * SurfaceHolder while the surface exists.
 */
public class QbVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Made with the view, so every QbVideoSurfaceView has its own player from construction on.
     */
    private final QbIMediaPlayer mMediaPlayer = new QbMediaPlayerProxy(new QbParameters(), 0);

    public QbVideoSurfaceView(Context context) {
        this(context, null);
    }

    public QbVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration the player never gets a display, because the surface callbacks
        // below would not fire.
        getHolder().addCallback(this);
    }

    public QbIMediaPlayer mediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the display so the player stops drawing to a surface that is being torn down.
        mMediaPlayer.setDisplay(null);
    }
}
