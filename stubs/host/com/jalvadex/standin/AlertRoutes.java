// Stand-in for the alerts part of the app's cloud API (/device/warns/*): the alerts each camera sent,
// by camera and day, with the pictures it serves. An alert's snapshot and clip are also on the
// camera's card (SimulatedCamera), where the app deletes them over FTP.
package com.jalvadex.standin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlertRoutes {

    /** One alert: when a camera saw what, its snapshot (served and on the card) and clip (on the card). */
    public static class Alert {
        public final DeviceRoutes.Device device;
        public final long createdTime;
        /** 0 motion, 1 person, 2 face. */
        public final int alarmType;
        /** "<UTC day yyyyMMdd>/<HH:mm:ss>.jpg"; the card holds "/<day>/<HH-mm-ss>.jpg" and ".mp4". */
        public final String videoName;
        public final String img;
        /** What is in the picture (person, vehicle, bike, cat, dog, bird, mask, no mask), for the detection stand-in. */
        public final List<String> objects;
        /** The detections the cloud hands out with the alert, or null when the app must ask for them. */
        public String detectionResult;

        Alert(DeviceRoutes.Device device, long createdTime, int alarmType, List<String> objects) {
            this.device = device;
            this.createdTime = createdTime;
            this.alarmType = alarmType;
            this.objects = objects;
            String day = utc("yyyyMMdd").format(new Date(createdTime));
            String time = utc("HH-mm-ss").format(new Date(createdTime));
            this.videoName = day + "/" + time.replace('-', ':') + ".jpg";
            byte[] picture = DeviceRoutes.snapshot(device.sn + createdTime);
            String path = "/warns/" + device.sn + "/" + day + "/" + time + ".jpg";
            CloudServer.route(path, request -> CloudServer.Reply.bytes("image/jpeg", picture));
            this.img = "https://app.camhub.example" + path;
            onCard(device, createdTime, picture);
        }

        /** The name the app deletes it by: the time of day, "HH-mm-ss". */
        String fileName() {
            return videoName.substring(videoName.indexOf('/') + 1, videoName.indexOf('.')).replace(':', '-');
        }

        /** Makes the cloud hand out the detections with the alert, as the detection host answers them. */
        public Alert detected() {
            detectionResult = BrainFrameRoutes.detect(objects, BrainFrameRoutes.ALL_PLUGINS);
            return this;
        }
    }

    public static final List<Alert> alerts = new CopyOnWriteArrayList<>();

    /** A short video as the camera records it: two JPEG frames (MJPEG), coloured by the seed. */
    public static byte[] clip(String seed) {
        byte[] frame = DeviceRoutes.snapshot(seed);
        byte[] clip = Arrays.copyOf(frame, frame.length * 2);
        System.arraycopy(frame, 0, clip, frame.length, frame.length);
        return clip;
    }

    /** Puts an alert's snapshot and clip on its camera's card: "/<UTC day>/<HH-mm-ss>.jpg" and ".mp4". */
    static void onCard(DeviceRoutes.Device device, long createdTime, byte[] picture) {
        String card = "/" + utc("yyyyMMdd").format(new Date(createdTime)) + "/" + utc("HH-mm-ss").format(new Date(createdTime));
        try {
            device.camera.record(card + ".jpg", picture);
            device.camera.record(card + ".mp4", clip(device.sn + createdTime));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the camera an alert at that time, with the objects in its picture. */
    public static Alert add(DeviceRoutes.Device device, long createdTime, int alarmType, String... objects) {
        Alert alert = new Alert(device, createdTime, alarmType, new ArrayList<>(Arrays.asList(objects)));
        alerts.add(alert);
        return alert;
    }

    static Alert byImage(String url) {
        for (Alert alert : alerts) {
            if (alert.img.equals(url)) {
                return alert;
            }
        }
        return null;
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static void register() {
        CloudServer.route("/device/warns/group/date", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            return refused != null ? refused : CloudServer.Reply.json(groupDate(request));
        });
        CloudServer.route("/device/warns/date/page", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            return refused != null ? refused : CloudServer.Reply.json(datePage(request));
        });
        CloudServer.route("/device/warns/date", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            List<Alert> found = between(request, "startDate", "endDate");
            int[] page = page(request, found.size());
            List<Map<String, Object>> data = new ArrayList<>();
            for (Alert alert : found.subList(page[0], page[1])) {
                Map<String, Object> item = new HashMap<>();
                item.put("img", alert.img);
                item.put("videoName", alert.videoName);
                item.put("createdTime", alert.createdTime);
                data.add(item);
            }
            Map<String, Object> out = new HashMap<>();
            out.put("page", page[2]);
            out.put("total_records", found.size());
            out.put("data", data);
            return CloudServer.Reply.json(AccountRoutes.ok(out));
        });
        CloudServer.route("/device/warns/delete", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            DeviceRoutes.Device device = DeviceRoutes.find(request.field("deviceSn"));
            if (device == null || device.owner != request.account) {
                return CloudServer.Reply.json(AccountRoutes.reply(20010, "only the camera's owner deletes its alerts", null));
            }
            int deleted = 0;
            for (Alert alert : alerts) {
                if (alert.device == device && alert.fileName().equals(request.field("dateTime"))) {
                    alerts.remove(alert);
                    deleted++;
                }
            }
            return CloudServer.Reply.json(deleted > 0 ? AccountRoutes.ok(null) : AccountRoutes.reply(20011, "no such alert", null));
        });
    }

    /** The cameras the account sees (or the one asked for), each with the days (shifted by dateDiff hours) it has alerts on. */
    private static Map<String, Object> groupDate(CloudServer.Request request) {
        String sn = request.field("deviceSn");
        SimpleDateFormat day = utc("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT" + String.format("%+d", number(request.field("dateDiff"), 0))));
        List<Map<String, Object>> data = new ArrayList<>();
        for (DeviceRoutes.Device device : DeviceRoutes.devices) {
            if (!sees(request.account, device) || sn != null && !sn.isEmpty() && !sn.equals(device.sn)) {
                continue;
            }
            TreeSet<String> days = new TreeSet<>();
            for (Alert alert : alerts) {
                String date = day.format(new Date(alert.createdTime));
                if (alert.device == device && date.compareTo(request.field("startDate")) >= 0
                        && date.compareTo(request.field("endDate")) <= 0) {
                    days.add(date);
                }
            }
            Map<String, Object> item = new HashMap<>();
            item.put("deviceSn", device.sn);
            item.put("deviceName", device.nickname);
            item.put("dateList", new ArrayList<>(days));
            data.add(item);
        }
        return AccountRoutes.ok(data);
    }

    /** A page of the alerts between startDate and endDate (UTC), newest first. */
    private static Map<String, Object> datePage(CloudServer.Request request) {
        List<Alert> found = between(request, "startDate", "endDate");
        int[] page = page(request, found.size());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Alert alert : found.subList(page[0], page[1])) {
            Map<String, Object> item = new HashMap<>();
            item.put("deviceSn", alert.device.sn);
            item.put("deviceName", alert.device.nickname);
            item.put("img", alert.img);
            item.put("videoName", alert.videoName);
            item.put("createdTime", alert.createdTime);
            item.put("alarmType", alert.alarmType);
            item.put("type", alert.device.owner == request.account ? 1 : 2);
            item.put("detectionResult", alert.detectionResult);
            data.add(item);
        }
        Map<String, Object> out = new HashMap<>();
        out.put("page", page[2]);
        out.put("total_pages", (found.size() + page[3] - 1) / page[3]);
        out.put("total_records", found.size());
        out.put("data", data);
        return AccountRoutes.ok(out);
    }

    /** The alerts of the cameras the account sees (or the one asked for) between the two UTC times, newest first. */
    private static List<Alert> between(CloudServer.Request request, String startField, String endField) {
        String sn = request.field("deviceSn");
        long from;
        long to;
        try {
            from = utc("yyyy-MM-dd HH:mm:ss").parse(request.field(startField)).getTime();
            to = utc("yyyy-MM-dd HH:mm:ss").parse(request.field(endField)).getTime() + 999;
        } catch (ParseException | NullPointerException e) {
            return new ArrayList<>();
        }
        List<Alert> found = new ArrayList<>();
        for (Alert alert : alerts) {
            if (sees(request.account, alert.device) && (sn == null || sn.isEmpty() || sn.equals(alert.device.sn))
                    && alert.createdTime >= from && alert.createdTime <= to) {
                found.add(alert);
            }
        }
        found.sort((a, b) -> Long.compare(b.createdTime, a.createdTime));
        return found;
    }

    /** From, to (exclusive), page number and page size of the asked page of a list this long. */
    private static int[] page(CloudServer.Request request, int size) {
        int page = Math.max(1, number(request.field("page"), 1));
        int pageSize = Math.max(1, number(request.field("pageSize"), 10));
        int from = Math.min(size, (page - 1) * pageSize);
        return new int[]{from, Math.min(size, from + pageSize), page, pageSize};
    }

    private static boolean sees(CloudState.Account account, DeviceRoutes.Device device) {
        return device.owner == account || device.guests.contains(account);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }
}
