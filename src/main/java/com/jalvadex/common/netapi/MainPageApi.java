/*
 * Declares the HTTP endpoints for the app's main pages as a Retrofit service interface. The
 * endpoints cover listing, pairing, naming, configuring, resetting and unbinding devices, alarm
 * records, faces, friends and shared viewers, messages, feedback, account binding and verification
 * codes, password, language and push settings. Each method maps to one request whose path comes
 * from its @GET or @POST annotation. @Query arguments go into the URL, while @Field arguments go
 * into a form-encoded body, which the interface pairs with @FormUrlEncoded. Each call returns an
 * RxJava 1 Observable, and the request is only sent when that Observable is subscribed. The
 * response is decoded into the wrapper type named in the return type.
 */
package com.jalvadex.common.netapi;

import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.network.bean.DetectionBean;
import com.jalvadex.common.network.bean.DeviceVersonBean;
import com.jalvadex.common.network.bean.FaceManager;
import com.jalvadex.common.network.bean.FeedbackBean;
import com.jalvadex.common.network.bean.FridentsBean;
import com.jalvadex.common.network.bean.FridentsManagerbean;
import com.jalvadex.common.network.bean.MessageBean;
import com.jalvadex.common.network.bean.NickNamePOJO;
import com.jalvadex.common.network.bean.SelectPicBean;
import com.jalvadex.common.network.bean.UserMainMessage;
import com.jalvadex.common.pojo.AlertsListDataPOJO;
import com.jalvadex.common.pojo.AlertsListPOJO;
import com.jalvadex.common.pojo.HomePOJO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface MainPageApi {
    /**
     * 查询所有设备
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/device/all")
    Observable<HomePOJO> getDeviceAll(@Query("page") int page, @Query("pageSize") String pageSize);

    /**
     * 获取配网码
     *
     * @return
     */
    @POST("/device/check/pair")
    Observable<DevieSnModel<String>> getDeviceSn();

    /**
     * 配网日志
     *
     * @param errors
     * @return
     */
    @FormUrlEncoded
    @POST("/pair/code/add")
    Observable<ApiModel<Object>> addApLog(@Field("errors") String errors);

    /**
     * 配网日志
     *
     * @param request
     * @param response
     * @param date
     * @return
     */
    @FormUrlEncoded
    @POST("/rpc/log/add")
    Observable<ApiModel<Object>> addrpc(@Field("request") String request, @Field("response") String response, @Field("date") String date);


    /**
     * Ali添加设备
     *
     * @param deviceSn  设备序列号
     * @param pairType  配网类型1：SoftAP，2：桥接  3:wakesmart
     * @param serialNo  配网序列号
     * @return
     */
    @FormUrlEncoded
    @POST("/device/add")
    Observable<ApiModel> addDevice(@Field("deviceSn") String deviceSn, @Field("serialNo") String serialNo, @Field("pairType") int pairType);

    /**
     * Ali添加设备的状态
     *
     * @param deviceSn 设备序列号
     * @return
     */
    @FormUrlEncoded
    @POST("/device/update/pair/status")
    Observable<ApiModel> addupdateDevice(@Field("deviceSn") String deviceSn);

    /**
     * @param nickname 设备名称
     * @param deviceSn 设备序列号
     * @return
     */
    @FormUrlEncoded
    @POST("/device/change/nickname")
    Observable<ApiModel> editDeviceName(@Field("deviceSn") String deviceSn, @Field("nickname") String nickname);

    /**
     * @param alarmType     告警类型1：检测到通知 2：检测到移动 3：持续移动
     * @param calendar      告警应用日程月历【无排程，默认传[0,0,0,0,0,0,0]，每位用0/1表示每一项空闲/忙碌】["1111111", 7位标识每天的7个时间段]时间段：00:00-08:00，8:00-12:00，12:00-18:00，18:00-00:00
     * @param sensitivity   告警灵敏度1：小 2：中3：大
     * @param deviceSn      设备序列号
     * @return
     */
    @FormUrlEncoded
    @POST("/device/update/params")
    Observable<ApiModel> updateParams(@Field("deviceSn") String deviceSn, @Field("alarmType") String alarmType, @Field("calendar") String calendar, @Field("sensitivity") String sensitivity);

    /**
     * @param deviceInfo 设备信息格式{nickName：”“}}
     * @param deviceSn   设备序列号
     * @return
     */
    @FormUrlEncoded
    @POST("/device/update/info")
    Observable<ApiModel> updateInfo(@Field("deviceSn") String deviceSn, @Field("deviceInfo") String deviceInfo);

    /**
     * @param code     解绑设备时第二步答应的密码
     * @param deviceSn 设备序列号
     * @return
     */
    @FormUrlEncoded
    @POST("/device/unbind")
    Observable<ApiModel> unband(@Field("code") String code, @Field("deviceSn") String deviceSn);

    /**
     * 校验解绑验证码
     *
     * @param code     解绑验证码
     * @param deviceSn 设备序列号
     * @return
     */

    @FormUrlEncoded
    @POST("/device/unbind/validate")
    Observable<ApiModel> checkoutUnbandCode(@Field("code") String code, @Field("deviceSn") String deviceSn);

    /**
     * 请求告警记录
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/device/warns")
    Observable<MainDeviceApi<AlarmPicBean>> getAlarmPic(@Query("page") int page, @Query("pageSize") String pageSize, @Query("dateDiff") int dateDiff);

    /**
     * 临时选择告警记录
     *
     * @param page
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/device/warns/date")
    Observable<ApiModel<SelectPicBean>> selectAlarmPic(
            @Field("deviceSn") String deviceSn,
            @Field("endDate") String endDate,
            @Field("page") int page,
            @Field("pageSize") String pageSize,
            @Field("startDate") String startDate);

    /**
     * 人脸管理接口
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/faces/member")
    Observable<MainDeviceApi<FaceManager>> addFaceManage(@Query("page") int page, @Query("pageSize") String pageSize);

    /**
     * 添加一起看、好友
     *
     * @param aliasId
     * @return
     */
    @FormUrlEncoded
    @POST("/friend/add")
    Observable<ApiModel> addFridents(@Field("aliasId") String aliasId);

    /**
     * 家庭成员添加人脸
     *
     * @param avatar
     * @param nickname
     * @return
     */
    @FormUrlEncoded
    @POST("/faces/add")
    Observable<ApiModel> addFamly(@Field("avatar") String avatar, @Field("nickname") String nickname);

    /**
     * 删除好友
     *
     * @param aliasId
     * @return
     */
    @FormUrlEncoded
    @POST("/friend/delete")
    Observable<ApiModel> delteFridents(@Field("aliasId") String aliasId);

    /**
     * 删除人脸
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/faces/delete")
    Observable<ApiModel> delteFamly(@Field("id") int id);

    /**
     * 好友管理列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/friend/list")
    Observable<MainDeviceApi<FridentsManagerbean>> getFridentList(@Query("page") int page, @Query("pageSize") String pageSize);

    /**
     * 搜索注册好友
     *
     * @param search
     * @return
     */
    @GET("/member/find")
    Observable<ApiModel<FridentsBean>> searchFridents(@Query("search") String search);

    /**
     * 查询成员信息
     *
     * @param aliasId
     * @param deviceSn
     * @return
     */
    @FormUrlEncoded
    @POST("/device/member")
    Observable<ApiModel<NickNamePOJO>> member(@Field("aliasId") String aliasId, @Field("deviceSn") String deviceSn);

    /**
     * 管理设备
     *
     * @param token
     * @param deviceSn
     * @return
     */
    @FormUrlEncoded
    @POST("/device/invite")
    Observable<ApiModel> addFamily_Together(@Field("token") String token, @Field("deviceSn") String deviceSn);

    /**
     * 移除设备成员
     *
     * @param aliasId
     * @param deviceSn
     * @return
     */
    @FormUrlEncoded
    @POST("/device/remove")
    Observable<ApiModel> deletedFamily(@Field("aliasId") String aliasId, @Field("deviceSn") String deviceSn);

    /**
     * 重置设备
     *
     * @param deviceSn
     * @return
     */
    @FormUrlEncoded
    @POST("/device/reset")
    Observable<ApiModel> reset(@Field("deviceSn") String deviceSn);


    /**
     * 查询一起看
     *
     * @param deviceSn
     * @return
     */
    @GET("/device/family")
    Observable<ApiModel<List<FridentsBean>>> checkLookTogether(@Query("deviceSn") String deviceSn);


    /**
     * 消息列表
     *
     * @return
     */
    @GET("/member/messages")
    Observable<MainDeviceApi<MessageBean>> getMessageList(@Query("page") int page, @Query("pageSize") String pageSize);

    /**
     * 发送邮箱验证码
     *
     * @param email
     * @return
     */
    @FormUrlEncoded
    @POST("/member/email/bind/code")
    Observable<ApiModel> sendEmailCode(@Field("email") String email);

    /**
     * 发送手机验证码
     *
     * @param mobile
     * @return
     */
    @FormUrlEncoded
    @POST("/member/phone/bind/code")
    Observable<ApiModel> sendMoblieCode(@Field("mobile") String mobile);

    /**
     * 提交绑定邮箱验证码
     *
     * @param code  邮箱验证码
     * @param email 邮箱地址
     * @return
     */
    @FormUrlEncoded
    @POST("/member/bind/email")
    Observable<ApiModel> bandEmailCode(@Field("code") String code, @Field("email") String email);

    /**
     * 提交绑定手机验证码
     *
     * @param code   手机验证码
     * @param mobile 手机号码
     * @return
     */
    @FormUrlEncoded
    @POST("/member/bind/phone")
    Observable<ApiModel> bandMoblieCode(@Field("code") String code, @Field("mobile") String mobile);

    /**
     * 解绑请求验证码
     *
     * @param mobile 手机号码
     * @return
     */
    @FormUrlEncoded
    @POST("/member/phone/unbind/code")
    Observable<ApiModel> bandMoble(@Field("mobile") String mobile);


    /**
     * 解绑请求验证码
     *
     * @param email 解绑邮箱
     * @return
     */
    @FormUrlEncoded
    @POST("/member/email/unbind/code")
    Observable<ApiModel> bandEamil(@Field("email") String email);


    /**
     * 开启两步验证
     *
     * @param twiceVerify     是否开启两步验证
     * @param twiceVerifyType 两步验证类型
     * @return
     */
    @FormUrlEncoded
    @POST("/member/edit/verify")
    Observable<ApiModel> openTwo(@Field("twiceVerify") int twiceVerify, @Field("twiceVerifyType") String twiceVerifyType);

    /**
     * 问题反馈
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/member/send/opinion")
    Observable<ApiModel> addFeedback(
            @Field("contact") String contact,
            @Field("content") String content,
            @Field("userName") String userName,
            @Field("deviceName") String deviceName,
            @Field("deviceSn") String deviceSn,
            @Query("fileTokens") String fileTokens
    );

    /**
     * 反馈列表
     *
     * @return
     */
    @GET("/faqs/new")
    Observable<ApiModel<ArrayList<FeedbackBean>>> getFeedbackList(@Query("page") int page, @Query("pageSize") String pageSize);

    /**
     * 査詢反馈
     *
     * @param id
     * @return
     */
    @GET("/faq/info")
    Observable<ApiModel<FeedbackBean>> getFeedbackData(@Query("id") int id);

    /**
     * 个人中心信息
     *
     * @return
     */
    @GET("/member/center")
    Observable<ApiModel<UserMainMessage>> getMainMessage();

    /**
     * 提交密码
     *
     * @param pwd    当前登录密码
     * @param newPwd 新密码
     * @return
     */
    @FormUrlEncoded
    @POST("/member/change/pwd")
    Observable<ApiModel> submitPaaword(@Field("newPwd") String newPwd, @Field("pwd") String pwd);

    /*
     * 修改语言设置
     *
     * @param autoLanguage 是否自动语言
     * @param language 语言
     * @return
     */
    @FormUrlEncoded
    @POST("/member/edit")
    Observable<ApiModel> editUserLanger(@Field("autoLanguage") int autoLanguage, @Field("language") String language);

    /*
     * 修改用户信息
     *
     * @param avatar 头像
     * @param language 语言
     * @param nickname 昵称
     * @return
     */
    @FormUrlEncoded
    @POST("/member/edit")
    Observable<ApiModel> editUserMessage(@Field("avatar") String avatar, @Field("language") String language, @Field("nickname") String nickname);

    /*
     * 设置人体检测
     * */
    @FormUrlEncoded
    @POST("/device/change/personDetection")
    Observable<ApiModel> setPersonDetection(@Field("deviceSn") String deviceSn, @Field("personDetection") String personDetection);

    /*
     设置口罩检测检测
     */
    @FormUrlEncoded
    @POST("/device/change/maskDetection")
    Observable<ApiModel> setMaskDetection(@Field("deviceSn") String deviceSn, @Field("maskDetection") String maskDetection);

    /*
   设置车检测检测
   */
    @FormUrlEncoded
    @POST("/device/change/vehicleDetection")
    Observable<ApiModel> setVehicleDetection(@Field("deviceSn") String deviceSn, @Field("vehicleDetection") String vehicleDetection);

    /*
   设置自行车检测
   */
    @FormUrlEncoded
    @POST("/device/change/bikeDetection")
    Observable<ApiModel> setBikeDetection(@Field("deviceSn") String deviceSn, @Field("bikeDetection") String bikeDetection);

    /*
   设置宠物检测检测
   */
    @FormUrlEncoded
    @POST("/device/change/petDetection")
    Observable<ApiModel> setPetDetection(@Field("deviceSn") String deviceSn, @Field("petDetection") String petDetection);


    /*
   设置告警页面检测类型
   */
    @FormUrlEncoded
    @POST("/device/change/detection")
    Observable<ApiModel> setDetection(@Field("deviceSn") String deviceSn,
                                      @Field("petDetection") String petDetection,
                                      @Field("vehicleDetection") String vehicleDetection,
                                      @Field("bikeDetection") String bikeDetection,
                                      @Field("maskDetection") String maskDetection,
                                      @Field("personDetection") String personDetection);

    /*
         查询告警页面检测类型
    */
    @GET("/device/change/detection")
    Observable<ApiModel<DetectionBean>> getDetection(@Query("deviceSn") String deviceSn);

    /**
     * 设备版本更新
     *
     * @param revision 版本号
     * @return
     */
    @FormUrlEncoded
    @POST("/device/check/update")
    Observable<ApiModel<DeviceVersonBean>> checkDeviceUpDate(@Field("revision") String revision);

    /**
     * 发送用户隐私信息授权通知
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/member/send/agreement")
    Observable<ApiModel> agreement(@Field("type") int type,@Field("email") String email);


    /**
     * 打开推送通知
     * @return
     */
    @FormUrlEncoded
    @POST("/member/change/push/type")
    Observable<ApiModel> openPush(@Field("pushType") String pushType);

    /**
     *更新sn码
     * @return
     */
    @FormUrlEncoded
    @POST("device/update/sn")
    Observable<ApiModel> updateSn(@Field("deviceSn") String deviceSn, @Field("serialNo") String serialNo);

    /**
     * 获取设备状态推送
     * @return
     */
    @FormUrlEncoded
    @POST("/member/change/deviceStatsSubscribed")
    Observable<ApiModel> deviceStatsSubscribed(@Field("status") String status);

    /**
     * 日期全部报警记录
     * @return
     */
    @FormUrlEncoded
    @POST("/device/warns/date/page")
    Observable<AlertsListPOJO> datePage(
            @Field("deviceSn") String deviceSn,
            @Field("startDate") String startDate,
            @Field("endDate") String  endDate,
            @Field("page") int  page,
            @Field("pageSize") int  pageSize);


    /**
     * 全部报警记录（新）
     * @return
     */
    @FormUrlEncoded
    @POST("/device/warns/group/date")
    Observable<AlertsListDataPOJO> groupDate(
            @Field("deviceSn") String deviceSn,
            @Field("startDate") String startDate,
            @Field("endDate") String  endDate,
            @Field("dateDiff") int  dateDiff
    );
}
