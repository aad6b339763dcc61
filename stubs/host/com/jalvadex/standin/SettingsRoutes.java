// Stand-in for the camera-settings part of the app's cloud API: what the settings screens tell the
// cloud about a camera (its info, alarm parameters, name, reset, removal) and the codes that guard
// reset and removal, sent to the account's email or phone and checked once.
package com.jalvadex.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsRoutes {

    /** The last device info JSON the app sent, by serial number. */
    public static final Map<String, String> deviceInfo = new ConcurrentHashMap<>();
    /** The alarm parameters the app sent (alarmType, calendar, sensitivity), by serial number. */
    public static final Map<String, Map<String, String>> params = new ConcurrentHashMap<>();
    /** How often the cloud was told of a camera's reset, by serial number. */
    public static final Map<String, Integer> resets = new ConcurrentHashMap<>();
    /** Whether the reset record fails as an unreachable server does. */
    public static volatile boolean resetUnreachable;

    static void reset() {
        deviceInfo.clear();
        params.clear();
        resets.clear();
        resetUnreachable = false;
    }

    /** The account's own camera of the request's deviceSn, or null. */
    private static DeviceRoutes.Device owned(CloudServer.Request request) {
        DeviceRoutes.Device device = DeviceRoutes.find(request.field("deviceSn"));
        return device != null && device.owner == request.account ? device : null;
    }

    private static CloudServer.Reply notFound() {
        return CloudServer.Reply.json(AccountRoutes.reply(20010, "device not found", null));
    }

    private static void route(String path, CloudServer.Route route) {
        CloudServer.route(path, request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            return refused != null ? refused : route.handle(request);
        });
    }

    /** Sends a code of the given type to the account's address; it is kept until checked. */
    private static CloudServer.Reply send(CloudServer.Request request, String to) {
        request.account.codes.put("settings " + request.field("type"), CloudState.sendCode(to, "camera settings"));
        return CloudServer.Reply.json(AccountRoutes.ok(null));
    }

    /** Checks a code of the given type; a right code is used up, and then unlocks the device routes. */
    private static CloudServer.Reply check(CloudServer.Request request) {
        String key = "settings " + request.field("type");
        String code = request.account.codes.get(key);
        if (code == null || !code.equals(request.field("code"))) {
            return CloudServer.Reply.json(AccountRoutes.reply(20001, "Verification code error", null));
        }
        request.account.codes.remove(key);
        request.account.codes.put("verified", code);
        return CloudServer.Reply.json(AccountRoutes.ok(null));
    }

    static void register() {
        route("/member/email/code", request -> send(request, request.account.email));
        route("/member/phone/code", request -> send(request, request.account.phone));
        route("/member/check/email/code", SettingsRoutes::check);
        route("/member/check/phone/code", SettingsRoutes::check);
        route("/device/update/info", request -> {
            DeviceRoutes.Device device = owned(request);
            if (device == null) {
                return notFound();
            }
            deviceInfo.put(device.sn, request.field("deviceInfo"));
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        route("/device/update/params", request -> {
            DeviceRoutes.Device device = DeviceRoutes.find(request.field("deviceSn"));
            if (device == null || (device.owner != request.account && !device.guests.contains(request.account))) {
                return notFound();
            }
            Map<String, String> kept = params.computeIfAbsent(device.sn, sn -> new ConcurrentHashMap<>());
            for (String name : new String[] {"alarmType", "calendar", "sensitivity"}) {
                if (!request.field(name).isEmpty()) {
                    kept.put(name, request.field(name));
                }
            }
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        route("/device/change/nickname", request -> {
            DeviceRoutes.Device device = owned(request);
            if (device == null) {
                return notFound();
            }
            if (request.field("nickname").trim().isEmpty()) {
                return CloudServer.Reply.json(AccountRoutes.reply(20002, "nickname is empty", null));
            }
            device.nickname = request.field("nickname").trim();
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        route("/device/reset", request -> {
            if (resetUnreachable) {
                return CloudServer.Reply.json(503, AccountRoutes.reply(503, "unavailable", null));
            }
            DeviceRoutes.Device device = owned(request);
            if (device == null) {
                return notFound();
            }
            resets.merge(device.sn, 1, Integer::sum);
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
        route("/device/unbind", request -> {
            DeviceRoutes.Device device = DeviceRoutes.find(request.field("deviceSn"));
            String verified = request.account.codes.get("verified");
            if (verified == null || !verified.equals(request.field("code"))) {
                return CloudServer.Reply.json(AccountRoutes.reply(20001, "Verification code error", null));
            }
            if (device == null) {
                return notFound();
            }
            if (device.owner == request.account) {
                DeviceRoutes.devices.remove(device);
            } else {
                device.guests.remove(request.account);
            }
            request.account.codes.remove("verified");
            System.out.println("[stand-in] " + device.sn + " removed by " + request.account.email);
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
    }
}
