/*
 * Binds DeviceItem rows for a camera list, with a header on the first row and a footer on the
 * last. convert sets each row's status text, camera-kind icon and preview image, and wires click
 * handlers to seven callback interfaces that the hosting screen registers through the setters. The
 * preview comes either from a download named in the last stored notification or from a local frame
 * file, chosen by comparing two timestamps kept in ADSharedPreferences under keys ending in the
 * device serial. refresh replaces the rows and the device count shown in the header.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalvadex.common.mycord.MyCordActivity;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DrawBoxes;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.portablecamera.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListAdapter extends CommonAdapter<DeviceItem> {
    private Context mContext;
    /**
     * The list passed to the constructor; refresh changes it in place and convert reads rows
     * through it.
     */
    private List<DeviceItem> list;
    private OnItemSetingClickListener mOnItemSetingClickListener;
    private OnItemPlaybackClickListener mOnItemPlaybackClickListener;
    private OnItemScanClickListener mOnItemScanClickListener;
    private OnItemlineClickListener mOnItemlineClickListener;
    private OnItemAddClickListener mOnItemAddClickListener;
    private OnItemCordClickListener mOnItemCordClickListener;
    private OnItemFootAddClickListener mOnItemFootAddClickListener;

    /**
     * Count shown in the header, set by the constructor and refresh separately from the rows, so
     * it need not match the list size.
     */
    private int deviceCont = 0;

    public DeviceListAdapter(Context context, int layoutId, List<DeviceItem> datas, int Cont) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
        deviceCont = Cont;
    }

    /**
     * Clears and refills the held list, stores the new header count, then rebinds every row. The
     * caller must pass a different list object than the one held, since clearing first would empty
     * it.
     */
    public void refresh(List<DeviceItem> datas, int Cont) {
        list.clear();
        list.addAll(datas);
        deviceCont = Cont;
        notifyDataSetChanged();
    }

    /**
     * The id is the item's hashCode widened to long, so two items with equal hashes get the same
     * id.
     */
    @Override
    public long getItemId(int position) {
        return list.get(position).hashCode();
    }

    /**
     * Called for each bound row; views are looked up by id from the holder, and every listener is
     * attached again on each bind, capturing this row's data.
     */
    @Override
    protected void convert(ViewHolder holder, final DeviceItem data, final int position) {

        TextView station = (TextView) holder.getView(R.id.station);
        ImageView camera_kind = (ImageView) holder.getView(R.id.camera_kind);
        TextView camera_name = (TextView) holder.getView(R.id.camera_name);
        TextView scan = (TextView) holder.getView(R.id.scan);
        TextView playback = (TextView) holder.getView(R.id.playback);
        TextView setting = (TextView) holder.getView(R.id.setting);
        View base_view = (View) holder.getView(R.id.base_view);
        ImageView iv_status = (ImageView) holder.getView(R.id.iv_status);//状态
        ImageView cammer_backgroudn = (ImageView) holder.getView(R.id.cammer_backgroudn);//图片
        RelativeLayout framelayout_eye = (RelativeLayout) holder.getView(R.id.framelayout_eye);
        RelativeLayout main_listview_foot_linear = (RelativeLayout) holder.getView(R.id.main_listview_foot_linear);
        LinearLayout add_new_cammer = (LinearLayout) holder.getView(R.id.add_new_cammer);
        LinearLayout share_new_camera = (LinearLayout) holder.getView(R.id.share_new_camera);


        LinearLayout ll_common_title_back = (LinearLayout) holder.getView(R.id.ll_common_title_back);
        LinearLayout ll_empty_qrCode = (LinearLayout) holder.getView(R.id.ll_empty_qrCode);
        TextView main_nick_name = (TextView) holder.getView(R.id.main_nick_name2);
        TextView tv_common_title_middle = (TextView) holder.getView(R.id.tv_common_title_middle);
        ImageView ivClickShare = (ImageView) holder.getView(R.id.iv_click_share);

        // The last row carries the footer.
        if (position == list.size() - 1 && list.size() != 0) {
            //说明是底部
            main_listview_foot_linear.setVisibility(View.VISIBLE);
        } else {
            // With three rows only position 2 shows the footer; every other row hides it, which
            // also hides a footer left on a recycled view.
            main_listview_foot_linear.setVisibility(View.GONE);
        }


        // Only the first row fills the header title size and count text.
        if (position == 0) {
            //页面头部
            CommonUtil.titleTextSize(tv_common_title_middle, mContext);

            String tv_main_number = "";
            // Zero or a negative count shows the no-device string; any positive count, whether 1
            // or more, becomes the number, a space and the active label, e.g. 3 gives "3 "
            // followed by that label.
            if (deviceCont <= 0) {
                tv_main_number = mContext.getResources().getString(R.string.key_device_nodevice);
            } else if (deviceCont == 1) {
                tv_main_number = deviceCont + " " + mContext.getResources().getString(R.string.key_device_active);
            } else {
                tv_main_number = deviceCont + " " + mContext.getResources().getString(R.string.key_device_active);
            }
            main_nick_name.setText(tv_main_number);

        }


        // Each handler first hands its own view to CommonUtil.disabledView, then calls the
        // registered callback. The callback field is read at click time, so a setter called after
        // binding still takes effect.
        ll_common_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.disabledView(ll_common_title_back);
                mOnItemAddClickListener.onItemAddClickListener();


            }
        });
        ll_empty_qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.disabledView(ll_empty_qrCode);
                mOnItemCordClickListener.onItemCordClickListener();


            }
        });
        // The share icon opens MyCordActivity directly without going through any callback.
        ivClickShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, MyCordActivity.class));
            }
        });


        // The last row hides its divider view.
        if (position == list.size() - 1) {
            //最后一条
            base_view.setVisibility(View.GONE);
        }
        //更新数据库

        CommonUtil.updateInTx(mContext, data.deviceSn, data.nickname);

        //设置
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online flag given to the callback is status == 1, so status 2 and any other
                // value both count as offline.
                CommonUtil.disabledView(setting);
                if (data.status == 1) {
                    mOnItemSetingClickListener.onItemSetingClickListener(data.status == 1, data);
                    //在线的时候
                } else {
                    mOnItemSetingClickListener.onItemSetingClickListener(data.status == 1, data);
                    //离线
                }
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scan follows the same order as settings: the view goes to disabledView, then the
                // item is reported with its online flag.
                CommonUtil.disabledView(scan);
                if (data.status == 1) {
                    mOnItemScanClickListener.onItemScanClickListener(data.status == 1, data);
                    //在线的时候
                } else {
                    mOnItemScanClickListener.onItemScanClickListener(data.status == 1, data);
                    //离线
                }

            }
        });
        camera_name.setText(data.nickname);
        playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回放
                CommonUtil.disabledView(playback);

                // Playback reports the item and its online flag the same way.
                if (data.status == 1) {
                    mOnItemPlaybackClickListener.onItemPlaybackClickListener(data.status == 1, data);
                    //在线的时候
                } else {
                    mOnItemPlaybackClickListener.onItemPlaybackClickListener(data.status == 1, data);
                    //离线
                }
            }
        });

        //设置在线/状况

        if (data.status == 1) {
            // Status 1 shows the online string in green with the live icon; status 2 and any other
            // value get the same white offline text and icon.
            station.setText(R.string.key_device_online);
            station.setTextColor(Color.GREEN);
            iv_status.setImageResource(R.drawable.icon_main_status_live);
        } else if (data.status == 2) {
            station.setText(R.string.key_device_offline);
            station.setTextColor(Color.WHITE);
            iv_status.setImageResource(R.drawable.icon_main_status_offline);
        } else {
            station.setText(R.string.key_device_offline);
            station.setTextColor(Color.WHITE);
            iv_status.setImageResource(R.drawable.icon_main_status_offline);
        }


        // Type 1 devices use the main_cammer_m icon and show the scan and settings buttons; every
        // other type gets main_cammer_s and hides both.
        if (data.type == 1) {
            camera_kind.setImageResource(R.mipmap.main_cammer_m);
            scan.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);
        } else {
            camera_kind.setImageResource(R.mipmap.main_cammer_s);
            scan.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
        }


        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();
        String device_sn = data.deviceSn;
        // Defaults used when no notification can be read: an empty URL and urlTime 0, which leads
        // to the local-file branch below.
        String imageUrl = "";
        String bfResponse = "";
        String alarmType = "";
        long urlTime = 0;
        // The last notification for this device is a JSON string stored under "last_notification"
        // plus the serial; a missing entry comes back as "", which fails to parse.
        String notificaitonStr = (String) ADSharedPreferences.get(mContext, "last_notification" + device_sn, "");
        // Keys are read in order, so when one is missing the JSONException skips the rest while
        // values already read stay set; with createdTime missing, urlTime stays 0.
        try {
            JSONObject jsonObject = new JSONObject(notificaitonStr);
            urlTime = Long.valueOf(jsonObject.getString("createdTime"));
            imageUrl = jsonObject.getString("imageUrl");
            bfResponse = jsonObject.getString("bfResponse");
            alarmType = jsonObject.getString("alarmType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The time of the frame already on disk is stored as a string under "last_play_time" plus
        // the serial, defaulting to "0".
        String timeStr = (String) ADSharedPreferences.get(mContext, "last_play_time" + device_sn, "0");
        long storeFileTime = Long.valueOf(timeStr);
        // The row's view remembers which camera it shows now, so a download for the camera it
        // showed before it was recycled draws nothing.
        cammer_backgroudn.setTag(R.id.cammer_backgroudn, device_sn);
        // A newer notification triggers a download: createdTime 1500 against a stored 1200
        // downloads, while equal times, or no notification at all (0 > 0 is false), use the local
        // frame.
        if (urlTime > storeFileTime) {
            //需要下载最新图片

            String finalBFresponse = bfResponse;
            // Copies held in variables that never change, because the anonymous target can only
            // capture effectively final locals and the originals are reassigned inside the try.
            String finalAlarmType = alarmType;
            // The bitmap goes to a CustomTarget rather than straight into the view, so the serial
            // check can run before anything is drawn.
            Glide.with(mContext).asBitmap().load(new MyGlideUrl(imageUrl)).into(new CustomTarget<Bitmap>() {
                // Clearing the load leaves the view's current image as it is.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (!device_sn.equals(cammer_backgroudn.getTag(R.id.cammer_backgroudn))) {
                        return;
                    }
                    // Once the row still shows this serial, the bitmap is displayed first and then
                    // passed to DrawBoxes.start with the view, the stored response, the alarm
                    // type, a label string and the serial.
                    DrawBoxes dbx = new DrawBoxes();
                    cammer_backgroudn.setImageBitmap(resource);
                    dbx.start(mContext, finalBFresponse, finalAlarmType, resource, cammer_backgroudn, "Powered by BrainFrame", device_sn);
                }
            });
        } else {
            // Without a newer notification, the path stored under "last_push_file" plus the serial
            // is used; when none is stored it falls back to lastFrame plus the serial plus .jpg in
            // the app's files directory, e.g. serial AB12 gives .../files/lastFrameAB12.jpg.
            String bitmapFilePath = (String) ADSharedPreferences.get(mContext, "last_push_file" + device_sn, "");
            if (bitmapFilePath.isEmpty()) {
                File filesDir = mContext.getFilesDir();
                String filePath = filesDir.getAbsolutePath() + "/" + "lastFrame" + device_sn + ".jpg";
                bitmapFilePath = filePath;
            }
            File file = new File(bitmapFilePath);
            // Loading is skipped when the view's plain tag already equals this path; otherwise an
            // existing file is shown through ImgLoaderUtil, and a missing one shows the camera
            // placeholder.
            Object imageTag = cammer_backgroudn.getTag();
            if (imageTag == null || !imageTag.equals(bitmapFilePath)) {
                if (file.exists() && file.isFile()) {
                    ImgLoaderUtil.displayFromSDCard(bitmapFilePath, cammer_backgroudn);
                } else {
                    cammer_backgroudn.setImageResource(R.drawable.icon_camera);
                }
            }
        }


        //进入线缆设置
        framelayout_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eye area reports the item and its online flag through the line callback.
                CommonUtil.disabledView(framelayout_eye);
                mOnItemlineClickListener.onItemlineClickListener(data.status == 1, data);
            }
        });


        //添加
        add_new_cammer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer's add button calls the footer callback with no arguments.
                CommonUtil.disabledView(add_new_cammer);
                mOnItemFootAddClickListener.onItemFootAddClickListener();
            }
        });

        //分享
        share_new_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share calls the same footer callback as add.
                CommonUtil.disabledView(share_new_camera);
                mOnItemFootAddClickListener.onItemFootAddClickListener();
            }
        });


    }


    /**
     * 设置接口回调
     *
     * @param onItemSetingClickListener
     */
    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        // Each setter holds one callback of its kind; a later call replaces the earlier one.
        this.mOnItemSetingClickListener = onItemSetingClickListener;
    }

    /**
     * 回放接口回调
     *
     * @param onItemPlaybackClickListener
     */
    public void setOnItemPlaybackClickListener(OnItemPlaybackClickListener onItemPlaybackClickListener) {
        this.mOnItemPlaybackClickListener = onItemPlaybackClickListener;
    }

    /**
     * 扫描接口回调
     *
     * @param onItemScanClickListener
     */
    public void setOnItemScanClickListener(OnItemScanClickListener onItemScanClickListener) {
        this.mOnItemScanClickListener = onItemScanClickListener;
    }

    /**
     * 线缆设置接口回调
     *
     * @param onItemlineClickListener
     */
    public void setOnItemlineClickListener(OnItemlineClickListener onItemlineClickListener) {
        this.mOnItemlineClickListener = onItemlineClickListener;
    }


    /**
     * 空的时候设置头部点击事件
     *
     * @param onItemAddClickListener
     */
    public void setOnItemAddClickListener(OnItemAddClickListener onItemAddClickListener) {
        this.mOnItemAddClickListener = onItemAddClickListener;
    }

    /**
     * 空的时候设置二维码
     *
     * @param onItemCordClickListener
     */
    public void setOnItemCordClickListener(OnItemCordClickListener onItemCordClickListener) {
        this.mOnItemCordClickListener = onItemCordClickListener;
    }

    /**
     * 脚部添加跟分享设置
     *
     * @param onItemFootAddClickListener
     */
    public void setOnItemFootAddClickListener(OnItemFootAddClickListener onItemFootAddClickListener) {
        this.mOnItemFootAddClickListener = onItemFootAddClickListener;
    }


    /**
     * In the four per-item callbacks, isOnline is data.status == 1 and deviceItem is the row's
     * bound item.
     */
    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(boolean isOnline, DeviceItem deviceItem);
    }

    public interface OnItemPlaybackClickListener {
        void onItemPlaybackClickListener(boolean isOnline, DeviceItem deviceItem);
    }

    public interface OnItemScanClickListener {
        void onItemScanClickListener(boolean isOnline, DeviceItem deviceItem);
    }

    public interface OnItemlineClickListener {
        void onItemlineClickListener(boolean isOnline, DeviceItem deviceItem);
    }

    /**
     * The add, code and footer callbacks carry no data; the receiver learns only that the click
     * happened.
     */
    public interface OnItemAddClickListener {
        void onItemAddClickListener();
    }

    public interface OnItemCordClickListener {
        void onItemCordClickListener();
    }

    public interface OnItemFootAddClickListener {
        void onItemFootAddClickListener();
    }

}
