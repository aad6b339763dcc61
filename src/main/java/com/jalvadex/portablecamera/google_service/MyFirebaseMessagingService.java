/*
 * Handles incoming Firebase Cloud Messaging alerts for cameras. It takes the title and body from
 * the notification payload or the data payload, then gets a detection result either from the
 * message itself or by sending the image through BrainFrameUtils, and stores that result under a
 * key cut from the image URL. updateDeviceScreen broadcasts the alert to on-screen views and, for
 * messages newer than the last one stored for that device, saves the image and the alert as JSON
 * in preferences. sendNotification builds a custom notification whose picture Glide fills in
 * later, and may also start the floating window service. bfUtils is set per message in
 * onMessageReceived and read by sendNotification, so that order of calls is required.
 */
package com.jalvadex.portablecamera.google_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.BrainFrameUtils;
import com.jalvadex.common.utils.ImageUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.portablecamera.FloatingLayout;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.portablecamera.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";

    /**
     * Replaced for each message, using that message's deviceSn. sendNotification reads it, so it
     * must be set before that call.
     */
    private BrainFrameUtils bfUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "firebase onCreate");
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "From: " + remoteMessage.getFrom());

        // Ignore messages that carry neither a notification nor a data payload.
        if (remoteMessage.getNotification() == null &&
                (remoteMessage.getData() == null || remoteMessage.getData().isEmpty())) {
            LogUtil.e(TAG, "Nothing to display");
            return;
        }

        // The empty defaults stay when the data payload lacks a title or body key. A notification
        // payload can still give null here, and sendNotification's TextUtils.isEmpty check treats
        // null like empty.
        String title = "";
        String body = "";
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        } else {
            if (remoteMessage.getData().containsKey(TITLE_KEY))
                title = remoteMessage.getData().get(TITLE_KEY);
            if (remoteMessage.getData().containsKey(BODY_KEY))
                body = remoteMessage.getData().get(BODY_KEY);
        }
        //根据不同的设备获取是否显示检测框
        bfUtils = new BrainFrameUtils(getApplicationContext(), remoteMessage.getData().get("deviceSn"));
        // When the message already carries a detection result, the else branch uses it as is.
        // Otherwise the image is sent out and the result is fetched in the first branch.
        String bfResponse = remoteMessage.getData().get("detectionResult");
        Response result = null;
        // Both branches cut a preferences key from this URL, so the data payload must contain an
        // image entry.
        String imgUrl = remoteMessage.getData().get("image");
        if (bfResponse == null) {
            try {
                // The stored alert-boxes setting defaults to 1, and it is passed as true only when
                // it equals 1.
                final int wantsBoxes = (Integer) ADSharedPreferences.get(getApplicationContext(), Content.APP_ALERTS_BOXES, 1);
                // An IOException leaves result null, which the block below turns into "[]".
                result = bfUtils.sendBrainFrame(imgUrl, wantsBoxes == 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // No reply, or any HTTP code other than 200, makes the result the empty JSON array
                // "[]", and nothing is stored.
                if (result != null && result.code() == 200) {
                    bfResponse = result.body().string();
                    //保存BrainFrame返回数据以图像地址后缀作为key
                    int indexOfChar = imgUrl.indexOf('/', 8);
                    String imageUrlLocal = imgUrl.substring(indexOfChar + 1);
                    indexOfChar = imageUrlLocal.indexOf('.');
                    imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);
                    // The stored value is built by string concatenation: the raw response, a
                    // newline, then a one-field JSON object holding the body text.
                    ADSharedPreferences.put(getApplicationContext(), imageUrlLocal, bfResponse + "\n" + "{\"body\":\"" + body + "\"}");
                } else {
                    bfResponse = "[]";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs before the notification check, so views are updated even when no notification
            // is posted.
            updateDeviceScreen(remoteMessage.getData(), bfResponse);
            int deviceAlerts = (Integer) ADSharedPreferences.get(this, Content.APP_ALERTS_NOTIFY, 1);
            int security = (Integer) ADSharedPreferences.get(this, remoteMessage.getData().get("deviceSn") + "brainframe_features", 0);
            // A notification is posted when the alerts setting is 0 and this device's stored
            // feature value equals the securitymode resource id, or whenever matchResults accepts
            // the result.
            if ((deviceAlerts == 0 && security == R.string.key_device_settings_securitymode)
                    || bfUtils.matchResults(bfResponse)) {
                sendNotification(remoteMessage.getData(), title, body, bfResponse);
            }
        } else {
            //保存BrainFrame返回数据以图像地址后缀作为key
            int indexOfChar = imgUrl.indexOf('/', 8);
            String imageUrlLocal = imgUrl.substring(indexOfChar + 1);
            indexOfChar = imageUrlLocal.indexOf('.');
            imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);
            updateDeviceScreen(remoteMessage.getData(), bfResponse);
            ADSharedPreferences.put(getApplicationContext(), imageUrlLocal, bfResponse);
            int deviceAlerts = (Integer) ADSharedPreferences.get(this, Content.APP_ALERTS_NOTIFY, 1);
            int security = (Integer) ADSharedPreferences.get(this, remoteMessage.getData().get("deviceSn") + "brainframe_features", 0);
            if ((deviceAlerts == 0 && security == R.string.key_device_settings_securitymode)
                    || bfUtils.matchResults(bfResponse)) {
                sendNotification(remoteMessage.getData(), title, body, bfResponse);
            }
        }
    }

    /**
     * Type 2 messages, and type 1 messages with alarmType "3", are skipped entirely. Every other
     * message is broadcast as update_camera_image. Before the broadcast, the message is recorded
     * as the device's latest alert when its createdTime is later than the stored last_play_time. A
     * type 1 message needs an alarmType, since equals is called on it.
     */
    private void updateDeviceScreen(Map<String, String> messageBody, String bfResponse) {
        String alarmType = messageBody.get("alarmType");
        // A missing or empty type counts as 0, and a non-numeric type throws
        // NumberFormatException.
        int type = 0;
        if (!TextUtils.isEmpty(messageBody.get("type"))) {
            type = Integer.parseInt(Objects.requireNonNull(messageBody.get("type")));
        }
        if (type == 2 || (type == 1 && alarmType.equals("3"))) {
        } else {
            Intent intent = new Intent();
            intent.setAction("update_camera_image");
            intent.putExtra("createdTime", messageBody.get("createdTime"));
            intent.putExtra("deviceSn", messageBody.get("deviceSn"));
            intent.putExtra("imageUrl", messageBody.get("image"));
            intent.putExtra("bfResponse", bfResponse);
            intent.putExtra("alarmType", messageBody.get("alarmType"));
            // 设置当前播放的最新消息时间，防止较早的消息后推送

            long storeFileTime = Long.valueOf((String) ADSharedPreferences.get(this, "last_play_time" + messageBody.get("deviceSn"), "0"));
            long urlTime = Long.valueOf(messageBody.get("createdTime"));
            if (urlTime >  storeFileTime) {
                // 通过 Bundle 生成 Json 对象，通过JSON对象设置通知的其它属性
                Bundle bundle = intent.getExtras();
                // Extras are copied one by one. A null value is left out, because JSONObject.put
                // with null removes the key, and a key that fails is skipped.
                JSONObject json = new JSONObject();
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    try {
                        json.put(key, JSONObject.wrap(bundle.get(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String deviceSn = messageBody.get("deviceSn");
                ADSharedPreferences.put(this, "last_notification" + deviceSn, json.toString());
                // 将播放的文件存入最后的本地文件中，防止轮讯导致的较早消息后推
                String pathname = this.getFilesDir().getAbsolutePath() + "/playBackPic";
                File file = new File(pathname);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 使用监视时间作为文件名
                String path = pathname + "/" + messageBody.get("videoName").replace(":", "-").split(".jpg")[0] + ".JPEG";
                try {
                    file = new File(path);
                    // A name that resolves outside playBackPic, for example one holding "../",
                    // jumps to the catch block. That skips the download and both preference writes
                    // below.
                    if (!isInsideFolder(new File(pathname), file)) {
                        throw new IOException("Invalid file name: " + path);
                    }
                    // A file that already has this name is reused, not downloaded again.
                    if (!file.exists()) {
                        ImageUtil.saveImage(messageBody.get("image"), path);
                    }
                    // Both keys are written together after the folder check, so last_push_file and
                    // last_play_time move forward as a pair.
                    ADSharedPreferences.put(this, "last_push_file" + messageBody.get("deviceSn"), path);
                    ADSharedPreferences.put(this, "last_play_time" + messageBody.get("deviceSn"), messageBody.get("createdTime"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Sent for every message that was not skipped, including older ones that did not
            // change the stored state.
            sendBroadcast(intent);

        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The added separator stops a sibling
     * such as playBackPicX from passing the prefix test against playBackPic.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        LogUtil.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Builds a job that runs MyJobService under a fixed tag and hands it to the Play services
        // driver to schedule.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        LogUtil.d(TAG, "Short lived task is done.");
    }

    /**
     * Does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param messageBody FCM message data received.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void sendNotification(Map<String, String> messageBody, String title1, String body1, String bfResponse) {
        String title2;
        String message;
        // With no title, the body becomes the title, and when showTime is 1 the body is replaced
        // by the formatted createdTime. Example: title "", body "Motion" and showTime 1 give title
        // "Motion" and the time as body. With a title, showTime 1 appends the time on a new line
        // instead. showTime must be present and numeric, or Integer.valueOf throws.
        if (TextUtils.isEmpty(title1)) {
            title1 = body1;
            int showTime = Integer.valueOf(messageBody.get("showTime"));
            String createdTime = messageBody.get("createdTime");
            if (showTime == 1) {
                body1 = String.format("%s", TimeUtils.timedate(createdTime));
            }
        } else {
            int showTime = Integer.valueOf(messageBody.get("showTime"));
            String createdTime = messageBody.get("createdTime");
            if (showTime == 1) {
                body1 = String.format("%s\n%s", body1, TimeUtils.timedate(createdTime));
            }
        }
        title2 = title1;
        String title = messageBody.get("deviceName");
        message = body1;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("alarmType", messageBody.get("alarmType"));
        intent.putExtra("image", messageBody.get("image"));//得到图片的地址
        intent.putExtra("deviceSn", messageBody.get("deviceSn"));//得到设备的SN
        intent.putExtra("videoName", messageBody.get("videoName"));//得到报警的时间
        intent.putExtra("deviceName", messageBody.get("deviceName"));
        intent.putExtra("createdTime", messageBody.get("createdTime"));
        intent.putExtra("imageUrl", messageBody.get("image"));
        intent.putExtra("bfResponse", bfResponse);
        // memberType and type are added as ints only when present and non-empty, and non-numeric
        // values throw NumberFormatException.
        if (!TextUtils.isEmpty(messageBody.get("memberType"))) {
            int member_type = Integer.parseInt(Objects.requireNonNull(messageBody.get("memberType")));
            intent.putExtra("memberType", member_type);
        }
        if (!TextUtils.isEmpty(messageBody.get("type"))) {
            int type = Integer.parseInt(messageBody.get("type"));
            intent.putExtra("type", type);
        }
        // The request code is taken from the current time, so each alert keeps its own intent
        // and FLAG_UPDATE_CURRENT does not overwrite an earlier alert's extras.
        int num = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent.getActivity(this, num /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Alternating off and on durations in milliseconds, starting with a 500 ms delay.
        long[] pattern = {500, 500, 500, 500, 500};
        // A random id from 0 to 99, used as the notification id and as the Glide target's id, and
        // also added to PTCApplication.list.
        int possion = (int) (Math.random() * (100));
        PTCApplication.list.add(possion);
        String image = messageBody.get("image");
        String channelId = getResources().getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_navigation_layout);
        remoteViews.setTextViewText(R.id.notification_title, title2);
        remoteViews.setTextViewText(R.id.notification_message, message);

        // This layout serves as both the collapsed and the expanded view. The message text, which
        // may include the time, goes in its tv_time field.
        RemoteViews remoteViewstitle = new RemoteViews(getPackageName(), R.layout.custom_navigation_title_layout);
        remoteViewstitle.setTextViewText(R.id.notification_title, title2);
        remoteViewstitle.setTextViewText(R.id.tv_time, message);


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.jpush_notification_icon)
                        .setColor(Color.rgb(61, 93, 170))
                        .setCustomBigContentView(remoteViewstitle)
                        .setContent(remoteViewstitle)
                        .setAutoCancel(true)
                        .setNumber(4)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setTicker(title2)
                        .setContentText(title2)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // The floating-window preference defaults to 0. When it is 1 after the overlay check, the
        // floating window service is started at the end.
        int useICU = (Integer) ADSharedPreferences.get(this, Content.APP_ALERTS_ICU, 0);
        // Floating window requires the API level to be 23 or higher and permission needs to be given
        if (useICU == 1 && !Settings.canDrawOverlays(this)) {
            // Disable the setting and run as normal if permission is not given
            ADSharedPreferences.put(this, Content.APP_ALERTS_ICU, 0);
            useICU = 0;
        }
        LogUtil.d("MyFirebaseMsging:ICU", Integer.toString(useICU));
        int vibrateSetting = (Integer) ADSharedPreferences.get(this, Content.APP_ALERTS_VIBRATE, 0);
        LogUtil.d("MyFirebaseMsging:Vibrate", Integer.toString(vibrateSetting));
        // Vibration is set on the builder only when the setting is on and matchResults accepts
        // this result. From Oreo on, the channel created below governs vibration.
        if (vibrateSetting == 1 && bfUtils.matchResults(bfResponse)) {
            LogUtil.d("MyFirebaseMsging:Vibrate", "Setting vibrate pattern");
            notificationBuilder = notificationBuilder.setVibrate(pattern);
        }
        // A channel keeps the importance and vibration it was made with, so each choice of the
        // vibrate setting posts to its own channel.
        if (vibrateSetting == 1) {
            channelId += bfUtils.matchResults(bfResponse) ? "_vibrate" : "_quiet";
            notificationBuilder.setChannelId(channelId);
        }
        // Built before the picture loads, because NotificationTarget needs a Notification. Glide
        // loads the bitmap asynchronously, sets it into remoteViewstitle and posts again under id
        // possion.
        Notification notification = notificationBuilder.build();
        NotificationTarget notificationTarget = new NotificationTarget(this,
                R.id.notification_image,
                remoteViewstitle,
                notification,
                possion);
        // Without an image URL, the notification is shown with no picture.
        if (!TextUtils.isEmpty(image)) {
            Glide.with(this)
                    .asBitmap()
                    .load(new MyGlideUrl(image))
                    .into(notificationTarget);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // A matching result gets a high-importance vibrating channel, and any other result
            // gets a low-importance silent one. All three channels share one visible name and
            // differ only by the id suffix added above.
            if (vibrateSetting == 1) {
                if (bfUtils.matchResults(bfResponse)) {
                    channel = new NotificationChannel(channelId,
                            "Smart alerts",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(pattern);
                } else {
                    channel = new NotificationChannel(channelId,
                            "Smart alerts",
                            NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                }
            } else {
                channel = new NotificationChannel(channelId,
                        "Smart alerts",
                        NotificationManager.IMPORTANCE_DEFAULT);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Posted from a fresh build under id possion. The earlier build is used only by the Glide
        // target.
        notificationManager.notify(possion, notificationBuilder.build());

        // The floating window receives the same extras as the activity intent, plus the adjusted
        // title and body, and is started as a service.
        if (useICU == 1) {
            Intent intent_floating_win = new Intent(this, FloatingLayout.class);
            intent_floating_win.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_floating_win.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_floating_win.putExtra("alarmType", messageBody.get("alarmType"));
            intent_floating_win.putExtra("image", messageBody.get("image"));//得到图片的地址
            intent_floating_win.putExtra("deviceSn", messageBody.get("deviceSn"));//得到设备的SN
            intent_floating_win.putExtra("videoName", messageBody.get("videoName"));//得到报警的时间
            intent_floating_win.putExtra("deviceName", messageBody.get("deviceName"));
            intent_floating_win.putExtra("createdTime", messageBody.get("createdTime"));
            intent_floating_win.putExtra("imageUrl", messageBody.get("image"));
            if (!TextUtils.isEmpty(messageBody.get("memberType"))) {
                int member_type = Integer.parseInt(Objects.requireNonNull(messageBody.get("memberType")));
                intent_floating_win.putExtra("memberType", member_type);
            }
            if (!TextUtils.isEmpty(messageBody.get("type"))) {
                int type = Integer.parseInt(Objects.requireNonNull(messageBody.get("type")));
                intent_floating_win.putExtra("type", type);
            }
            intent_floating_win.putExtra("bfResponse", bfResponse);
            intent_floating_win.putExtra("title", title1);
            intent_floating_win.putExtra("body", body1);
            LogUtil.d("MyFirebaseMsging", "FloatingWindowIntent");
            getApplicationContext().startService(intent_floating_win);
        }
    }
}
