// Stand-in for the sharing and face-library part of the app's cloud API (/device/invite/token,
// /device/family, /device/remove, /faces/*): invitation tokens, a camera's family (the guests of
// DeviceRoutes' devices) and each account's face library, with real state.
package com.jalvadex.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FamilyRoutes {

    /** A face of an account's library; it syncs to the account's cameras for syncMillis after it is added. */
    public static class Face {
        public final int id;
        public final CloudState.Account account;
        public final String nickname;
        public final String avatar;
        final long addedAt = System.currentTimeMillis();

        Face(int id, CloudState.Account account, String nickname, String avatar) {
            this.id = id;
            this.account = account;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        /** -1 syncing, then 0 synced to every camera the account owns, 1 to some (the others offline), 2 to none. */
        public int status() {
            if (System.currentTimeMillis() - addedAt < syncMillis) {
                return -1;
            }
            int owned = 0;
            int online = 0;
            for (DeviceRoutes.Device device : DeviceRoutes.devices) {
                if (device.owner == account) {
                    owned++;
                    online += device.camera.online ? 1 : 0;
                }
            }
            return online == owned ? 0 : online > 0 ? 1 : 2;
        }
    }

    /** Invitation tokens handed out, with the account each names and when it lapses. */
    static final Map<String, Object[]> invites = new ConcurrentHashMap<>();
    public static final List<Face> faces = new CopyOnWriteArrayList<>();
    /** How long an invitation token stays good, and how long a new face takes to reach the cameras. */
    public static long inviteMillis = 60 * 60 * 1000 + 60 * 1000;
    public static long syncMillis = 3000;
    private static int nextFaceId = 1;

    /** A new invitation token for the account, as its app asks for one. */
    public static String inviteToken(CloudState.Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        invites.put(token, new Object[] {account, System.currentTimeMillis() + inviteMillis});
        return token;
    }

    /** The account an invitation token that has not lapsed names, or null. */
    public static CloudState.Account invited(String token) {
        Object[] invite = invites.get(token);
        return invite == null || (long) invite[1] < System.currentTimeMillis() ? null : (CloudState.Account) invite[0];
    }

    /** Adds a face to the account's library, its picture kept in the cloud's file store. */
    public static synchronized Face addFace(CloudState.Account account, String nickname, byte[] picture) {
        Face face = new Face(nextFaceId++, account, nickname, FileRoutes.store(picture));
        faces.add(face);
        return face;
    }

    /** The account's faces, oldest first. */
    public static List<Face> faces(CloudState.Account account) {
        List<Face> out = new ArrayList<>();
        for (Face face : faces) {
            if (face.account == account) {
                out.add(face);
            }
        }
        return out;
    }

    static void reset() {
        invites.clear();
        faces.clear();
        inviteMillis = 60 * 60 * 1000 + 60 * 1000;
        syncMillis = 3000;
    }

    static void register() {
        CloudServer.route("/device/invite/token", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            return refused != null ? refused : CloudServer.Reply.json(AccountRoutes.ok(inviteToken(request.account)));
        });
        CloudServer.route("/device/family", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            DeviceRoutes.Device device = DeviceRoutes.find(request.field("deviceSn"));
            if (device == null || device.owner != request.account) {
                return CloudServer.Reply.json(AccountRoutes.reply(20010, "device not found", null));
            }
            List<Map<String, Object>> members = new ArrayList<>();
            for (CloudState.Account guest : device.guests) {
                Map<String, Object> member = new HashMap<>();
                member.put("aliasId", guest.aliasId);
                member.put("avatar", guest.avatar);
                member.put("fingerprint", guest.fingerprint);
                member.put("nickname", guest.nickname);
                members.add(member);
            }
            return CloudServer.Reply.json(AccountRoutes.ok(members));
        });
        CloudServer.route("/device/remove", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            DeviceRoutes.Device device = DeviceRoutes.find(request.field("deviceSn"));
            if (device == null || device.owner != request.account) {
                return CloudServer.Reply.json(AccountRoutes.reply(20010, "device not found", null));
            }
            device.guests.removeIf(guest -> guest.aliasId.equals(request.field("aliasId")));
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        CloudServer.route("/faces/member", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            List<Face> all = faces(request.account);
            int page = Math.max(0, parse(request.field("page"), 0));
            int size = Math.max(1, parse(request.field("pageSize"), 30));
            List<Map<String, Object>> data = new ArrayList<>();
            for (Face face : all.subList(Math.min(all.size(), page * size), Math.min(all.size(), page * size + size))) {
                Map<String, Object> item = new HashMap<>();
                item.put("id", face.id);
                item.put("nickname", face.nickname);
                item.put("avatar", face.avatar);
                item.put("status", face.status());
                data.add(item);
            }
            Map<String, Object> result = new HashMap<>();
            result.put("page", String.valueOf(page));
            result.put("page_size", String.valueOf(size));
            result.put("data", data);
            return CloudServer.Reply.json(AccountRoutes.ok(result));
        });
        CloudServer.route("/faces/add", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            if (request.field("avatar").isEmpty() || request.field("nickname").trim().isEmpty()) {
                return CloudServer.Reply.json(AccountRoutes.reply(20001, "avatar and nickname are needed", null));
            }
            synchronized (FamilyRoutes.class) {
                faces.add(new Face(nextFaceId++, request.account, request.field("nickname"), request.field("avatar")));
            }
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        CloudServer.route("/faces/delete", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            int id = parse(request.field("id"), -1);
            faces.removeIf(face -> face.account == request.account && face.id == id);
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
