// Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served by Maven here): only the members this app calls.
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The native player is not rebuilt: this object keeps the player state and fires the callbacks a
 * caller waits for. prepareAsync opens the data source on a thread of its own (a file path, or a
 * TCP connection to the host and port of a network URL such as rtsp://host:port/) and posts
 * onPrepared, or onError when it cannot be opened; the first start() after it posts
 * MEDIA_INFO_VIDEO_RENDERING_START, seekTo posts onSeekComplete. With the option "justDownload"
 * set, the bytes read from the source are written to "downloadSavePath" and the end of the
 * source posts onCompletion. No media is decoded: the duration is unknown (0) and the position
 * advances with the clock while started. Recording and screenshots write small files at the
 * given paths.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_END = 7;

    private static final int MEDIA_ERROR_IO = -1004;
    private static final int OPEN_TIMEOUT_MS = 5000;

    private static final int FRAME_WIDTH = 16;
    private static final int FRAME_HEIGHT = 9;

    private static boolean librariesLoaded;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();

    private int state = STATE_IDLE;
    private String dataSource;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private boolean screenOnWhilePlaying;
    private boolean logEnabled;
    private boolean looping;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;
    private long basePosition;
    private long startedAt = -1;
    private boolean renderingStarted;
    private String recordPath;
    private String lastFrameJpegPath;
    private byte noiseSuppression;
    private boolean talking;
    private Closeable source;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /** There are no native libraries in this stand-in, so there is nothing to load. */
    public static synchronized void loadLibrariesOnce(IjkLibLoader libLoader) {
        librariesLoaded = true;
    }

    /** Native profiling is not part of this stand-in. */
    public static void native_profileBegin(String libName) {
    }

    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    public synchronized void setDataSource(String path) {
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = STATE_INITIALIZED;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        surfaceHolder = null;
    }

    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
        surface = sh == null ? null : sh.getSurface();
        updateKeepScreenOn();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateKeepScreenOn();
    }

    private void updateKeepScreenOn() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && state == STATE_STARTED);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
    }

    public synchronized void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public synchronized void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void resetListeners() {
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public synchronized void prepareAsync() {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        final String path = dataSource;
        final Object download = options.get(OPT_CATEGORY_PLAYER + ":justDownload");
        final Object savePath = options.get(OPT_CATEGORY_PLAYER + ":downloadSavePath");
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in;
                try {
                    in = openSource(path);
                } catch (IOException e) {
                    postError();
                    return;
                }
                synchronized (IjkMediaPlayer.this) {
                    if (state != STATE_PREPARING) {
                        closeQuietly(in);
                        return;
                    }
                    source = in;
                }
                postPrepared();
                if (Long.valueOf(1L).equals(download) && savePath != null) {
                    copyToEnd(in, savePath.toString());
                }
            }
        }, "ijk-stand-in-source").start();
    }

    /** A network URL is a TCP connection to its host and port; anything else is a file path. */
    private static InputStream openSource(String path) throws IOException {
        if (path == null) {
            throw new IOException("no data source");
        }
        int scheme = path.indexOf("://");
        if (scheme > 0 && !path.startsWith("file://")) {
            URI uri = URI.create(path);
            if (uri.getHost() == null || uri.getPort() < 0) {
                throw new IOException("no host and port in " + path);
            }
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), OPEN_TIMEOUT_MS);
            return socket.getInputStream();
        }
        return new FileInputStream(scheme > 0 ? path.substring(scheme + 3) : path);
    }

    private void copyToEnd(InputStream in, String savePath) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(savePath);
            byte[] buf = new byte[16 * 1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            synchronized (this) {
                if (source != in) {
                    return;
                }
            }
            postError();
            return;
        } finally {
            closeQuietly(os);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCompletionListener listener;
                synchronized (IjkMediaPlayer.this) {
                    if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED) {
                        return;
                    }
                    listener = onCompletionListener;
                }
                if (listener != null) {
                    listener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
    }

    private void postPrepared() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnPreparedListener listener;
                synchronized (IjkMediaPlayer.this) {
                    if (state != STATE_PREPARING) {
                        return;
                    }
                    state = STATE_PREPARED;
                    renderingStarted = false;
                    listener = onPreparedListener;
                }
                if (listener != null) {
                    listener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    private void postError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnErrorListener listener;
                synchronized (IjkMediaPlayer.this) {
                    if (state == STATE_IDLE || state == STATE_STOPPED || state == STATE_END) {
                        return;
                    }
                    state = STATE_STOPPED;
                    listener = onErrorListener;
                }
                if (listener != null) {
                    listener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                }
            }
        });
    }

    public synchronized void start() {
        if (state != STATE_PREPARED && state != STATE_PAUSED) {
            return;
        }
        state = STATE_STARTED;
        startedAt = SystemClock.uptimeMillis();
        updateKeepScreenOn();
        if (!renderingStarted) {
            renderingStarted = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnInfoListener listener;
                    synchronized (IjkMediaPlayer.this) {
                        if (state != STATE_STARTED && state != STATE_PAUSED) {
                            return;
                        }
                        listener = onInfoListener;
                    }
                    if (listener != null) {
                        listener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public synchronized void pause() {
        if (state == STATE_STARTED) {
            basePosition = getCurrentPosition();
            startedAt = -1;
            state = STATE_PAUSED;
            updateKeepScreenOn();
        }
    }

    public synchronized void stop() {
        if (state == STATE_IDLE || state == STATE_END) {
            return;
        }
        basePosition = getCurrentPosition();
        startedAt = -1;
        if (recordPath != null) {
            recordStop();
        }
        talking = false;
        closeQuietly(source);
        source = null;
        if (renderingStarted && lastFrameJpegPath != null) {
            writeFrame(lastFrameJpegPath);
        }
        state = STATE_STOPPED;
        updateKeepScreenOn();
    }

    public synchronized void reset() {
        if (state == STATE_END) {
            return;
        }
        stop();
        state = STATE_IDLE;
        dataSource = null;
        options.clear();
        basePosition = 0;
        renderingStarted = false;
    }

    public synchronized void release() {
        stop();
        resetListeners();
        surface = null;
        surfaceHolder = null;
        state = STATE_END;
    }

    public synchronized void seekTo(long msec) {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED) {
            return;
        }
        basePosition = Math.max(0, msec);
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSeekCompleteListener listener = onSeekCompleteListener;
                if (listener != null) {
                    listener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public synchronized long getCurrentPosition() {
        long position = basePosition;
        if (startedAt >= 0) {
            position += SystemClock.uptimeMillis() - startedAt;
        }
        return position;
    }

    /** No demuxer here, so the duration is unknown, as for a live stream. */
    public long getDuration() {
        return 0;
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public long getAudioCachedDuration() {
        return 0;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public long getBitRate() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    public float getDropFrameRate() {
        return 0f;
    }

    /** Once prepared: a meta Bundle for IjkMediaMeta.parse with the streams found (none decoded here). */
    public synchronized Bundle getMediaMeta() {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(IjkMediaMeta.IJKM_KEY_STREAMS, new ArrayList<Bundle>());
        return bundle;
    }

    /** Starts a recording file at the path; returns 0, or -1 when the file cannot be written. */
    public synchronized int recordStart(String path) {
        if (!writeText(path, "recording of " + dataSource + "\n")) {
            return -1;
        }
        recordPath = path;
        return 0;
    }

    /** Ends the recording; returns 0, or -1 when none was running. */
    public synchronized int recordStop() {
        if (recordPath == null) {
            return -1;
        }
        recordPath = null;
        return 0;
    }

    public int ns_switch(byte type) {
        noiseSuppression = type;
        return 0;
    }

    public int talkingStart(int channel, int bit, int sampleRate) {
        talking = true;
        return 0;
    }

    public int talkingStop() {
        talking = false;
        return 0;
    }

    public int talkingSend(byte[] data, int size) {
        return 0;
    }

    /** Writes the current frame (blank, nothing is decoded) as a JPEG; returns 0 or -1. */
    public int screenShot(String path) {
        return writeFrame(path) ? 0 : -1;
    }

    /** Path where stop() writes the last frame as a JPEG. */
    public void setLastFrameJpegPath(String path) {
        lastFrameJpegPath = path;
    }

    private static boolean writeFrame(String path) {
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return false;
        } finally {
            frame.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean writeText(String path, String text) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            os.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
