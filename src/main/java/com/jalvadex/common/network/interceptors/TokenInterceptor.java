/*
 * OkHttp interceptor that reads err_code from each JSON response body and reacts to it. For 10003
 * it signs the Cognito user out, starts a new session in the background and spins until a new
 * token appears or the handler finishes, then resends the request with the current token. For
 * 10002, 10004, 20004 and 20012 it calls doLogOut and passes the response through. The handler and
 * intercept share the authFinished flag, and on success the handler stores the username and JWT
 * token in RunningContext and shared preferences.
 */
package com.jalvadex.common.network.interceptors;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.TimeUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Volatile, so the spin loop in intercept sees the handler's writes when the handler runs on a
     * different thread.
     */
    private volatile boolean authFinished;
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
            //设置会话
            cognitoUserSession.getAccessToken().getExpiration();
            // Username and token are stored before authFinished is set, so by the time the spin
            // loop sees the flag, the new token has already been written.
            ADSharedPreferences.put(PTCApplication.instance, "aws_uuid_username", cognitoUserSession.getUsername());
            RunningContext.accessToken=cognitoUserSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(PTCApplication.instance, "token", RunningContext.accessToken);
            LogUtil.i("--------------->","获取JWTtoken成功");
            authFinished = true;
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String UserId) {
            // This sets the JVM-wide default locale, not just one for this handler.
            Locale.setDefault(Locale.US);
            LogUtil.d("token请求验证--->","111111111");
            // With no stored user name there is nothing to sign in with. It blanks a saved
            // preference, removes last_login, calls doLogOut and ends the wait without continuing
            // authentication.
            if(TextUtils.isEmpty(RunningContext.getUserName())){
                ADSharedPreferences.put(PTCApplication.instance, "passworkrelease1.0onatechportableline", "");
                SharedPrefConfig mSpConfig = new SharedPrefConfig();
                mSpConfig.open(PTCApplication.instance, "config");
                mSpConfig.remove("last_login");
                RunningContext.doLogOut();
                authFinished = true;
            }else {
                // Continues the Cognito sign-in with the stored user name and password, using
                // user-password authentication.
                AuthenticationDetails authDetails = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);
                authDetails.setAuthenticationType("USER_PASSWORD");
                authenticationContinuation.setAuthenticationDetails(authDetails);
                authenticationContinuation.continueTask();
            }
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            // The MFA request is not answered: the handler only ends the wait, and intercept then
            // retries with whatever token it reads.
            authFinished = true;
        }

        @Override
        public void onFailure(Exception exception) {
            authFinished = true;
            //认证失败
            LogUtil.i("Aount---------->", "username:"+RunningContext.getUserName() );
            String exceptioinStr = AppHelper.formatExceptionError(PTCApplication.instance,exception);
            // A formatted error containing "User name and password", or a failure while no user
            // name is stored, triggers doLogOut. Other failures are only logged, and intercept
            // still retries.
            if(exceptioinStr.contains("User name and password")){//账号密码错了重新登录
                RunningContext.doLogOut();
            }else if(TextUtils.isEmpty(RunningContext.getUserName())){
                RunningContext.doLogOut();
            }
            LogUtil.i("--------------->", exception.getMessage());
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            authFinished = true;
        }
    };

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response originalResponse = chain.proceed(request);
        ResponseBody responseBody = originalResponse.body();
        int err_code = 0;
        BufferedSource source = responseBody.source();
        // Loads the whole body into the source's buffer. Reading from a clone at the next step
        // leaves that buffer intact for whoever consumes the returned response.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            // Uses the charset from Content-Type, falling back to UTF-8 when none is given.
            charset = contentType.charset(UTF8);
        }
        String bodystr = buffer.clone().readString(charset);
        LogUtil.d("http_body", bodystr);
        try {
            JSONObject init = new JSONObject(bodystr);
            // A body that is not JSON, or lacks an integer err_code, throws here and leaves
            // err_code at 0, so the response is returned untouched.
            err_code = init.getInt("err_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String nowTime = TimeUtils.getNowTime();

        if (err_code == 10003){
            LogUtil.d("err_code---"+nowTime+"-->",err_code+"");
            String oldToken = RunningContext.getToken();
            AppHelper.init(PTCApplication.instance);
            // Signs the user out before a fresh session is requested.
            AppHelper.getPool().getUser(RunningContext.getUserName()).signOut();
            try {
                // Pauses this request thread for 500 ms between the sign-out and the new session
                // request.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reset before the session request starts, so a flag left true by an earlier refresh
            // does not end the wait at once.
            authFinished = false;
            AppHelper.getPool().getUser(RunningContext.getUserName()).getSessionInBackground(authenticationHandler);
            // Busy-wait until a non-empty token is available
            String newToken = oldToken;
            // This loop spins on the calling thread until getToken() returns a token other than the
            // expired one, or until the authentication handler reports that it has finished.
            do {
                newToken = RunningContext.getToken();
            } while (oldToken.equals(newToken) && !authFinished);

            // Rebuilds the original request with the current token and device id. header()
            // replaces any existing Authorization and deviceId values rather than adding to them.
            Request retrofit = request.newBuilder().header("Authorization", RunningContext.getToken())
                    .header("deviceId", PTCApplication.uniqueId)
                    .build();
            // The first response is closed because only the retried response is returned to the
            // caller.
            originalResponse.body().close();
            //再次请求
            return originalResponse = chain.proceed(retrofit);
        }else if (err_code == 10004 || err_code == 20004
                || err_code == 10002 || err_code == 20012) {
            // These codes call doLogOut, but the response itself is still returned to the caller.
            LogUtil.d("err_code---"+nowTime+"-->",err_code+"");
            RunningContext.doLogOut();
        }
        return originalResponse;
    }
}
