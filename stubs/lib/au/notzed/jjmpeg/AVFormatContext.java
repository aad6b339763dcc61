// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

import au.notzed.jjmpeg.exception.AVIOException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An output (file or stream URL) with its streams. No container is built (ffmpeg is native): the
 * header opens the output, a file for a path and a TCP connection for a network URL (rtmp:// to
 * port 1935 unless the URL names one), and each packet's bytes are written to it as they come. The
 * context checks the call order (header before frames, nothing after dispose) and counts packets
 * and bytes. The RTSP server format opens nothing and reports no clients.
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
    private OutputStream output;
    private Socket socket;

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
        try {
            open();
        } catch (IOException | IllegalArgumentException e) {
            throw new AVIOException("cannot open " + url + ": " + e.getMessage());
        }
        headerWritten = true;
    }

    private void open() throws IOException {
        if (output != null || "rtsp".equals(format) || url == null) {
            return;
        }
        if (!url.contains("://") || url.startsWith("file:")) {
            output = new FileOutputStream(url.startsWith("file:") ? url.substring(5) : url);
            return;
        }
        URI uri = URI.create(url);
        int port = uri.getPort() > 0 ? uri.getPort() : "rtmp".equals(uri.getScheme()) ? 1935 : -1;
        socket = new Socket();
        socket.connect(new InetSocketAddress(uri.getHost(), port), 5000);
        output = socket.getOutputStream();
    }

    /** As writeFrame; a disposed context throws. */
    public synchronized int interleavedWriteFrame(AVPacket packet) throws AVIOException {
        if (disposed) {
            throw new AVIOException("interleavedWriteFrame on a disposed context");
        }
        if (!headerWritten) {
            return -1;
        }
        return count(packet);
    }

    /** 0, or -1 when the header has not been written (the output did not open), -5 (EIO) when writing fails. */
    public synchronized int writeFrame(AVPacket packet) {
        if (disposed || !headerWritten) {
            return -1;
        }
        return count(packet);
    }

    private int count(AVPacket packet) {
        if (output != null) {
            try {
                output.write(packet.bytes());
                output.flush();
            } catch (IOException e) {
                return -5;
            }
        }
        packetsWritten++;
        bytesWritten += packet.getSize();
        return 0;
    }

    /** Ends the output after its frames; the raw output this stand-in writes has no trailer. */
    public synchronized void writeTrailer() throws AVIOException {
        if (disposed || !headerWritten) {
            throw new AVIOException("writeTrailer without a written header");
        }
        if (output != null) {
            try {
                output.flush();
            } catch (IOException e) {
                throw new AVIOException("writeTrailer: " + e.getMessage());
            }
        }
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
        try {
            if (output != null) output.close();
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        output = null;
    }
}
