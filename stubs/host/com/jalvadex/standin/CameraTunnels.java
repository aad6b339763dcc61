// Stand-in for the phone's end of the camera client's tunnels (the native library listens on the
// tunnel's local port and carries the camera's RTSP service): a server on the setting standin.address
// (which the app's tunnel.host names) at each open tunnel's local port. A client may first send a
// line naming the stream's URL; the camera then sends the card file at that path and closes, or,
// for its live stream (path "live", or none), its picture as JPEG frames until the client goes.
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
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraTunnels {

    /** Open tunnels' listening sockets by tunnel name. */
    static final Map<String, ServerSocket> servers = new ConcurrentHashMap<>();
    /** How long a live stream waits between two frames. */
    static final long FRAME_MILLIS = 40;

    /** Listens on the tunnel's local port for the camera of this serial number. */
    static synchronized void open(String tunnelName, String sn, int localPort) {
        close(tunnelName);
        try {
            ServerSocket server = new ServerSocket(localPort, 10, InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")));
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
                byte[] frame = DeviceRoutes.snapshot(sn);
                while (!socket.isClosed() && servers.containsValue(serverOf(socket))) {
                    out.write(frame);
                    out.flush();
                    Thread.sleep(FRAME_MILLIS);
                }
                return;
            }
            File file = camera.onCard(path);
            if (file != null) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            System.out.println("[camera] " + sn + " streamed " + path + (file == null ? ": no such file" : ""));
        } catch (IOException | InterruptedException gone) {
            // the client went away
        }
    }

    private static ServerSocket serverOf(Socket socket) {
        for (ServerSocket server : servers.values()) {
            if (server.getLocalPort() == socket.getLocalPort()) {
                return server;
            }
        }
        return null;
    }

    /** The path of the URL the client names in its first line, or "" when it names none. */
    private static String requestedPath(Socket socket) throws IOException {
        socket.setSoTimeout(500);
        InputStream in = socket.getInputStream();
        StringBuilder line = new StringBuilder();
        try {
            for (int c; (c = in.read()) > 0 && c != '\n'; ) {
                line.append((char) c);
            }
        } catch (SocketTimeoutException silent) {
            return "";
        } finally {
            socket.setSoTimeout(0);
        }
        for (String word : line.toString().trim().split(" ")) {
            if (word.contains("://")) {
                String path = URI.create(word).getPath();
                return path == null ? "" : path;
            }
        }
        return "";
    }
}
