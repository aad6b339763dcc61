/*
 * Declares the account, login, verification-code and device endpoints as a Retrofit interface, and
 * each method returns an RxJava Observable that sends its request once subscribed. Methods marked
 * FormUrlEncoded send their Field arguments as a form body, and the form keys come from the
 * annotations rather than from the Java parameter names. Most replies are wrapped in ApiModel,
 * sometimes typed with a result class, while a few endpoints return their own bean. getInviteToken
 * is the call MyCordActivity subscribes to for its QR token.
 */
package com.jalvadex.common.netapi;

import com.jalvadex.common.network.bean.CheckAppUpdate;
import com.jalvadex.common.network.bean.CheckDeviceUpdate;
import com.jalvadex.common.network.bean.LoginImgBean;
import com.jalvadex.common.network.bean.ResourceBean;
import com.jalvadex.common.pojo.CountryPOJO;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountApi {

    /**
     * Posts with no body to the device token path, which is a different endpoint from
     * getInviteToken below.
     */
    @POST("/member/device/token")
    Observable<ApiModel> getToken();


    /**
     * Sends mobile, type and mobileAreaCode as form fields; the email variant below sends email
     * and type, with no area code.
     */
    @FormUrlEncoded
    @POST("/member/phone/code")
    Observable<ApiModel> getNomalMemberPhoneCode(@Field("mobile") String mobile, @Field("type") String type, @Field("mobileAreaCode") String mobileAreaCode);

    @FormUrlEncoded
    @POST("/member/email/code")
    Observable<ApiModel> getNomalMemberEmailCode(@Field("email") String email, @Field("type") String type);

    /**
     * The reply is parsed as ValidatePhone instead of ApiModel.
     */
    @FormUrlEncoded
    @POST("/member/validate/phone")
    Observable<ValidatePhone> validate(@Field("phone") String phone);

    /**
     * Same path and field as getImageCode further down, so both calls send an identical request.
     */
    @FormUrlEncoded
    @POST("/member/phone/register/code")
    Observable<ApiModel> getCaptcha(@Field("mobile") String hashPhone);

    /**
     * The wire keys follow the annotations: the first argument goes out as "code" and the second
     * as "mobile".
     */
    @FormUrlEncoded
    @POST("/member/register/mobile")
    Observable<ApiModel> Register(@Field("code") String hashPhone, @Field("mobile") String code, @Field("password") String password);

    /**
     * The country is an int field and is written as its decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("/member/register/email")
    Observable<ApiModel> RegisterMail(@Field("code") String hashPhone, @Field("email") String email, @Field("password") String password,@Field("country") int password2);
    @FormUrlEncoded
    @POST("/member/reset/pwd/email")
    Observable<ApiModel> RegisterMail_reset(@Field("code") String hashPhone, @Field("email") String email, @Field("password") String password);
    @FormUrlEncoded
    @POST("/member/reset/pwd/phone")
    Observable<ApiModel> RegisterPhone_reset(@Field("code") String hashPhone, @Field("mobile") String email, @Field("password") String password);

    /**
     * Login replies are typed ApiModel<LoginMessage>, as are the email, third-party, refresh-token
     * and code logins.
     */
    @FormUrlEncoded
    @POST("/member/login/mobile")
    Observable<ApiModel<LoginMessage>> Login(@Field("code") String hashPhone, @Field("mobile") String code, @Field("password") String password);

    @FormUrlEncoded
    @POST("/member/update/pushToken")
    Observable<ApiModel> updatePushToken(@Field("pushToken") String pushToken,@Field("pushChannel")  String pushChannel);



    @FormUrlEncoded
    @POST("/member/login/email")
    Observable<ApiModel<LoginMessage>> Login_emil(@Field("code") String hashPhone, @Field("email") String code, @Field("password") String password);

    /**
     * Third-party sign-in sends authId, avatar, from and nickname as form fields.
     */
    @FormUrlEncoded
    @POST("/member/login/auth")
    Observable<ApiModel<LoginMessage>> ThirdLogin(@Field("authId") String code, @Field("avatar") String avatar, @Field("from") String email, @Field("nickname") String nickname);


    /**
     * Posts the refresh token under the key "refreshToken" and expects a LoginMessage result.
     */
    @FormUrlEncoded
    @POST("/member/refreshToken")
    Observable<ApiModel<LoginMessage>> RefreshToken(@Field("refreshToken") String token);

    @FormUrlEncoded
    @POST("/member/email/register/code")
    Observable<ApiModel> getEmilCode(@Field("email") String token);
    @FormUrlEncoded
    @POST("/member/email/forget/code")
    Observable<ApiModel> getEmilCode_Forget(@Field("email") String token);

    @FormUrlEncoded
    @POST("/member/phone/forget/code")
    Observable<ApiModel> getPhoneCode_Forget(@Field("mobile") String token);

    @FormUrlEncoded
    @POST("/member/phone/register/code")
    Observable<ApiModel> getImageCode(@Field("mobile") String mobile);


    @FormUrlEncoded
    @POST("/member/phone/twice/code")
    Observable<ApiModel> twiceCode(@Field("mobile") String mobile, @Field("mobileAreaCode") String mobileAreaCode, @Field("email") String email);

    @FormUrlEncoded
    @POST("/member/phone/login/code")
    Observable<ApiModel> getTwoCode(@Field("mobile") String mobile, @Field("mobileAreaCode") String mobileAreaCode);

    @FormUrlEncoded
    @POST("/member/check/phone/twice")
    Observable<ApiModel> twicePhone(@Field("code") String code, @Field("mobile") String mobile, @Field("mobileAreaCode") String mobileAreaCode, @Field("email") String email);

    /**
     * This call and the next one post without a form body, since Retrofit requires at least one
     * Field on a FormUrlEncoded method and these take no arguments.
     */
    @POST("/member/send/phone/twice/code")
    Observable<ApiModel> getNewTwoCode();

    @POST("/member/send/email/twice/code")
    Observable<ApiModel> getNewEmailTwoCode();

    @FormUrlEncoded
    @POST("/member/check/phone/code")
    Observable<ApiModel> checkNomalPhoneCode(@Field("code") String code, @Field("type") String type);

    @FormUrlEncoded
    @POST("/member/check/email/code")
    Observable<ApiModel> checkNomalEmailCode(@Field("email") String email, @Field("code") String code, @Field("type") String type);

    /**
     * twiceVerify is sent as an int form field next to the code.
     */
    @FormUrlEncoded
    @POST("/member/check/twice/code")
    Observable<ApiModel> codeInLogin(@Field("code") String code,@Field("twiceVerify")  int twiceVerify);

    @FormUrlEncoded
    @POST("/member/login/code")
    Observable<ApiModel<LoginMessage>> codeLogin(@Field("code") String code,@Field("mobile") String mobile);

    @POST("/member/file/exist")
    Observable<ApiModel> checkFiles();


    /**
     * 登录邮箱验证码
     */
    @FormUrlEncoded
    @POST("/member/email/login/code")
    Observable<ApiModel> loginEmailCode(@Field("email") String email);


    /**
     * 邮箱验证码check
     */
    @FormUrlEncoded
    @POST("/member/login/email/code")
    Observable<ApiModel<LoginMessage>> checkoutEmailCode(@Field("email") String email, @Field("code") String code);

    /**
     * 删除设备警报
     */
    @FormUrlEncoded
    @POST("/device/warns/delete")
    Observable<CheckEmailPOJO> updatdelete(@Field("deviceSn") String deviceSn, @Field("dateTime") String dateTime);

    /**
     * 检查email 是否已经被注册过
     */

    @FormUrlEncoded
    @POST("/member/check/user")
    Observable<CheckEmailPOJO> updatEmember(@Field("account") String email, @Field("type") String type);

    /**
     * 退出登录
     */
    @POST("/member/loginout")
    Observable<ApiModel> LoginOut();

    /**
     * 获取当前用户信息信息
     */
    @GET("/member/info")
    Observable<ApiModel<UserInfo>> GetUserInfor(@Query("timezone") String s);


    /**
     * Sends revision, deviceModel and deviceSn, and the reply is typed
     * ApiModel<CheckDeviceUpdate>.
     */
    @FormUrlEncoded
    @POST("/device/check/update")
    Observable<ApiModel<CheckDeviceUpdate>> checkDeviceUpdate(@Field("revision") String vsi, @Field("deviceModel") String deviceModel,
                                              @Field("deviceSn") String deviceSn);

    @FormUrlEncoded
    @POST("/app/check/update")
    Observable<ApiModel<CheckAppUpdate>> checkAppUpdate(@Field("clientType") String type);

    @FormUrlEncoded
    @POST("/device/reset")
    Observable<ApiModel> deviceReset(@Field("deviceSn") String sn);

    /**
     * getResources, getCountry and getLoginImage are GETs parsed straight into their beans, the
     * last one as a plain JSON list, without the ApiModel wrapper.
     */
    @GET("/app/resources")
    Observable<ResourceBean> getResources();

    @GET("/country/list")
    Observable<CountryPOJO> getCountry();

    @GET("/index/search/startUp")
    Observable<List<LoginImgBean>> getLoginImage();

    /**
     * MyCordActivity reads this reply's result as a String token when err_code is 0.
     */
    @POST("/device/invite/token")
    Observable<ApiModel> getInviteToken();

    /**
     * Sends type, email, mobile, mobileAreaCode and an int status in a single form.
     */
    @FormUrlEncoded
    @POST("/member/update/account")
    Observable<ApiModel> updateAccount(@Field("type")String type, @Field("email")String email, @Field("mobile")String mobile,@Field("mobileAreaCode") String areaCode,@Field("status") int password);

}
