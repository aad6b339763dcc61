// State of the cloud and sign-in stand-ins: the accounts (one table for both), the tokens they were
// issued, and the codes "sent" by mail or SMS, which tests and the launcher read here.
package com.jalvadex.standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudState {

    public static class Account {
        public String username = UUID.randomUUID().toString();
        public String email = "";
        public String phone = "";
        public String password;
        public boolean confirmed;
        public boolean disabled;
        public boolean deleted;
        public long loggedOutAt;
        /** Tokens issued before this time are answered as expired (10003), whatever their exp. */
        public long tokensExpireBefore;
        public Map<String, String> attributes = new HashMap<>();
        public String aliasId = "u" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        public String devicePwd = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        public String nickname = "";
        public String avatar = "";
        public String language = "en_US";
        public String mobileAreaCode = "";
        public String fingerprint = "";
        public int twiceVerify = 1;
        public int twiceVerifyType = 0;
        public int country = 1;
        public int pushType = 1;
        public int deviceStatsSubscribed;
        public int autoLanguage;
        public byte[] key;
        public byte[] crt;
        /** Sign-in service codes waiting to be checked, by purpose ("sign-up", "password reset"). */
        public Map<String, String> codes = new HashMap<>();
        /** Two-step code waiting to be checked. */
        public String twiceCode;
    }

    /** A code the stand-ins sent, by mail or SMS. */
    public static class Sent {
        public final String to;
        public final String code;
        public final String purpose;

        Sent(String to, String code, String purpose) {
            this.to = to;
            this.code = code;
            this.purpose = purpose;
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();
    public static final List<Account> accounts = new CopyOnWriteArrayList<>();
    public static final List<Sent> sent = new CopyOnWriteArrayList<>();
    /** The token error codes the cloud answered with, oldest first. */
    public static final List<Integer> refusals = new CopyOnWriteArrayList<>();
    /** Refresh token -> account. */
    static final Map<String, Account> refreshTokens = new HashMap<>();
    /** How long an access or id token lasts. */
    public static long tokenSeconds = 3600;

    /** Creates a confirmed account that signs in with its email. */
    public static Account addAccount(String email, String password) {
        Account account = new Account();
        account.email = email.toLowerCase(Locale.ROOT);
        account.password = password;
        account.confirmed = true;
        account.nickname = email.substring(0, email.indexOf('@'));
        accounts.add(account);
        return account;
    }

    /** Creates a confirmed account that signs in with "+" country code and number. */
    public static Account addPhoneAccount(String areaCode, String mobile, String password) {
        Account account = new Account();
        account.phone = "+" + areaCode + mobile;
        account.mobileAreaCode = "+" + areaCode;
        account.password = password;
        account.confirmed = true;
        account.nickname = mobile;
        accounts.add(account);
        return account;
    }

    /** The account whose user name, email or phone number this is. */
    public static Account find(String name) {
        if (name == null) {
            return null;
        }
        String key = name.toLowerCase(Locale.ROOT);
        for (Account account : accounts) {
            if (!account.deleted && (account.username.equals(name) || key.equals(account.email) || name.equals(account.phone))) {
                return account;
            }
        }
        return null;
    }

    static String sendCode(String to, String purpose) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        sent.add(new Sent(to, code, purpose));
        System.out.println("[stand-in] " + purpose + " code for " + to + ": " + code);
        return code;
    }

    /** The last code sent to this address or number. */
    public static String lastCode(String to) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).to.equalsIgnoreCase(to)) {
                return sent.get(i).code;
            }
        }
        return null;
    }

    /** A JWT (unsigned: its signature part is not checked) for the account, of the given use. */
    static String token(Account account, String use) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> payload = new HashMap<>();
        payload.put("sub", account.username);
        payload.put("username", account.username);
        payload.put("cognito:username", account.username);
        payload.put("email", account.email);
        payload.put("token_use", use);
        payload.put("iat", now);
        payload.put("exp", now + tokenSeconds);
        payload.put("jti", UUID.randomUUID().toString());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Unlike Cognito, which signs its tokens with RS256, these tokens name alg none in their
        // header and end in a fixed third part.
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(CloudServer.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8)) + ".c3RhbmQtaW4";
    }

    static String refreshToken(Account account) {
        String token = UUID.randomUUID().toString();
        synchronized (refreshTokens) {
            refreshTokens.put(token, account);
        }
        return token;
    }

    static Map<?, ?> claims(String jwt) {
        try {
            String payload = jwt.split("\\.")[1];
            return CloudServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8), Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The account an access token belongs to, whatever its state; null when it names none. */
    static Account accountFor(String accessToken) {
        Map<?, ?> claims = accessToken == null ? null : claims(accessToken.replace("Bearer ", ""));
        if (claims == null) {
            return null;
        }
        String username = (String) claims.get("username");
        for (Account account : accounts) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    /** 0 when the request's token is good, else the error code the app's API answers with. */
    static int check(CloudServer.Request request) {
        Account account = request.account;
        Map<?, ?> claims = claims(request.headers.getOrDefault("authorization", "").replace("Bearer ", ""));
        if (account == null || claims == null) {
            return 10002;
        }
        if (account.deleted) {
            return 20004;
        }
        if (account.disabled) {
            return 20012;
        }
        long issued = ((Number) claims.get("iat")).longValue();
        if (issued * 1000 < account.loggedOutAt - 999) {
            return 10004;
        }
        if (((Number) claims.get("exp")).longValue() * 1000 <= System.currentTimeMillis()
                || issued * 1000 < account.tokensExpireBefore - 999) {
            return 10003;
        }
        return 0;
    }

    public static synchronized void reset() {
        accounts.clear();
        sent.clear();
        refusals.clear();
        synchronized (refreshTokens) {
            refreshTokens.clear();
        }
        tokenSeconds = 3600;
        DeviceRoutes.reset();
        SettingsRoutes.reset();
        PairingRoutes.reset();
        FamilyRoutes.reset();
        ProfileRoutes.reset();
        CameraConfigRoutes.reset();
    }

    static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
