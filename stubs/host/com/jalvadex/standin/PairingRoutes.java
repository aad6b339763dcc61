// Stand-in for the pairing part of the app's cloud API: the setup tokens a phone hands to a new camera
// (/member/device/token), the cameras that came online with one of them (/device/check/pair), and binding a
// camera to the account (/device/add). A camera registers itself here once it has joined a Wi-Fi network.
package com.jalvadex.standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PairingRoutes {

    /** The setup tokens issued, and the account each was issued to. */
    static final Map<String, CloudState.Account> tokens = new ConcurrentHashMap<>();
    /** The camera that came online with a token of the account, until the account adds it. */
    static final Map<CloudState.Account, String> registered = new ConcurrentHashMap<>();
    /** While true the token service is down: /member/device/token answers an error. */
    public static volatile boolean tokenServiceDown;

    /** A camera that has joined a network registers with the token it was given; false when the token is unknown. */
    static boolean register(String token, String sn) {
        CloudState.Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            System.out.println("[stand-in] " + sn + " came online with an unknown token");
            return false;
        }
        registered.put(account, sn);
        System.out.println("[stand-in] " + sn + " came online for " + account.email);
        return true;
    }

    static void reset() {
        tokens.clear();
        registered.clear();
        tokenServiceDown = false;
        WifiAir.reset();
    }

    static void register() {
        CloudServer.route("/member/device/token", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            if (tokenServiceDown) {
                return CloudServer.Reply.json(AccountRoutes.reply(20001, "token service unavailable", null));
            }
            String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            tokens.put(token, request.account);
            return CloudServer.Reply.json(AccountRoutes.ok(token));
        });
        CloudServer.route("/device/check/pair", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            return CloudServer.Reply.json(AccountRoutes.ok(registered.getOrDefault(request.account, "")));
        });
        CloudServer.route("/device/add", request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            if (refused != null) {
                return refused;
            }
            String sn = request.field("deviceSn");
            DeviceRoutes.Device device = DeviceRoutes.find(sn);
            if (device != null && device.owner != request.account) {
                return CloudServer.Reply.json(AccountRoutes.reply(20010, "This camera belongs to another account.", null));
            }
            if (device == null && !sn.equals(registered.get(request.account))) {
                return CloudServer.Reply.json(AccountRoutes.reply(20010, "This camera has not come online.", null));
            }
            registered.remove(request.account, sn);
            if (device == null) {
                device = DeviceRoutes.addDevice(request.account, sn, sn);
            }
            device.pairStatus = 1;
            System.out.println("[stand-in] " + sn + " added to " + request.account.email + " (pairType " + request.field("pairType") + ")");
            return CloudServer.Reply.json(AccountRoutes.ok(null));
        });
    }
}
