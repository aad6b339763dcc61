// Stand-in for the phone's end of the camera client's tunnels (the native library listens on the
// tunnel's local port and carries the camera's RTSP service): a server on the setting standin.address
// (which the app's tunnel.host names) at each open tunnel's local port. The client names the stream
// in a first line ("DESCRIBE <url> RTSP/1.0", then a blank line); the camera answers "RTSP/1.0 200 OK"
// with the clip's Content-Length and sends the card file at that path at its own pace, or, for its
// live stream (path "live", or none), its picture as JPEG frames until the client goes, hearing
// what the client sends while its speaker is on (talk). A clip may be named without its ".mp4", and
// a pushed alert's clip by its UTC time ("/yyyy-MM-dd_HH-mm-ss", as the push names it).
// A missing file is "404 Not Found".
package com.jalvadex.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraTunnels {

    /** Open tunnels' listening sockets by tunnel name. */
    static final Map<String, ServerSocket> servers = new ConcurrentHashMap<>();
    /** How long a live stream waits between two frames. */
    static final long FRAME_MILLIS = 40;
    /** A recording is sent in CLIP_STEPS parts over CLIP_MILLIS, as a stream plays in time. */
    static final int CLIP_STEPS = 20;
    static final long CLIP_MILLIS = 4000;

    /** Listens on the tunnel's local port for the camera of this serial number. */
    static synchronized void open(String tunnelName, String sn, int localPort) {
        close(tunnelName);
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new java.net.InetSocketAddress(InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), localPort), 10);
            servers.put(tunnelName, server);
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        Thread serve = new Thread(() -> serve(client, sn), "tunnel " + tunnelName);
                        serve.setDaemon(true);
                        serve.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }, "tunnel " + tunnelName);
            accept.setDaemon(true);
            accept.start();
        } catch (IOException e) {
            System.out.println("[camera] tunnel " + tunnelName + " cannot listen on " + localPort + ": " + e);
        }
    }

    /** Closes every tunnel's server (an earlier test's phone is gone). */
    public static void closeAll() {
        servers.keySet().forEach(CameraTunnels::close);
    }

    static synchronized void close(String tunnelName) {
        ServerSocket server = servers.remove(tunnelName);
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void serve(Socket client, String sn) {
        try (Socket socket = client; OutputStream out = socket.getOutputStream()) {
            String path = requestedPath(socket);
            SimulatedCamera camera = SimulatedCamera.get(sn);
            if (camera == null) {
                return;
            }
            if (path.isEmpty() || path.equals("/") || path.equals("/live")) {
                out.write("RTSP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                hear(socket, camera);
                byte[] frame = DeviceRoutes.snapshot(sn);
                while (serverOf(socket) != null) {
                    out.write(frame);
                    out.flush();
                    Thread.sleep(FRAME_MILLIS);
                }
                return;
            }
            // A clip is also named without its extension (an alert's video name), and a pushed
            // alert's by its UTC time, "/yyyy-MM-dd_HH-mm-ss" (on the card "/yyyyMMdd/HH-mm-ss.mp4").
            String name = path.matches("/\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d") ? "/" + path.substring(1, 11).replace("-", "") + "/" + path.substring(12) : path;
            File file = camera.onCard(name) != null ? camera.onCard(name) : camera.onCard(name + ".mp4");
            System.out.println("[camera] " + sn + " streams " + path + (file == null ? ": no such file" : ""));
            if (file == null) {
                out.write("RTSP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            byte[] clip = Files.readAllBytes(file.toPath());
            out.write(("RTSP/1.0 200 OK\r\nContent-Length: " + clip.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            int step = Math.max(1, (clip.length + CLIP_STEPS - 1) / CLIP_STEPS);
            for (int at = 0; at < clip.length; at += step) {
                out.write(clip, at, Math.min(step, clip.length - at));
                out.flush();
                Thread.sleep(CLIP_MILLIS / CLIP_STEPS);
            }
        } catch (IOException | InterruptedException gone) {
            // the client went away
        }
    }

    /** What the phone sends on the live stream reaches the camera's speaker while talk is on. */
    private static void hear(Socket socket, SimulatedCamera camera) {
        Thread hear = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                InputStream in = socket.getInputStream();
                for (int read; (read = in.read(buffer)) > 0; ) {
                    if (camera.talkOn) {
                        camera.heard.write(buffer, 0, read);
                    }
                }
            } catch (IOException gone) {
                // the client went away
            }
        }, "tunnel talk " + camera.sn);
        hear.setDaemon(true);
        hear.start();
    }

    private static ServerSocket serverOf(Socket socket) {
        for (ServerSocket server : servers.values()) {
            if (server.getLocalPort() == socket.getLocalPort()) {
                return server;
            }
        }
        return null;
    }

    /** The path of the URL the client names in its request, or "" when it names none. */
    private static String requestedPath(Socket socket) throws IOException {
        socket.setSoTimeout(500);
        InputStream in = socket.getInputStream();
        StringBuilder request = new StringBuilder();
        try {
            // up to the blank line that ends the request
            for (int c; request.indexOf("\n\r\n") < 0 && request.indexOf("\n\n") < 0 && (c = in.read()) > 0; ) {
                request.append((char) c);
            }
        } catch (SocketTimeoutException silent) {
            // a client that names no stream
        } finally {
            socket.setSoTimeout(0);
        }
        for (String word : request.toString().trim().split("\\s+")) {
            if (word.contains("://")) {
                String path = URI.create(word).getPath();
                return path == null ? "" : path;
            }
        }
        return "";
    }
}
