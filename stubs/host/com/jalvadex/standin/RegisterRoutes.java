// Stand-in for the sign-up part of the app's cloud API (/member/validate/phone), checked against the
// accounts of CloudState, and the cloud's country table (the one the app ships) for new accounts.
package com.jalvadex.standin;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterRoutes {

    /** phoneTypeCode of a number that may register, and of one that already has an account. */
    static final int PHONE_FREE = 0;
    static final int PHONE_REGISTERED = 1;

    static void register() {
        CloudServer.route("/member/validate/phone", request -> {
            String phone = request.field("phone");
            Map<String, Object> out = new HashMap<>();
            if (!phone.matches("\\+[0-9]{5,16}")) {
                out.put("err_code", 20002);
                out.put("err_msg", "phone number error");
                return CloudServer.Reply.json(out);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("phoneTypeCode", CloudState.find(phone) == null ? PHONE_FREE : PHONE_REGISTERED);
            out.put("err_code", 0);
            out.put("err_msg", "");
            out.put("data", data);
            return CloudServer.Reply.json(out);
        });
    }

    /** The area code ("+" and digits) of a country id of the app's country table, or "". */
    static String areaCode(String countryId) {
        try (Reader in = new FileReader("src/main/assets/countrycode.json")) {
            Map<?, ?> table = CloudServer.GSON.fromJson(in, Map.class);
            for (Object item : (List<?>) table.get("data")) {
                Map<?, ?> country = (Map<?, ?>) item;
                if (String.valueOf(((Number) country.get("id")).intValue()).equals(countryId)) {
                    return "+" + country.get("areaCode");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "";
    }
}
