// Stand-in for the profile part of the app's cloud API (/member/edit*, /member/change/*, the account
// check and binding, FAQ, feedback, agreement mails, app text resources): real state kept on
// CloudState's accounts and here, replies in the app's envelope {"err_code","err_msg","data"}.
package com.jalvadex.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileRoutes {

    /** The FAQ entries, newest first: id, title, content (HTML). */
    public static final List<Map<String, Object>> faqs = new CopyOnWriteArrayList<>();
    /** Feedback the app sent: its form fields and fileTokens. */
    public static final List<Map<String, String>> opinions = new CopyOnWriteArrayList<>();
    /** Agreement mails the app asked for: type and email. */
    public static final List<Map<String, String>> agreements = new CopyOnWriteArrayList<>();
    /** The app's text resources (/app/resources): keyName, enValue, cnValue, jaValue, pageName. */
    public static final List<Map<String, String>> resources = new CopyOnWriteArrayList<>();

    static void reset() {
        faqs.clear();
        opinions.clear();
        agreements.clear();
        for (int id : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 85, 89}) { // 85 and 89: the pairing help's articles
            Map<String, Object> faq = new HashMap<>();
            faq.put("id", id);
            faq.put("title", "Question " + id);
            faq.put("content", "<p>Answer " + id + "</p>");
            faqs.add(faq);
        }
    }

    private interface Change {
        CloudServer.Reply apply(CloudServer.Request request, CloudState.Account account);
    }

    /** A route for a signed-in account. */
    private static void route(String path, Change change) {
        CloudServer.route(path, request -> {
            CloudServer.Reply refused = AccountRoutes.refused(request);
            return refused != null ? refused : change.apply(request, request.account);
        });
    }

    private static CloudServer.Reply ok() {
        return CloudServer.Reply.json(AccountRoutes.ok(null));
    }

    private static CloudServer.Reply refuse(int code, String message) {
        return CloudServer.Reply.json(AccountRoutes.reply(code, message, null));
    }

    static void register() {
        reset();
        route("/member/edit", (request, account) -> {
            // An empty field leaves that value as it is.
            for (String name : new String[] {"avatar", "nickname", "language"}) {
                String value = request.field(name);
                if (!value.isEmpty() && name.equals("avatar")) {
                    account.avatar = value;
                } else if (!value.isEmpty() && name.equals("nickname")) {
                    account.nickname = value;
                } else if (!value.isEmpty()) {
                    account.language = value;
                }
            }
            if (!request.field("autoLanguage").isEmpty()) {
                account.autoLanguage = Integer.parseInt(request.field("autoLanguage"));
            }
            return ok();
        });
        route("/member/edit/verify", (request, account) -> {
            int type = Integer.parseInt(request.field("twiceVerifyType"));
            if (type == 2 && account.phone.isEmpty() || type == 1 && account.email.isEmpty()) {
                return refuse(20010, "no such address bound");
            }
            account.twiceVerify = Integer.parseInt(request.field("twiceVerify"));
            account.twiceVerifyType = type;
            return ok();
        });
        route("/member/change/push/type", (request, account) -> {
            account.pushType = Integer.parseInt(request.field("pushType"));
            return ok();
        });
        route("/member/change/deviceStatsSubscribed", (request, account) -> {
            account.deviceStatsSubscribed = Integer.parseInt(request.field("status"));
            return ok();
        });
        route("/member/check/user", (request, account) -> {
            Map<String, Object> out = AccountRoutes.reply(0, "", null);
            out.put("isExist", CloudState.find(request.field("account")) != null);
            return CloudServer.Reply.json(out);
        });
        route("/member/update/account", (request, account) -> {
            // Status 0 binds what the sign-in service has verified; -1 notes an address waiting for its code.
            boolean email = "1".equals(request.field("type"));
            String value = email ? request.field("email") : request.field("mobileAreaCode") + request.field("mobile");
            if ("0".equals(request.field("status")) && !value.equalsIgnoreCase(email ? account.email : account.phone)) {
                return refuse(20001, "not verified");
            }
            if (!email && "0".equals(request.field("status"))) {
                account.mobileAreaCode = request.field("mobileAreaCode");
            }
            return ok();
        });
        CloudServer.route("/faqs/new", request -> {
            int page = Integer.parseInt(request.field("page"));
            int size = Integer.parseInt(request.field("pageSize"));
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(faqs.size(), page * size); i++) {
                items.add(faqs.get(i));
            }
            return CloudServer.Reply.json(AccountRoutes.ok(items));
        });
        CloudServer.route("/faq/info", request -> {
            for (Map<String, Object> faq : faqs) {
                if (String.valueOf(faq.get("id")).equals(request.field("id"))) {
                    return CloudServer.Reply.json(AccountRoutes.ok(faq));
                }
            }
            return refuse(20002, "no such entry");
        });
        route("/member/send/opinion", (request, account) -> {
            if (request.field("content").isEmpty()) {
                return refuse(20002, "content is empty");
            }
            opinions.add(new HashMap<>(request.fields));
            return ok();
        });
        // Asked for from the sign-up screen too, before any sign-in.
        CloudServer.route("/member/send/agreement", request -> {
            agreements.add(new HashMap<>(request.fields));
            System.out.println("[stand-in] agreement " + request.field("type") + " mailed to " + request.field("email"));
            return ok();
        });
        CloudServer.route("/app/resources", request -> {
            Map<String, Object> out = new HashMap<>();
            out.put("date", "2026-01-01");
            out.put("resources", resources);
            return CloudServer.Reply.json(out);
        });
    }
}
