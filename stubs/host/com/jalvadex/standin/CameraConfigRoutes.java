// Stand-in for the camera-config host (camera-config.example, where the app keeps each camera's detection
// settings; not rebuilt): /dev/camera/<sn>/configuration, for each camera the cloud knows, keeps the last
// configuration PUT there and answers it to a GET.
package com.jalvadex.standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraConfigRoutes {

    /** The last configuration PUT for each camera (the body as sent: {"camera_mode": "<switches as JSON>"}), by serial number. */
    public static final Map<String, String> configurations = new ConcurrentHashMap<>();

    static void reset() {
        configurations.clear();
    }

    /** Serves the configuration of the camera with this serial number. */
    static void register(String sn) {
        CloudServer.route("/dev/camera/" + sn + "/configuration", request -> {
            if (request.method.equals("PUT")) {
                configurations.put(sn, new String(request.body, StandardCharsets.UTF_8));
            }
            String kept = configurations.get(sn);
            return kept == null ? CloudServer.Reply.json(404, "no configuration")
                    : CloudServer.Reply.bytes("application/json", kept.getBytes(StandardCharsets.UTF_8));
        });
    }
}
