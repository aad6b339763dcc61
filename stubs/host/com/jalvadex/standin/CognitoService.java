// Stand-in for the sign-in service (an AWS Cognito user pool, not rebuilt): answers the operations that
// the real Cognito SDK sends (POST / with X-Amz-Target, JSON 1.1) from the accounts of CloudState.
package com.jalvadex.standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Cognito, which checks each call's ClientId and, for an app client with a secret, its
 * SECRET_HASH, these answers read neither.
 */
class CognitoService {

    static CloudServer.Reply handle(CloudServer.Request request) {
        String op = request.headers.get("x-amz-target");
        op = op.substring(op.indexOf('.') + 1);
        Map<?, ?> in = CloudServer.GSON.fromJson(new String(request.body, StandardCharsets.UTF_8), Map.class);
        try {
            return reply(answer(op, in));
        } catch (Failure failure) {
            Map<String, Object> error = new HashMap<>();
            error.put("__type", failure.type);
            error.put("message", failure.getMessage());
            return new CloudServer.Reply(400, "application/x-amz-json-1.1", CloudServer.GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static CloudServer.Reply reply(Object body) {
        return new CloudServer.Reply(200, "application/x-amz-json-1.1", CloudServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static class Failure extends Exception {
        final String type;

        Failure(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private static Object answer(String op, Map<?, ?> in) throws Failure {
        Map<String, Object> out = new HashMap<>();
        CloudState.Account account;
        switch (op) {
            case "InitiateAuth":
                Map<?, ?> params = (Map<?, ?>) in.get("AuthParameters");
                // The flow is picked by whether REFRESH_TOKEN is present, not by AuthFlow, which
                // is never read; refresh tokens here never lapse, unlike Cognito's, which expire
                // after the app client's set validity.
                if (params.containsKey("REFRESH_TOKEN")) {
                    synchronized (CloudState.refreshTokens) {
                        account = CloudState.refreshTokens.get(params.get("REFRESH_TOKEN"));
                    }
                    if (account == null || account.deleted) {
                        throw new Failure("NotAuthorizedException", "Invalid Refresh Token");
                    }
                    out.put("AuthenticationResult", tokens(account, null));
                } else {
                    account = signIn((String) params.get("USERNAME"), (String) params.get("PASSWORD"));
                    out.put("AuthenticationResult", tokens(account, CloudState.refreshToken(account)));
                }
                out.put("ChallengeParameters", new HashMap<>());
                return out;
            case "SignUp":
                account = new CloudState.Account();
                account.username = (String) in.get("Username");
                // No password policy is applied, unlike Cognito, which refuses a weak password
                // with InvalidPasswordException.
                account.password = (String) in.get("Password");
                for (Object item : (List<?>) in.get("UserAttributes")) {
                    Map<?, ?> attribute = (Map<?, ?>) item;
                    account.attributes.put((String) attribute.get("Name"), (String) attribute.get("Value"));
                }
                account.email = account.attributes.getOrDefault("email", "").toLowerCase();
                account.phone = account.attributes.getOrDefault("phone_number", "");
                for (String name : new String[] {account.username, account.email, account.phone}) {
                    CloudState.Account holder = name.isEmpty() ? null : CloudState.find(name);
                    // Cognito refuses a user name held by an unconfirmed user too, with
                    // UsernameExistsException; here the unconfirmed holder is marked deleted
                    // instead.
                    if (holder != null && holder.confirmed) {
                        throw new Failure("UsernameExistsException", "An account with the given email already exists.");
                    }
                    if (holder != null) {
                        holder.deleted = true; // a sign-up never confirmed gives way to a new one
                    }
                }
                String country = account.attributes.getOrDefault("custom:country", "");
                account.country = country.matches("[0-9]+") ? Integer.parseInt(country) : account.country;
                account.mobileAreaCode = account.phone.isEmpty() ? "" : RegisterRoutes.areaCode(country);
                account.nickname = account.email.isEmpty() ? account.phone.substring(account.mobileAreaCode.length())
                        : account.email.substring(0, account.email.indexOf('@'));
                CloudState.accounts.add(account);
                out.put("UserConfirmed", false);
                out.put("UserSub", account.username);
                out.put("CodeDeliveryDetails", deliver(account, "sign-up"));
                return out;
            case "ConfirmSignUp":
                account = known((String) in.get("Username"));
                checkCode(account, "sign-up", (String) in.get("ConfirmationCode"));
                account.confirmed = true;
                return out;
            case "ResendConfirmationCode":
                out.put("CodeDeliveryDetails", deliver(known((String) in.get("Username")), "sign-up"));
                return out;
            case "ForgotPassword":
                out.put("CodeDeliveryDetails", deliver(known((String) in.get("Username")), "password reset"));
                return out;
            case "ConfirmForgotPassword":
                account = known((String) in.get("Username"));
                checkCode(account, "password reset", (String) in.get("ConfirmationCode"));
                account.password = (String) in.get("Password");
                return out;
            case "ChangePassword":
                account = byToken(in);
                if (!account.password.equals(in.get("PreviousPassword"))) {
                    throw new Failure("NotAuthorizedException", "Incorrect username or password.");
                }
                account.password = (String) in.get("ProposedPassword");
                return out;
            case "UpdateUserAttributes":
                account = byToken(in);
                List<Object> deliveries = CloudState.list();
                for (Object item : (List<?>) in.get("UserAttributes")) {
                    Map<?, ?> attribute = (Map<?, ?>) item;
                    String name = (String) attribute.get("Name");
                    String value = (String) attribute.get("Value");
                    account.attributes.put(name, value);
                    if ("email".equals(name) && !value.equalsIgnoreCase(account.email)) {
                        account.attributes.put("pending_email", value.toLowerCase());
                        deliveries.add(delivery(value, "EMAIL", "email", "email verification"));
                    }
                    if ("phone_number".equals(name) && !value.equals(account.phone)) {
                        account.attributes.put("pending_phone", value);
                        deliveries.add(delivery(value, "SMS", name, "phone verification"));
                    }
                }
                out.put("CodeDeliveryDetailsList", deliveries);
                return out;
            case "GetUserAttributeVerificationCode":
                account = byToken(in);
                String to = account.attributes.getOrDefault("pending_email", account.email);
                // The code always goes by email, to the pending or current address, even when
                // AttributeName is phone_number, where Cognito would send an SMS.
                out.put("CodeDeliveryDetails", delivery(to, "EMAIL", (String) in.get("AttributeName"), "email verification"));
                return out;
            case "VerifyUserAttribute":
                account = byToken(in);
                if ("phone_number".equals(in.get("AttributeName"))) {
                    String phone = account.attributes.getOrDefault("pending_phone", account.phone);
                    if (!String.valueOf(in.get("Code")).equals(CloudState.lastCode(phone))) {
                        throw new Failure("CodeMismatchException", "Invalid verification code provided, please try again.");
                    }
                    account.phone = phone;
                    account.attributes.remove("pending_phone");
                    return out;
                }
                String target = account.attributes.getOrDefault("pending_email", account.email);
                if (!String.valueOf(in.get("Code")).equals(CloudState.lastCode(target))) {
                    throw new Failure("CodeMismatchException", "Invalid verification code provided, please try again.");
                }
                if (account.attributes.containsKey("pending_email")) {
                    account.email = account.attributes.remove("pending_email");
                }
                return out;
            default:
                throw new Failure("InvalidParameterException", "operation not supported by the stand-in: " + op);
        }
    }

    private static CloudState.Account signIn(String username, String password) throws Failure {
        CloudState.Account account = CloudState.find(username);
        if (account == null) {
            throw new Failure("UserNotFoundException", "User does not exist.");
        }
        if (!account.password.equals(password)) {
            throw new Failure("NotAuthorizedException", "Incorrect username or password.");
        }
        if (!account.confirmed) {
            throw new Failure("UserNotConfirmedException", "User is not confirmed.");
        }
        if (account.disabled) {
            throw new Failure("NotAuthorizedException", "User is disabled.");
        }
        return account;
    }

    private static Map<String, Object> tokens(CloudState.Account account, String refreshToken) {
        Map<String, Object> result = new HashMap<>();
        result.put("AccessToken", CloudState.token(account, "access"));
        result.put("IdToken", CloudState.token(account, "id"));
        if (refreshToken != null) {
            result.put("RefreshToken", refreshToken);
        }
        result.put("ExpiresIn", CloudState.tokenSeconds);
        result.put("TokenType", "Bearer");
        return result;
    }

    private static CloudState.Account known(String username) throws Failure {
        CloudState.Account account = CloudState.find(username);
        if (account == null) {
            throw new Failure("UserNotFoundException", "Username/client id combination not found.");
        }
        return account;
    }

    private static CloudState.Account byToken(Map<?, ?> in) throws Failure {
        // The token's signature and exp are not checked, nor whether its account is deleted, so
        // calls that Cognito refuses with NotAuthorizedException for an expired token go through
        // here.
        CloudState.Account account = CloudState.accountFor((String) in.get("AccessToken"));
        if (account == null) {
            throw new Failure("NotAuthorizedException", "Invalid Access Token");
        }
        return account;
    }

    /** Sends the account a code for this purpose; it replaces the one sent before and is good once. */
    private static Map<String, Object> deliver(CloudState.Account account, String purpose) {
        String to = account.email.isEmpty() ? account.phone : account.email;
        Map<String, Object> details = account.email.isEmpty() ? delivery(to, "SMS", "phone_number", purpose)
                : delivery(to, "EMAIL", "email", purpose);
        account.codes.put(purpose, CloudState.lastCode(to));
        return details;
    }

    private static Map<String, Object> delivery(String to, String medium, String attribute, String purpose) {
        CloudState.sendCode(to, purpose);
        Map<String, Object> details = new HashMap<>();
        details.put("Destination", to.length() > 4 ? to.charAt(0) + "***" + to.substring(to.length() - 3) : to);
        details.put("DeliveryMedium", medium);
        details.put("AttributeName", attribute);
        return details;
    }

    private static void checkCode(CloudState.Account account, String purpose, String code) throws Failure {
        // A code stays good until it is checked or replaced by a new one for the same purpose,
        // whereas Cognito's confirmation codes lapse after a day.
        String expected = account.codes.get(purpose);
        if (expected == null) {
            throw new Failure("ExpiredCodeException", "Invalid code provided, please request a code again.");
        }
        if (!expected.equals(code)) {
            throw new Failure("CodeMismatchException", "Invalid verification code provided, please try again.");
        }
        account.codes.remove(purpose);
    }
}
