// Stand-in for the BrainFrame detection host (brainframe-api.example, a detection service, not rebuilt):
// POST /dev/process-image answers, for the picture at image_url, the objects the cloud stand-in knows
// are in it (AlertRoutes), each with a box, as far as the detectors named in the request's metadata find them.
package com.jalvadex.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrainFrameRoutes {

    static final String PERSON_AND_VEHICLE = "detector_person_and_vehicle_fast";
    static final String FACE = "detector_face_openvino";
    static final String ALL_PLUGINS = PERSON_AND_VEHICLE + FACE;

    static void register() {
        CloudServer.route("/dev/process-image", request -> {
            AlertRoutes.Alert alert = AlertRoutes.byImage(request.field("image_url"));
            String metadata = request.field("metadata");
            if (alert == null || metadata == null) {
                return CloudServer.Reply.json(400, "unknown image");
            }
            return CloudServer.Reply.bytes("application/json", detect(alert.objects, metadata).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The detections of these objects that the named plugins make, side by side in a 320 x 180 picture. */
    static String detect(List<String> objects, String plugins) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            String object = objects.get(i);
            boolean face = object.endsWith("mask");
            if (!plugins.contains(face ? FACE : PERSON_AND_VEHICLE)) {
                continue;
            }
            Map<String, Object> extra = new HashMap<>();
            extra.put("detection_confidence", 0.93);
            Map<String, Object> detection = new HashMap<>();
            detection.put("class_name", face ? "face" : object);
            if (face) {
                extra.put("mask_confidence", object.equals("no mask") ? -0.9 : 0.9);
                Map<String, Object> attributes = new HashMap<>();
                attributes.put("mask", object.equals("no mask") ? "no" : "yes");
                detection.put("attributes", attributes);
            }
            detection.put("extra_data", extra);
            int left = 10 + 60 * (i % 5);
            detection.put("coords", CloudState.list(CloudState.list(left, 40), CloudState.list(left + 50, 40),
                    CloudState.list(left + 50, 160), CloudState.list(left, 160)));
            found.add(detection);
        }
        return CloudServer.GSON.toJson(found);
    }
}
