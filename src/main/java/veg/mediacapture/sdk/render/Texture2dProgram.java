/*
 * Builds and runs a GLES2 program that samples an external OES texture such as a camera frame. The
 * constructor picks a vertex and a fragment shader by program type, with custom sources replacing
 * the defaults only for the custom type, and links them. draw binds the texture, matrices and
 * vertex arrays, adds the 3x3 kernel uniforms for the filter type, and draws a triangle strip.
 * setKernel, setTexSize and setViewport store state that later draw calls use, and every GL call
 * needs the context current on the calling thread.
 */
package veg.mediacapture.sdk.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/** A GLES2 program drawing an external (camera) texture: plain, flipped, custom shaders, black and white, or a 3x3 filter. */
public class Texture2dProgram {
    public enum ProgramType { TEXTURE_EXT, TEXTURE_EXT_FLIP, TEXTURE_EXT_CUSTOM, TEXTURE_EXT_BW, TEXTURE_EXT_FILT }

    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
            + "void main() {\n    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
    /**
     * The flip variant mirrors the texture horizontally by replacing x with 1 - x before the
     * texture matrix applies; 0.25 becomes 0.75.
     */
    private static final String VERTEX_SHADER_FLIP = VERTEX_SHADER.replace(
            "(uTexMatrix * aTextureCoord).xy", "(uTexMatrix * vec4(1.0 - aTextureCoord.x, aTextureCoord.yzw)).xy");
    private static final String FRAGMENT_HEAD = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n";
    private static final String FRAGMENT_SHADER_EXT = FRAGMENT_HEAD
            + "void main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    private static final String FRAGMENT_SHADER_EXT_BW = FRAGMENT_HEAD
            + "void main() {\n    vec4 tc = texture2D(sTexture, vTextureCoord);\n"
            + "    float color = tc.r * 0.3 + tc.g * 0.59 + tc.b * 0.11;\n"
            + "    gl_FragColor = vec4(color, color, color, 1.0);\n}\n";
    private static final String FRAGMENT_SHADER_EXT_FILT = FRAGMENT_HEAD
            + "#define KERNEL_SIZE 9\nuniform float uKernel[KERNEL_SIZE];\nuniform vec2 uTexOffset[KERNEL_SIZE];\n"
            + "uniform float uColorAdjust;\nvoid main() {\n    vec4 sum = vec4(0.0);\n"
            + "    for (int i = 0; i < KERNEL_SIZE; i++) {\n"
            + "        sum += texture2D(sTexture, vTextureCoord + uTexOffset[i]) * uKernel[i];\n    }\n"
            + "    gl_FragColor = sum + uColorAdjust;\n}\n";

    private final ProgramType mProgramType;
    private final int mProgramHandle;
    private final float[] mKernel = new float[9];
    /**
     * Nine x,y offset pairs for the filter taps, all zero until setTexSize runs.
     */
    private float[] mTexOffset = new float[18];
    private float mColorAdjust;
    /**
     * Null until setViewport is called; draw then leaves the current viewport as it is.
     */
    private int[] mViewport;

    public Texture2dProgram(ProgramType programType, String customVertexShader, String customFragmentShader) {
        mProgramType = programType;
        String vs = programType == ProgramType.TEXTURE_EXT_FLIP ? VERTEX_SHADER_FLIP : VERTEX_SHADER;
        String fs = programType == ProgramType.TEXTURE_EXT_BW ? FRAGMENT_SHADER_EXT_BW
                : programType == ProgramType.TEXTURE_EXT_FILT ? FRAGMENT_SHADER_EXT_FILT : FRAGMENT_SHADER_EXT;
        if (programType == ProgramType.TEXTURE_EXT_CUSTOM) {
            // Null or empty custom sources keep the default shader; for other types the custom
            // arguments are ignored.
            if (customVertexShader != null && !customVertexShader.isEmpty()) vs = customVertexShader;
            if (customFragmentShader != null && !customFragmentShader.isEmpty()) fs = customFragmentShader;
        }
        mProgramHandle = createProgram(vs, fs);
        // Only the centre tap weighs 1, so the filter type shows the image unchanged until
        // setKernel is called.
        mKernel[4] = 1f;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int createProgram(String vs, String fs) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vs));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fs));
        GLES20.glLinkProgram(program);
        return program;
    }

    public ProgramType getProgramType() { return mProgramType; }

    public void release() { GLES20.glDeleteProgram(mProgramHandle); }

    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External textures are sampled with nearest filtering when shrunk, linear when enlarged,
        // and clamped at the edges.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public void setKernel(float[] values, float colorAdj) {
        // values must hold at least nine entries or the copy throws; further entries are ignored.
        System.arraycopy(values, 0, mKernel, 0, mKernel.length);
        mColorAdjust = colorAdj;
    }

    /** The texel offsets of the 3x3 filter for a texture of this size. */
    public void setTexSize(int width, int height) {
        float rw = 1.0f / width, rh = 1.0f / height;
        int i = 0;
        // Rows run from top (y = 1) to bottom and columns left to right, so kernel index 0 is the
        // top-left tap; for a 640x480 texture its offset is (-1/640, 1/480).
        for (int y = 1; y >= -1; y--)
            for (int x = -1; x <= 1; x++) {
                mTexOffset[i++] = x * rw;
                mTexOffset[i++] = y * rh;
            }
    }

    public void setViewport(int x, int y, int width, int height) {
        mViewport = new int[]{x, y, width, height};
    }

    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex,
                     FloatBuffer texBuffer, float[] texMatrix, int textureId) {
        GLES20.glUseProgram(mProgramHandle);
        if (mViewport != null) GLES20.glViewport(mViewport[0], mViewport[1], mViewport[2], mViewport[3]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Uniform and attribute locations are looked up by name on every draw.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix"), 1, false, texMatrix, 0);
        int pos = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GLES20.glEnableVertexAttribArray(pos);
        // The vertex stride is coordsPerVertex floats of four bytes; texture coordinates always
        // use two floats, an 8-byte stride.
        GLES20.glVertexAttribPointer(pos, coordsPerVertex, GLES20.GL_FLOAT, false, coordsPerVertex * 4, vertexBuffer);
        int tex = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        // Only the filter shader declares the kernel uniforms, so they are set for that type
        // alone.
        if (mProgramType == ProgramType.TEXTURE_EXT_FILT) {
            GLES20.glUniform1fv(GLES20.glGetUniformLocation(mProgramHandle, "uKernel"), 9, mKernel, 0);
            GLES20.glUniform2fv(GLES20.glGetUniformLocation(mProgramHandle, "uTexOffset"), 9, mTexOffset, 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramHandle, "uColorAdjust"), mColorAdjust);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        // The arrays are disabled and the program unbound afterwards so later GL code does not
        // inherit them.
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
        GLES20.glUseProgram(0);
    }
}
