// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

import au.notzed.jjmpeg.exception.AVIOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An output (file or stream URL) with its streams. The muxer writes nothing real: the context
 * keeps the settings, checks the call order (header before frames, nothing after dispose) and
 * counts the packets and bytes handed to it. No RTSP server runs, so it reports no clients.
 */
public class AVFormatContext {
    private static boolean networkInitialized;

    private final String format;
    private final String url;
    private final List<AVStream> streams = new ArrayList<>();
    private boolean multicastEnabled;
    private String multicastIp;
    private int multicastTtl;
    private boolean secureStreaming;
    private String certificate;
    private String key;
    private boolean headerWritten;
    private boolean disposed;
    private long packetsWritten;
    private long bytesWritten;

    private AVFormatContext(String format, String url) {
        this.format = format;
        this.url = url;
    }

    public static synchronized void networkInit() {
        networkInitialized = true;
    }

    /** A context for the container format (may be null: guessed from the url) and the url. */
    public static AVFormatContext allocContext2(String format, String url) {
        if (format == null && url == null) {
            return null;
        }
        return new AVFormatContext(format, url);
    }

    public void setMulticast(boolean enabled, String ip, int ttl) {
        multicastEnabled = enabled;
        multicastIp = ip;
        multicastTtl = ttl;
    }

    public void setSecureStreaming(boolean enabled, String cert, String key) {
        secureStreaming = enabled;
        certificate = cert;
        this.key = key;
    }

    public synchronized AVStream newStream(AVCodec codec) {
        AVStream stream = new AVStream(streams.size(), codec);
        streams.add(stream);
        return stream;
    }

    /** @param options muxer options, may be null */
    public synchronized void writeHeader(Map<String, String> options) throws AVIOException {
        if (disposed) {
            throw new AVIOException("writeHeader on a disposed context");
        }
        headerWritten = true;
    }

    public synchronized int interleavedWriteFrame(AVPacket packet) throws AVIOException {
        if (disposed || !headerWritten) {
            throw new AVIOException("interleavedWriteFrame before writeHeader");
        }
        count(packet);
        return 0;
    }

    /** 0, or -1 when the header has not been written. */
    public synchronized int writeFrame(AVPacket packet) {
        if (disposed || !headerWritten) {
            return -1;
        }
        count(packet);
        return 0;
    }

    private void count(AVPacket packet) {
        packetsWritten++;
        bytesWritten += packet.getSize();
    }

    public String[] getRTSPClients(int channel) {
        return new String[0];
    }

    public int getRTSPFps(int channel) {
        return 0;
    }

    public int getRTSPBitRate(int channel) {
        return 0;
    }

    public synchronized void dispose() {
        disposed = true;
    }
}
