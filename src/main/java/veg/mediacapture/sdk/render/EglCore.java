/*
 * Opens the default EGL display, picks an RGBA8888 config that supports OpenGL ES 2 and optionally
 * recording, and creates one ES 2 context, shared with the given context or with none when null.
 * The package-level helpers create, bind, swap, time-stamp, query and destroy surfaces on that
 * display and config; release() unbinds and tears everything down.
 */
package veg.mediacapture.sdk.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/** An EGL display and GLES2 context, shared with the given context, for drawing into encoder surfaces. */
public class EglCore {
    /** Flag: the config must be usable for a MediaCodec input surface. */
    public static final int FLAG_RECORDABLE = 1;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    EGLConfig mConfig;

    public EglCore(EGLContext sharedContext, int flags) {
        if (sharedContext == null) sharedContext = EGL14.EGL_NO_CONTEXT;
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mDisplay, version, 0, version, 1);
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // Only the first matching config is requested and used.
        EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, num, 0);
        mConfig = configs[0];
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    }

    EGLSurface createWindowSurface(Object surface) {
        return EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    EGLSurface createOffscreenSurface(int width, int height) {
        return EGL14.eglCreatePbufferSurface(mDisplay, mConfig,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    }

    void makeCurrent(EGLSurface surface) {
        // The same surface is bound for drawing and for reading, on the calling thread.
        EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext);
    }

    void swapBuffers(EGLSurface surface) {
        EGL14.eglSwapBuffers(mDisplay, surface);
    }

    void setPresentationTime(EGLSurface surface, long nsecs) {
        // Sets the timestamp, in nanoseconds, attached to the next frame swapped into this
        // surface.
        EGLExt.eglPresentationTimeANDROID(mDisplay, surface, nsecs);
    }

    int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(mDisplay, surface, what, value, 0);
        return value[0];
    }

    void releaseSurface(EGLSurface surface) {
        if (surface != null) EGL14.eglDestroySurface(mDisplay, surface);
    }

    public void release() {
        // The guard and the reset fields make a second release() a no-op; the context is unbound
        // before it is destroyed.
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
    }
}
