// Stand-in for a live-stream ingest server (RTMP, port 1935) that the capture screen publishes to.
package com.jalvadex.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Accepts publishers on the stand-in address, port 1935, and keeps what they send: the number of
 * connections and of bytes received. The muxer stand-in sends the packets' bytes without RTMP
 * framing, so no handshake is made.
 */
public final class StreamIngest {
    public static final AtomicInteger connections = new AtomicInteger();
    public static final AtomicLong bytesReceived = new AtomicLong();
    private static ServerSocket server;

    private StreamIngest() {
    }

    public static synchronized void start() throws IOException {
        connections.set(0);
        bytesReceived.set(0);
        if (server != null) {
            return;
        }
        server = new ServerSocket(1935, 10, InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket publisher = server.accept();
                    connections.incrementAndGet();
                    Thread reader = new Thread(() -> receive(publisher), "stream-ingest-publisher");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stream-ingest");
        accept.setDaemon(true);
        accept.start();
    }

    private static void receive(Socket publisher) {
        byte[] buf = new byte[8192];
        try (Socket s = publisher; InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                bytesReceived.addAndGet(n);
            }
        } catch (IOException ignored) {
            // the publisher went away
        }
    }
}
