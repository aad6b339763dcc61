/*
 * Static holder of the Cognito user pool and sign-in state. init builds the pool once, from System
 * properties with fallback values, using an identity-provider client that points at the chosen
 * endpoint. The setters store the current session, the device and the user name for other code to
 * read. formatException turns a Cognito failure into one display string, merging unknown-user and
 * wrong-password cases into a single text.
 */
package com.jalvadex.common.network;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;

/**
 * Holder of the Cognito user pool and the current sign-in state.
 * Pool id, app client id, region and endpoint are settings (System properties
 * cognito.poolId, cognito.clientId, cognito.region, cognito.endpoint); the app client has no
 * secret.
 */
public class AppHelper {

    /** Text used for wrong credentials; callers match on "User name and password". */
    private static final String WRONG_CREDENTIALS = "User name and password do not match";

    /**
     * All four fields are static and shared across threads. Only init is synchronized, so the
     * setters are not.
     */
    private static CognitoUserPool userPool;
    private static CognitoUserSession currSession;
    private static CognitoDevice newDevice;
    private static String user;

    public static synchronized void init(Context context) {
        // Later calls keep the first pool. Property changes made after the first init have no
        // effect.
        if (userPool != null) {
            return;
        }
        String poolId = System.getProperty("cognito.poolId", "us-east-1_camhub");
        String clientId = System.getProperty("cognito.clientId", "camhubappclient");
        String region = System.getProperty("cognito.region", "us-east-1");
        String endpoint = System.getProperty("cognito.endpoint",
                "https://cognito-idp." + region + ".amazonaws.com");
        // Anonymous credentials are used because user-pool sign-in calls are made without AWS
        // account credentials.
        AmazonCognitoIdentityProviderClient client = new AmazonCognitoIdentityProviderClient(
                new AnonymousAWSCredentials(), new ClientConfiguration());
        client.setEndpoint(endpoint);
        // The null argument is the client secret, matching an app client that has none.
        userPool = new CognitoUserPool(context, poolId, clientId, null, client);
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    public static void setCurrSession(CognitoUserSession session) {
        currSession = session;
    }

    public static void newDevice(CognitoDevice device) {
        newDevice = device;
    }

    public static void setUser(String newUser) {
        user = newUser;
    }

    /** Readable message for a Cognito failure. */
    public static String formatException(Exception exception) {
        if (exception == null) {
            return "Internal Error";
        }
        String message;
        if (exception instanceof AmazonServiceException) {
            // getErrorMessage gives the service's own text, without the status and request id that
            // getMessage adds.
            message = ((AmazonServiceException) exception).getErrorMessage();
        } else {
            message = exception.getMessage();
        }
        // Matching is case-insensitive. For example, "Incorrect username or password." lowercases
        // to contain "username or password" and returns WRONG_CREDENTIALS, just as
        // UserNotFoundException does.
        if (exception instanceof UserNotFoundException
                || (message != null && message.toLowerCase().contains("username or password"))) {
            return WRONG_CREDENTIALS;
        }
        // A failure with a null or empty message is shown as "Internal Error".
        if (message == null || message.length() == 0) {
            return "Internal Error";
        }
        return message;
    }

    public static String formatExceptionError(Context context, Exception exception) {
        return formatException(exception);
    }
}
