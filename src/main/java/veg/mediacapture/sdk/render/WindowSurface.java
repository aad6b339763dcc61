/*
 * Wraps one EGL surface, either a window surface over a Surface or an offscreen pbuffer, so
 * callers can make it current, draw, stamp frames and read pixels back. Every call goes through
 * the held EglCore, which owns the context. The Surface and the pbuffer size are kept so that
 * recreate can rebuild the same kind of surface on a new EglCore. Call makeCurrent before drawing
 * or getReadPixels, because GL acts on whatever surface is current.
 */
package veg.mediacapture.sdk.render;

import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** An EGL surface over a Surface (an encoder's input) or an offscreen pbuffer of a given size. */
public class WindowSurface {
    /**
     * Replaced by recreate, so each later call goes to the new core.
     */
    private EglCore mEglCore;
    /**
     * Set to null by releaseEglSurface.
     */
    private EGLSurface mEGLSurface;
    private Surface mSurface;
    /**
     * Only when true does release also release the caller's Surface.
     */
    private final boolean mReleaseSurface;
    /**
     * Stays -1 for a window surface, which tells getWidth and getHeight to ask EGL instead.
     */
    private final int mWidth;
    private final int mHeight;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        mEGLSurface = eglCore.createWindowSurface(surface);
        // The window's size can change, so it is queried from EGL each time rather than stored.
        mWidth = -1;
        mHeight = -1;
    }

    /**
     * Leaves mSurface null; recreate uses that to pick the pbuffer branch.
     */
    public WindowSurface(EglCore eglCore, int width, int height) {
        mEglCore = eglCore;
        mReleaseSurface = false;
        mWidth = width;
        mHeight = height;
        mEGLSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() { mEglCore.makeCurrent(mEGLSurface); }

    public void setPresentationTime(long nsecs) { mEglCore.setPresentationTime(mEGLSurface, nsecs); }

    /**
     * Always returns true, whatever the swap did.
     */
    public boolean swapBuffers() {
        mEglCore.swapBuffers(mEGLSurface);
        return true;
    }

    public int getWidth() { return mWidth >= 0 ? mWidth : mEglCore.querySurface(mEGLSurface, android.opengl.EGL14.EGL_WIDTH); }

    public int getHeight() { return mHeight >= 0 ? mHeight : mEglCore.querySurface(mEGLSurface, android.opengl.EGL14.EGL_HEIGHT); }

    /** The current frame as RGBA bytes, read back from the surface. */
    public ByteBuffer getReadPixels() {
        // The buffer holds 4 bytes per pixel, so 640x480 needs 1,228,800 bytes. Math.max stops a
        // negative product from making allocateDirect throw.
        ByteBuffer buf = ByteBuffer.allocateDirect(Math.max(0, getWidth() * getHeight() * 4)).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, getWidth(), getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        // glReadPixels does not move the position, so this leaves position at 0 for the reader.
        buf.rewind();
        return buf;
    }

    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = null;
    }

    public void release() {
        releaseEglSurface();
        // mSurface is null for a pbuffer, so that branch never releases anything.
        if (mSurface != null && mReleaseSurface) mSurface.release();
        mSurface = null;
    }

    /** Builds the EGL surface again on a new EglCore (after the shared context changed). */
    public void recreate(EglCore newEglCore) {
        mEglCore = newEglCore;
        // A non-null Surface means a window surface. Otherwise the stored pbuffer size is reused.
        mEGLSurface = mSurface != null ? newEglCore.createWindowSurface(mSurface)
                : newEglCore.createOffscreenSurface(mWidth, mHeight);
    }
}
