/*
 * Turns a map of push-message fields into a system notification. sendNotification builds a tap
 * intent for MainActivity carrying the alarmType, image, deviceSn and videoName values, and falls
 * back to a fixed default for a missing title or message. It then downloads the image through
 * Universal Image Loader. Only when the download completes is the notification built with the
 * bitmap as its large icon, a channel registered on Android 8.0 and above, and the result posted.
 */
package com.jalvadex.portablecamera.google_service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.portablecamera.MainActivity;
import com.jalvadex.portablecamera.R;

import java.util.HashMap;
import java.util.Map;

public class FcmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The notification ID is fixed, so each posted notification replaces the previous one instead
     * of stacking.
     */
    private static final int MY_NOTIFICATION_ID = 1232;

    public FcmBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context,final Intent intent) {
        Map fcmData = new HashMap();
    }

    private void sendNotification(final Context ctx,Map<String, String> fcmData) {
        ctx.getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Keys missing from the map give null extras. FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // MainActivity forward by removing the activities above it.
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("alarmType", fcmData.get("alarmType"));
        intent.putExtra("image", fcmData.get("image"));
        intent.putExtra("deviceSn", fcmData.get("deviceSn"));
        intent.putExtra("videoName", fcmData.get("videoName"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once, after
        // which it is cancelled.
        final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // 通知标题
        String tmpTitle = fcmData.get("title");
        // A null or empty title falls back to a fixed default string, and the message below does
        // the same.
        if(TextUtils.isEmpty(tmpTitle)){
            tmpTitle = "eyeCloud";
        }
        final String title = tmpTitle;
        // 通知内容
        String tmpContent = fcmData.get("message");
        if(TextUtils.isEmpty(tmpContent)){
            tmpContent = "eyeCloud";
        }
        final String content = tmpContent;
        // 图标
        String image = fcmData.get("image");
        // Loading is asynchronous, and the notification is posted only from onLoadingComplete, so
        // a failed or cancelled download posts nothing.
        ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtil.d(TAG,"图片开始下载 ： " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtil.d(TAG,"图片下载失败 ： " + failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtil.d(TAG,"图片下载成功了");
                // The builder and the channel must use this same ID, because on Android 8.0 and
                // above a notification posted to a channel that does not exist is not shown.
                String channelId = "123";
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(ctx, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(title)
                        .setContentText(content)
                                .setLargeIcon(loadedImage)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                // Channels exist only from API 26 onward; creating one with an ID that already
                // exists does not add a duplicate.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId,
                            "Smart alerts",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }

                notificationManager.notify(MY_NOTIFICATION_ID, notificationBuilder.build());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
