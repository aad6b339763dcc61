// Stand-in for the account part of the app's cloud API (/member/*, /app/*, logs): real state kept in
// CloudState, replies in the app's envelope {"err_code","err_msg","data"}.
package com.jalvadex.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountRoutes {

    /** The newest app release the cloud offers: revision, type ("1" = forced) and notes. */
    public static final Map<String, String> appRelease = new HashMap<>();
    /** What the app reported to /rpc/log/add and /pair/code/add. */
    public static final java.util.List<Map<String, String>> logs = new CopyOnWriteArrayList<>();

    static Map<String, Object> ok(Object data) {
        return reply(0, "", data);
    }

    static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> out = new HashMap<>();
        out.put("err_code", code);
        out.put("err_msg", message);
        out.put("data", data);
        return out;
    }

    /** The reply for a request whose token is not good, or null when it is. */
    static CloudServer.Reply refused(CloudServer.Request request) {
        int code = CloudState.check(request);
        if (code != 0) {
            CloudState.refusals.add(code);
        }
        return code == 0 ? null : CloudServer.Reply.json(reply(code, "token error " + code, null));
    }

    static Map<String, Object> userInfo(CloudState.Account account) {
        Map<String, Object> info = new HashMap<>();
        info.put("aliasId", account.aliasId);
        info.put("avatar", account.avatar);
        info.put("country", account.country);
        info.put("devicePwd", account.devicePwd);
        info.put("email", account.email);
        info.put("fingerprint", account.fingerprint);
        info.put("language", account.language);
        info.put("mobile", account.phone.isEmpty() ? "" : account.phone.substring(account.mobileAreaCode.length()));
        info.put("mobileAreaCode", account.mobileAreaCode);
        info.put("nickname", account.nickname);
        info.put("twiceVerify", account.twiceVerify);
        info.put("twiceVerifyType", account.twiceVerifyType);
        info.put("autoLanguage", account.autoLanguage);
        info.put("accountType", account.email.isEmpty() ? 2 : 1);
        info.put("emailStatus", account.email.isEmpty() ? -1 : 0);
        info.put("mobileStatus", account.phone.isEmpty() ? -1 : 0);
        info.put("pushType", account.pushType);
        info.put("deviceStatsSubscribed", account.deviceStatsSubscribed);
        return info;
    }

    static void register() {
        appRelease.put("revision", "3.4.5.187");
        appRelease.put("type", "0");
        appRelease.put("notes", "");
        CloudServer.route("/member/info", request -> {
            CloudServer.Reply refused = refused(request);
            return refused != null ? refused : CloudServer.Reply.json(ok(userInfo(request.account)));
        });
        CloudServer.route("/member/file/exist", request -> {
            CloudServer.Reply refused = refused(request);
            if (refused != null) {
                return refused;
            }
            return CloudServer.Reply.json(request.account.key == null ? reply(20008, "no file", null) : ok(null));
        });
        CloudServer.route("/member/download/file1", request -> download(request, true));
        CloudServer.route("/member/download/file2", request -> download(request, false));
        CloudServer.route("/member/upload", request -> {
            CloudServer.Reply refused = refused(request);
            if (refused != null) {
                return refused;
            }
            if (request.files.containsKey("file1")) {
                request.account.key = request.files.get("file1");
                request.account.crt = request.files.get("file2");
                request.account.fingerprint = request.field("fingerprint");
                return CloudServer.Reply.json(ok(request.account.fingerprint));
            }
            StringBuilder urls = new StringBuilder();
            for (byte[] file : request.files.values()) {
                urls.append(urls.length() == 0 ? "" : ",").append(FileRoutes.store(file));
            }
            return CloudServer.Reply.json(ok(urls.toString()));
        });
        CloudServer.route("/member/send/email/twice/code", request -> sendTwice(request, false));
        CloudServer.route("/member/send/phone/twice/code", request -> sendTwice(request, true));
        CloudServer.route("/member/check/twice/code", request -> {
            CloudServer.Reply refused = refused(request);
            if (refused != null) {
                return refused;
            }
            CloudState.Account account = request.account;
            if (account.twiceCode == null || !account.twiceCode.equals(request.field("code"))) {
                return CloudServer.Reply.json(reply(20001, "Verification code error", null));
            }
            account.twiceCode = null;
            return CloudServer.Reply.json(ok(null));
        });
        CloudServer.route("/member/loginout", request -> {
            if (request.account != null) {
                request.account.loggedOutAt = System.currentTimeMillis();
            }
            return CloudServer.Reply.json(ok(null));
        });
        CloudServer.route("/app/check/update", request -> CloudServer.Reply.json(ok(new HashMap<>(appRelease))));
        CloudServer.route("/rpc/log/add", AccountRoutes::log);
        CloudServer.route("/pair/code/add", AccountRoutes::log);
    }

    private static CloudServer.Reply download(CloudServer.Request request, boolean key) {
        CloudServer.Reply refused = refused(request);
        if (refused != null) {
            return refused;
        }
        byte[] file = key ? request.account.key : request.account.crt;
        return file == null ? CloudServer.Reply.json(reply(20008, "no file", null))
                : CloudServer.Reply.bytes("application/octet-stream", file);
    }

    private static CloudServer.Reply sendTwice(CloudServer.Request request, boolean phone) {
        CloudServer.Reply refused = refused(request);
        if (refused != null) {
            return refused;
        }
        CloudState.Account account = request.account;
        account.twiceCode = CloudState.sendCode(phone ? account.phone : account.email, "two-step");
        return CloudServer.Reply.json(ok(null));
    }

    private static CloudServer.Reply log(CloudServer.Request request) {
        logs.add(new HashMap<>(request.fields));
        return CloudServer.Reply.json(ok(null));
    }
}
