/*
 * Draws one quad covering the whole viewport with the texture program it holds, using fixed vertex
 * and texture coordinates and an identity model-view-projection matrix, so only the texture matrix
 * passed to drawFrame shapes the sampled image.
 */
package veg.mediacapture.sdk.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** A rectangle covering the whole viewport, drawn with a texture program. */
public class FullFrameRect {
    /**
     * Four corners in triangle-strip order, two coordinates each; TEX_COORDS matches them corner
     * by corner.
     */
    private static final float[] COORDS = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static final FloatBuffer VERTEX_BUF = floats(COORDS);
    private static final FloatBuffer TEX_BUF = floats(TEX_COORDS);

    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    private static FloatBuffer floats(float[] values) {
        // Four bytes per float, in native order and in direct memory, for the GL vertex-array
        // calls.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    /** @param doEglCleanup whether the program is deleted too (only with its context current) */
    public void release(boolean doEglCleanup) {
        if (mProgram != null && doEglCleanup) mProgram.release();
        mProgram = null;
    }

    public Texture2dProgram getProgram() { return mProgram; }

    public void changeProgram(Texture2dProgram program) {
        // The old program is deleted first, so its GL context has to be current.
        mProgram.release();
        mProgram = program;
    }

    public int createTextureObject() { return mProgram.createTextureObject(); }

    public void drawFrame(int textureId, float[] texMatrix) {
        mProgram.draw(IDENTITY, VERTEX_BUF, 4, 2, TEX_BUF, texMatrix, textureId);
    }
}
