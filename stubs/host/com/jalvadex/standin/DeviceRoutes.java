// Stand-in for the device part of the app's cloud API (/device/*, the push token): each account's
// cameras, owned and shared, with real state. Every device is a camera of the camera stand-in
// (SimulatedCamera, same serial number), whose firmware and online state the list reports.
package com.jalvadex.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class DeviceRoutes {

    /** One camera as the cloud knows it: its owner, who it is shared with, its last alert. */
    public static class Device {
        public final String sn;
        public final SimulatedCamera camera;
        public final CloudState.Account owner;
        public final List<CloudState.Account> guests = new CopyOnWriteArrayList<>();
        public String nickname;
        public String cover = "";
        /** -1 until the owner's phone has paired with the camera and said so. */
        public int pairStatus = 1;
        public String imageUrl = "";
        public String createdTime = "";
        public String alarmType = "";
        public String bfResponse = "";
        /** Days left of the advanced-detection trial; 0 = none left, as the cloud answers unless a test sets some. */
        public int trialDays = 0;

        Device(CloudState.Account owner, String sn, String nickname) {
            this.owner = owner;
            this.sn = sn;
            this.nickname = nickname;
            this.camera = SimulatedCamera.add(sn);
            camera.allow(owner.aliasId, owner.fingerprint, SimulatedCamera.OWNER_PERMISSIONS);
        }

        /** Shares the camera with another account, on the cloud and on the camera. */
        public Device shareWith(CloudState.Account guest) {
            if (!guests.contains(guest)) {
                guests.add(guest);
            }
            camera.allow(guest.aliasId, guest.fingerprint, 13);
            return this;
        }

        /** Makes it a camera its owner has not paired with yet. */
        public Device unpaired() {
            pairStatus = -1;
            camera.users.clear();
            return this;
        }

        public Device offline() {
            camera.online = false;
            return this;
        }

        /** Gives it a last alert now: a snapshot the cloud serves, of the given type ("0" motion, "1" person, "2" face). */
        public Device alert(String type) {
            imageUrl = FileRoutes.store(snapshot(sn), ".jpg");
            createdTime = String.valueOf(System.currentTimeMillis());
            alarmType = type;
            return this;
        }

        /**
         * Gives it a new alert now and returns the data of the push message the cloud sends its
         * owner's phone for it (the alert's picture, time, clip name "yyyy-MM-dd_HH:mm:ss.jpg" in UTC).
         * The camera keeps the alert's snapshot and clip on its card, as for a listed alert.
         */
        public Map<String, String> alertPush(String type) {
            alert(type);
            AlertRoutes.onCard(this, Long.parseLong(createdTime), snapshot(sn));
            java.text.SimpleDateFormat clip = new java.text.SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", java.util.Locale.US);
            clip.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            Map<String, String> data = new java.util.LinkedHashMap<>();
            data.put("type", "1");
            data.put("title", nickname);
            data.put("body", new String[] {"Motion detected", "Person detected", "Face detected"}[Integer.parseInt(type) % 3]);
            data.put("deviceSn", sn);
            data.put("deviceName", nickname);
            data.put("image", imageUrl);
            data.put("alarmType", type);
            data.put("createdTime", createdTime);
            data.put("videoName", clip.format(new java.util.Date(Long.parseLong(createdTime))) + ".jpg");
            data.put("memberType", "1");
            data.put("showTime", "1");
            return data;
        }
    }

    public static final List<Device> devices = new CopyOnWriteArrayList<>();
    /** Newest firmware by camera model: revision, notes and type (1 = forced). */
    public static final Map<String, Map<String, Object>> firmware = new ConcurrentHashMap<>();
    /** Push tokens the app registered, by the account's aliasId. */
    public static final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    /** Gives the account a camera (online, paired) that the camera stand-in knows by the same serial number. */
    public static Device addDevice(CloudState.Account owner, String sn, String nickname) {
        Device device = new Device(owner, sn, nickname);
        devices.add(device);
        CameraConfigRoutes.register(sn);
        return device;
    }

    public static Device find(String sn) {
        for (Device device : devices) {
            if (device.sn.equals(sn)) {
                return device;
            }
        }
        return null;
    }

    /** Offers a firmware version for a camera model. */
    public static void offerFirmware(String model, String revision, int type, String notes) {
        Map<String, Object> release = new HashMap<>();
        release.put("revision", revision);
        release.put("type", type);
        release.put("notes", notes);
        firmware.put(model, release);
    }

    static String firmwareRevision(String model) {
        Map<String, Object> release = firmware.get(model);
        return release == null ? null : (String) release.get("revision");
    }

    /** Compares dotted version numbers part by part, as numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    static void reset() {
        devices.clear();
        firmware.clear();
        pushTokens.clear();
        AlertRoutes.alerts.clear();
        SimulatedCamera.reset();
    }

    static void register() {
        CloudServer.route("/device/all", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            return refused != null ? refused : CloudServer.Reply.json(deviceAll(request));
        });
        CloudServer.route("/device/update/pair/status", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            Device device = find(request.field("deviceSn"));
            if (device == null || device.owner != request.account) {
                return CloudServer.Reply.json(AccountRoutes.reply(20010, "device not found", null));
            }
            device.pairStatus = 1;
            System.out.println("[stand-in] " + device.sn + " paired by " + request.account.email);
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        CloudServer.route("/device/invite", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            Device device = find(request.field("deviceSn"));
            CloudState.Account guest = null;
            for (CloudState.Account account : CloudState.accounts) {
                if (account.aliasId.equals(request.field("token"))) {
                    guest = account;
                }
            }
            if (guest == null) {
                guest = FamilyRoutes.invited(request.field("token"));
            }
            if (device == null || device.owner != request.account || guest == null || guest == request.account) {
                return CloudServer.Reply.json(AccountRoutes.reply(20010, "cannot share this device", null));
            }
            if (!device.guests.contains(guest)) {
                device.guests.add(guest);
            }
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        CloudServer.route("/member/update/pushToken", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            pushTokens.put(request.account.aliasId, request.field("pushToken"));
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        CloudServer.route("/device/check/update", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            Map<String, Object> release = firmware.get(request.field("deviceModel"));
            Map<String, Object> out = new HashMap<>();
            out.put("flag", release != null && compareVersions((String) release.get("revision"), request.field("revision")) > 0);
            out.put("revision", release == null ? request.field("revision") : release.get("revision"));
            out.put("notes", release == null ? "" : release.get("notes"));
            out.put("type", release == null ? 0 : release.get("type"));
            return CloudServer.Reply.json(AccountRoutes.ok(out));
        });
    }

    /** The account's cameras, owned first as added, one page of them (page counts from 1). */
    private static Map<String, Object> deviceAll(CloudServer.Request request) {
        CloudState.Account account = request.account;
        List<Map<String, Object>> all = new ArrayList<>();
        int online = 0;
        for (Device device : devices) {
            if (device.owner == account || device.guests.contains(account)) {
                all.add(item(device, account));
                online += device.camera.online ? 1 : 0;
            }
        }
        int page = Math.max(1, (int) number(request.field("page")));
        int size = Math.max(1, (int) number(request.field("pageSize")));
        int from = Math.min(all.size(), (page - 1) * size);
        Map<String, Object> pageBean = new HashMap<>();
        pageBean.put("page", page);
        pageBean.put("total_records", all.size());
        pageBean.put("data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        Map<String, Object> out = AccountRoutes.reply(0, "", null);
        out.remove("data");
        out.put("faceCount", 0);
        out.put("totalOnline", online);
        out.put("page", pageBean);
        return out;
    }

    private static Map<String, Object> item(Device device, CloudState.Account account) {
        Map<String, Object> item = new HashMap<>();
        item.put("deviceSn", device.sn);
        item.put("serialNo", device.sn);
        item.put("nickname", device.nickname);
        item.put("cover", device.cover);
        item.put("deviceModel", device.camera.model);
        item.put("softVersion", device.camera.softVersion);
        item.put("deviceMac", device.camera.mac);
        item.put("type", device.owner == account ? 1 : 2);
        item.put("status", device.camera.online ? 1 : 2);
        item.put("pairStatus", device.owner == account ? device.pairStatus : 1);
        item.put("imageUrl", device.imageUrl);
        item.put("createdTime", device.createdTime);
        item.put("alarmType", device.alarmType);
        item.put("bfResponse", device.bfResponse);
        item.put("trialDays", device.trialDays);
        return item;
    }

    /** A small JPEG standing for the camera's last snapshot, coloured by its serial number. */
    static byte[] snapshot(String sn) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x406080 ^ (sn.hashCode() & 0x3f3f3f)));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.fillRect(120, 60, 80, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
