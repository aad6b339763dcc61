/*
 * Binds a list of camera devices to rows in one of four item layouts (list or grid, small or big),
 * showing each row's status, cached device info, the latest notification snapshot or last played
 * frame, and action buttons whose clicks go to optional listeners with a DeviceItem copy of the
 * row. Each row's ViewHolder keeps its own player, executor and loading flag, while its device API
 * object is the one held by the application. Tapping play builds a VLC player inside the row, and
 * startPlay opens a device session, starts the device's RTSP service and opens a tunnel on a
 * worker thread, then sets the media and plays on the main thread. finishAllMethod undoes all of
 * this, and it runs whenever a playing row is stopped, recycled for another item or its image is
 * tapped. A per-row AsyncTask shows device info cached in shared preferences at once and refetches
 * it from the device when the cache is over ten minutes old.
 */
package com.jalvadex.common.device_list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.mob.MobSDK;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.StartDeviceBean;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DrawBoxes;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.StartDeviceUtils;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 适配器
 */

public class Main_listview_adapter extends BaseAdapter {
    private static final String TAG = "Main_listview_adapter";
    /**
     * Passed to attachViews in the play handler together with ENABLE_SUBTITLES, so the video is
     * drawn into the row's video layout without a texture view and without subtitles.
     */
    private static final boolean USE_TEXTURE_VIEW = false;
    private static final boolean ENABLE_SUBTITLES = false;
    private static final String ASSET_FILENAME = "bbb.m4v";
    private boolean ismute = false;
    /**
     * Rows are read from this list by position at bind time and again inside every click handler
     * at click time, so they see whatever list refresh last set.
     */
    private List<HomePOJO.PageBean.DataBean> list;
    private Context context;
    private Main_listview_adapter.OnItemSetingClickListener mOnItemSetingClickListener;
    private SharedPrefConfig mSpConfig = new SharedPrefConfig();
    private Main_listview_adapter.OnItemPlaybackClickListener mOnItemPlaybackClickListener;
    /**
     * Shared by all rows: holds whether the row bound most recently by getView had a status other
     * than 1, and startDownload reads it to decide whether to wait before opening a session.
     */
    private boolean isoffline = false;
    private Main_listview_adapter.OnItemScanClickListener mOnItemScanClickListener;
    private Main_listview_adapter.OnItemScanqrClickListener mOnItemScanqrClickListener;
    private Main_listview_adapter.OnItemlineClickListener mOnItemlineClickListener;
    private Main_listview_adapter.OnItemSelectClickListener mOnItemSelectClickListener;
    private Main_listview_adapter.OnItemShareClickListener mOnItemShareClickListener;
    /**
     * Together with isGrid this picks one of four layouts; the blue icon variants are used only
     * when both flags are false, which is the small list layout, and white ones otherwise.
     */
    private boolean isLookBig = false;
    private boolean isGrid = false;
    /**
     * When true, rows whose type is 1 show their checkbox and other rows keep its space hidden;
     * when false the checkbox is removed from the layout.
     */
    private boolean boShowCheckbox;
    private int language;
    private int language_1;
    /**
     * Root view id of the layout currently in use; getView reuses a convertView only when its id
     * equals this value, so after setView changes it every old row is inflated afresh. It starts
     * as the small list id, matching isGrid and isLookBig both false.
     */
    private int layout_2 = R.id.device_item_small;

    /**
     * The list is kept by reference, not copied, so changes made to it by the caller appear after
     * the next notifyDataSetChanged.
     */
    public Main_listview_adapter(Context context, List<HomePOJO.PageBean.DataBean> list) {
        //context 上下文
        //list 数据源
        this.context = context;
        this.list = list;
    }

    /**
     * 是否是大图
     *
     * @param isLookBig 是否是大图
     */
    public void setBigView(boolean isLookBig) {
        // Keeps the current grid setting and changes only the size, going through setView so the
        // layout id and the refresh stay in step with both flags.
        setView(isGrid, isLookBig);
    }

    /**
     * 是否是宫格形式
     *
     * @param isGrid 是否是宫格形式
     */
    public void setGridView(boolean isGrid) {
        // Keeps the current size setting and changes only grid versus list, again through setView.
        setView(isGrid, isLookBig);
    }

    /**
     * 是否是大图,是否是宫格形式
     *
     * @param isLookBig 是否是大图
     * @param isGrid    是否是宫格形式
     */
    public void setView(boolean isGrid, boolean isLookBig) {

        this.isGrid = isGrid;
        this.isLookBig = isLookBig;

        // Maps the two flags to a root id: grid and big gives device_item_grid, grid and small
        // gives device_item_grid_small, list and big gives device_item, list and small gives
        // device_item_small; these match the four layouts inflated in getView.
        if (isGrid) {
            if (isLookBig) {
                layout_2 = R.id.device_item_grid;
            } else {
                layout_2 = R.id.device_item_grid_small;
            }
        } else {
            if (isLookBig) {
                layout_2 = R.id.device_item;
            } else {
                layout_2 = R.id.device_item_small;
            }
        }

        //刷新所有item
        notifyDataSetChanged();
    }

    /**
     * 添加监听
     */
    public void setOnItemSetingClickListener(Main_listview_adapter.OnItemSetingClickListener onItemSetingClickListener) {
        // The listener fields may stay null; the setting, scan, playback, scanqr, share and image
        // handlers check for null before calling theirs.
        mOnItemSetingClickListener = onItemSetingClickListener;
    }

    /**
     * 添加回放监听
     */
    public void setOnItemPlaybackClickListener(Main_listview_adapter.OnItemPlaybackClickListener onItemPlaybackClickListener) {
        mOnItemPlaybackClickListener = onItemPlaybackClickListener;
    }

    public void setOnItemScanClickListener(Main_listview_adapter.OnItemScanClickListener onItemScanClickListener) {
        mOnItemScanClickListener = onItemScanClickListener;
    }

    public void setOnItemShareClickListener(Main_listview_adapter.OnItemShareClickListener onItemShareClickListener) {
        mOnItemShareClickListener = onItemShareClickListener;
    }

    public void setOnItemScanqrClickListener(Main_listview_adapter.OnItemScanqrClickListener onItemScanqrClickListener) {
        mOnItemScanqrClickListener = onItemScanqrClickListener;
    }

    public void setOnItemSelectClickListener(Main_listview_adapter.OnItemSelectClickListener onItemSelectClickListener) {
        mOnItemSelectClickListener = onItemSelectClickListener;
    }

    public void setOnItemlineClickListener(Main_listview_adapter.OnItemlineClickListener onItemlineClickListener) {
        mOnItemlineClickListener = onItemlineClickListener;
    }

    /**
     * The Boolean is unboxed into the field, so it must not be null; the refresh makes getView
     * show or hide each row's checkbox.
     */
    public void setShowCheckBox(Boolean boShowCheckbox) {
        this.boShowCheckbox = boShowCheckbox;
        notifyDataSetChanged();
    }

    /**
     * Set true on the worker thread when a play request starts and false on the main thread once
     * it ends. startDownload checks the row's own loading flag between steps, not this field.
     */
    public boolean isLoading;

    @Override
    public int getCount() {
        // Requires a non-null list; refresh replaces it and the count follows the new list.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Main_listview_adapter.ViewHolder mViewHolder;

        // A recycled view is reused only if it was inflated from the current layout; otherwise a
        // new one is inflated below.
        if (convertView != null && (convertView.getId() == layout_2)) {//最初是null
            //说明该convertView肯定是用了这个布局的，不用再找id了
            mViewHolder = (Main_listview_adapter.ViewHolder) convertView.getTag();//领取包裹

            // A reused row may still be playing the stream of the device it showed before, so
            // playback is stopped and the row put back to its idle look before it is rebound to
            // this position.
            if (mViewHolder.mMediaPlayer != null) {
                //复用的item正在播放时，先停止播放
                finishAllMethod(mViewHolder);
                // Undoes the height added when play started; for example in the big list layout a
                // playing height of 540 goes back to 300 after subtracting 240.
                ViewGroup.LayoutParams params = mViewHolder.frame_layout.getLayoutParams();
                if (isGrid) {
                    params.height -= isLookBig ? 120 : 50;
                } else {
                    params.height -= isLookBig ? 240 : 220;
                }
                mViewHolder.frame_layout.setLayoutParams(params);
                mViewHolder.ll_button_bar.setVisibility(View.GONE);

                mViewHolder.mVideoLayout.setVisibility(View.INVISIBLE);
                mViewHolder.mLlLoading.setVisibility(View.INVISIBLE);
                mViewHolder.cammer_backgroudn.setVisibility(View.VISIBLE);

                mViewHolder.tv_last_play_time.setVisibility(View.VISIBLE);
                mViewHolder.tvTime.setVisibility(View.VISIBLE);
                mViewHolder.tvStorage.setVisibility(View.VISIBLE);

                //修改播放按钮状态
                mViewHolder.play.setBackground(context.getResources().getDrawable((!isLookBig && !isGrid) ? R.mipmap.playblue : R.mipmap.play, null));
            }

        } else {
            //是不是第一次加载
            if (convertView != null && ((Main_listview_adapter.ViewHolder) convertView.getTag()).mMediaPlayer != null) {
                // The old view is dropped for one of the new layout, so its player is released first.
                finishAllMethod((Main_listview_adapter.ViewHolder) convertView.getTag());
            }

            //获取文件存储对象
            mSpConfig.open(MobSDK.getContext(), "config");
            // The last login name picks the per-account config file, which is opened next under
            // that name plus "_config".
            String lastLogin = mSpConfig.getString("last_login", "");

            //获取文件存储对象
            mSpConfig.open(MobSDK.getContext(), lastLogin + "_config");
            // language_1 is first read from the per-account config and then replaced by the value
            // stored under Content.LANGUAGE_TYPE_T, defaulting to 1.
            language_1 = mSpConfig.getInt("language", 0);
            language_1 = (int)ADSharedPreferences.get(context, Content.LANGUAGE_TYPE_T, 1);

            // This value is stored in the per-account config under a key equal to the device
            // serial.
            language = mSpConfig.getInt(list.get(position).getDeviceSn(), 0);

            //创建新的
            mViewHolder = new Main_listview_adapter.ViewHolder();
            // Each holder gets its own StartDeviceBean, which startDownload passes to
            // startDeviceRtspServer for this row.
            mViewHolder.startDeviceBean = new StartDeviceBean();

            //加载自定义布局
            convertView = LayoutInflater.from(context).inflate(
                    isGrid ?
                            !isLookBig ?
                                    R.layout.main_fragment_1_item_grid_small :
                                    R.layout.main_fragment_1_item_grid :
                            !isLookBig ?
                                    R.layout.main_fragment_1_item_small :
                                    R.layout.main_fragment_1_item,
                    null
            );

            // Detection and alarm icons exist in every layout used here; their visibility is set
            // further down from stored per-device flags.
            mViewHolder.ivAlarmType = convertView.findViewById(R.id.iv_alarm_type);
            mViewHolder.ivBikeDetection = convertView.findViewById(R.id.iv_bike);
            mViewHolder.ivVehicleDetection = convertView.findViewById(R.id.iv_vehicle);
            mViewHolder.ivMaskDetection = convertView.findViewById(R.id.iv_no_mask);
            mViewHolder.ivPetDetection = convertView.findViewById(R.id.iv_pet);
            mViewHolder.ivPersonDetection = convertView.findViewById(R.id.iv_person);

            //找控件
            mViewHolder.station = convertView.findViewById(R.id.station);
            mViewHolder.camera_kind = convertView.findViewById(R.id.camera_kind);
            mViewHolder.camera_kind = convertView.findViewById(R.id.camera_kind);
            mViewHolder.camera_name = convertView.findViewById(R.id.camera_name);
            mViewHolder.scan = convertView.findViewById(R.id.scan);
            mViewHolder.share = convertView.findViewById(R.id.share);
            mViewHolder.scanqr = convertView.findViewById(R.id.scanqr);
            mViewHolder.playback = convertView.findViewById(R.id.playback);
            mViewHolder.play = convertView.findViewById(R.id.play);
            mViewHolder.setting = convertView.findViewById(R.id.setting);
            mViewHolder.base_view = convertView.findViewById(R.id.base_view);
            mViewHolder.cammer_backgroudn = convertView.findViewById(R.id.cammer_backgroudn);
            mViewHolder.framelayout_eye = convertView.findViewById(R.id.framelayout_eye);
            mViewHolder.iv_status = convertView.findViewById(R.id.iv_status);
            mViewHolder.tv_last_play_time = convertView.findViewById(R.id.tv_last_play_time_show);

            mViewHolder.cb_select = convertView.findViewById(R.id.cb_select);

            mViewHolder.mLlLoading = convertView.findViewById(R.id.ll_loading);
            mViewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            mViewHolder.tvStorage = convertView.findViewById(R.id.tv_storage);
            mViewHolder.ivDianchi = convertView.findViewById(R.id.iv_battery);

            // The application-wide device API instance, so every row holds the same object and a
            // session or tunnel closed through one row is closed for all.
            mViewHolder.mECDeviceApi = PTCApplication.deviceApi;
            mViewHolder.mVideoLayout = convertView.findViewById(R.id.video_layout);

            mViewHolder.frame_layout = convertView.findViewById(R.id.frame_layout);
            mViewHolder.ll_button_bar = convertView.findViewById(R.id.ll_button_bar);

            convertView.setTag(mViewHolder);//放在包裹
        }

        //记录deviceSn
        mViewHolder.device_sn = list.get(position).getDeviceSn();

        //判断是否为最后一项
        if (position == list.size() - 1) {
            //隐藏分割线
            mViewHolder.base_view.setVisibility(View.GONE);
        } else {
            // The divider is hidden only on the last row, so rebinding must set it both ways when
            // a recycled last row moves up.
            mViewHolder.base_view.setVisibility(View.VISIBLE);
        }

        //加载选择框
        if (boShowCheckbox) {
            //多选时，只有type为1的设备显示选择框
            if (list.get(position).getType() == 1) {
                // INVISIBLE keeps the checkbox's space so rows of both types stay aligned during
                // multi-select.
                mViewHolder.cb_select.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.cb_select.setVisibility(View.INVISIBLE);
            }
        } else {
            mViewHolder.cb_select.setVisibility(View.GONE);
        }

        CommonUtil.updateInTx(context, list.get(position).getDeviceSn(), list.get(position).getNickname());
        // Captured with position by the click handlers below; each handler looks the item up again
        // with list.get(position) when clicked.
        Main_listview_adapter.ViewHolder holder = mViewHolder;

        //添加监听
        mViewHolder.setting.setOnClickListener(new View.OnClickListener() {
            // Disables the setting button through CommonUtil, copies the row into a new DeviceItem
            // and passes whether the status is 1 as the online flag.
            @Override
            public void onClick(View v) {
                //添加处理逻辑
                if (list.size() == 0) return;
                if (list.get(position).getStatus() != 1) {
                    //不能点击
                }
                // Disables the tapped view through CommonUtil before the listener is called.
                CommonUtil.disabledView(holder.setting);
                DeviceItem deviceItem = new DeviceItem();
                // getDeve fills the fresh DeviceItem in place, field by field, from the row's data
                // bean.
                getDeve(deviceItem, list.get(position));//把数据赋值给DeviceItem中
                if (deviceItem == null) return;

                if (mOnItemSetingClickListener != null) {
                    mOnItemSetingClickListener.onItemSetingClickListener(list.get(position).getStatus() == 1, deviceItem);
                }
            }
        });

        // Same flow as the setting handler: disable the view, copy the row into a DeviceItem, and
        // report status 1 as online.
        mViewHolder.scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getStatus() != 1) {

                }
                CommonUtil.disabledView(holder.scan);
                DeviceItem deviceItem = new DeviceItem();
                getDeve(deviceItem, list.get(position));
                if (deviceItem == null) return;
                if (mOnItemScanClickListener != null) {
                    mOnItemScanClickListener.onItemScanClickListener(list.get(position).getStatus() == 1, deviceItem);
                }
            }
        });

        //设置
        mViewHolder.camera_name.setText(list.get(position).getNickname());

        // Same flow for playback: the listener gets the online flag and the copied DeviceItem.
        mViewHolder.playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getStatus() != 1) {
                    //不能点击
                }
                CommonUtil.disabledView(holder.playback);
                DeviceItem deviceItem = new DeviceItem();
                getDeve(deviceItem, list.get(position));
                if (deviceItem == null) return;
                if (mOnItemPlaybackClickListener != null) {
                    mOnItemPlaybackClickListener.onItemPlaybackClickListener(list.get(position).getStatus() == 1, deviceItem);
                }
            }
        });

        // The checkbox shows the item's own selected flag, so selection survives recycling because
        // it is kept on the data bean.
        mViewHolder.cb_select.setChecked(list.get(position).getSelected());

        HomePOJO.PageBean.DataBean item = list.get(position);
        // Toggles selection on the data item; an unselected item can only become selected when its
        // type is 1. For example, tapping an unselected type 2 item leaves it unselected and
        // unchecked, and the listener still gets false with the position.
        mViewHolder.cb_select.setOnClickListener(v -> {
            if (item.getSelected()) {
                item.setSelected(false);
                holder.cb_select.setChecked(false);
            } else {
                if (item.getType() == 1) {
                    item.setSelected(true);
                    holder.cb_select.setChecked(true);
                }
            }
            // Called after every tap with the item's selected state after the toggle and the row
            // position.
            mOnItemSelectClickListener.onItemSelectClickListener(item.getSelected(), position);
        });

        // Status 1 is the only state treated as online: it starts the info task and shows the live
        // icon, while status 2 and any other value show the offline text and hide battery, storage
        // and alarm icons.
        if (list.get(position).getStatus() == 1) {
            isoffline = false;
            // The constructor shows cached info right away on this thread; execute then queues
            // doInBackground on AsyncTask's serial executor, so rows refresh one after another.
            cachedDeviceInfo mcachedDeviceInfo = new cachedDeviceInfo(mViewHolder);
            mcachedDeviceInfo.execute();
            // Only the colour is set here; the station text is the Wi-Fi name written by showInfo.
            mViewHolder.station.setTextColor(Color.GREEN);
            mViewHolder.iv_status.setImageResource(R.drawable.icon_main_status_live);
            //在线状态
        } else if (list.get(position).getStatus() == 2) {//离线
            isoffline = true;
            //离线
            mViewHolder.station.setText(R.string.key_device_offline);
            mViewHolder.station.setTextColor(Color.WHITE);
            mViewHolder.iv_status.setImageResource(R.drawable.icon_main_status_offline);

            mViewHolder.ivDianchi.setVisibility(View.GONE);
            mViewHolder.tvStorage.setVisibility(View.GONE);
            mViewHolder.ivAlarmType.setVisibility(View.GONE);
        } else {
            isoffline = true;
            //离线
            mViewHolder.station.setText(R.string.key_device_offline);
            mViewHolder.station.setTextColor(Color.WHITE);
            mViewHolder.iv_status.setImageResource(R.drawable.icon_main_status_offline);

            mViewHolder.ivDianchi.setVisibility(View.GONE);
            mViewHolder.tvStorage.setVisibility(View.GONE);
            mViewHolder.ivAlarmType.setVisibility(View.GONE);
        }

        //设置设备图标
        if (list.get(position).getType() == 1) {
            // Type 1 devices show the scan QR, scan and setting buttons; any other type hides
            // them, matching the checkbox rule above.
            mViewHolder.camera_kind.setImageResource(R.mipmap.main_cammer_m);
            mViewHolder.scanqr.setVisibility(View.VISIBLE);
            mViewHolder.scan.setVisibility(View.VISIBLE);
            mViewHolder.setting.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.camera_kind.setImageResource(R.mipmap.main_cammer_s);
            mViewHolder.scanqr.setVisibility(View.GONE);
            mViewHolder.scan.setVisibility(View.GONE);
            mViewHolder.setting.setVisibility(View.GONE);
        }

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();

        //优先使用缓存的最新通知
        String url = list.get(position).getImageUrl();
        // Starts from the list item's image URL, detection response and alarm type; a stored
        // notification for this serial replaces them below.
        String bfResponse = list.get(position).getBfResponse();
        String alarmMessage = list.get(position).getAlarmType();

        // Stays 0 when no notification is stored or its createdTime cannot be read, so it compares
        // as oldest below.
        long createdTimeMS = 0;
        // A notification stored as JSON under "last_notification" plus the serial takes precedence
        // over the list data.
        String bodyString = (String) ADSharedPreferences.get(context, "last_notification" + mViewHolder.device_sn, "");
        if (!bodyString.isEmpty()) {
            try {
                // Fields are replaced one at a time, so a missing key stops the replacement
                // partway; for example, if alarmType is absent the URL and response are already
                // replaced while the alarm type from the list remains.
                JSONObject json = new JSONObject(bodyString);
                createdTimeMS = Long.valueOf(json.getString("createdTime"));
                url = json.getString("imageUrl");
                bfResponse = json.getString("bfResponse");
                alarmMessage = json.getString("alarmType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The share button appears only when there is an image URL to share.
        if (url != null && !url.isEmpty()) {
            mViewHolder.share.setVisibility(View.VISIBLE);

            // Alarm codes "0", "1" and "2" each select their own icon, blue in the small list
            // layout and white otherwise; any other code leaves the icon as it was.
            if (alarmMessage.equals("0")) {
                mViewHolder.ivAlarmType.setVisibility(View.VISIBLE);
                mViewHolder.ivAlarmType.setImageResource(
                        (!isLookBig && !isGrid) ? R.drawable.move_icon_blue : R.drawable.move_icon_white);
            } else if (alarmMessage.equals("1")) {
                mViewHolder.ivAlarmType.setVisibility(View.VISIBLE);
                mViewHolder.ivAlarmType.setImageResource(
                        (!isLookBig && !isGrid) ? R.drawable.person_blue : R.drawable.person);
            } else if (alarmMessage.equals("2")) {
                mViewHolder.ivAlarmType.setVisibility(View.VISIBLE);
                mViewHolder.ivAlarmType.setImageResource(
                        (!isLookBig && !isGrid) ? R.drawable.face_icon_blue : R.drawable.face_icon_white);
            }
        } else {
            mViewHolder.share.setVisibility(View.GONE);
        }

        // Detection icons are updated only when the per-device features flag stored under the
        // serial is 1; otherwise the icons keep whatever state the recycled view had.
        int brainframe_features = (int) ADSharedPreferences.get(context, mViewHolder.device_sn + "brainframe_features", 0);
        if (brainframe_features == 1) {
            int detectionBike = (int) ADSharedPreferences.get(context, mViewHolder.device_sn + "detection_bike", 0);
            int detectionVehicle = (int) ADSharedPreferences.get(context, mViewHolder.device_sn + "detection_vehicle", 0);
            int detectionPet = (int) ADSharedPreferences.get(context, mViewHolder.device_sn + "detection_pet", 0);
            int detectionPerson = (int) ADSharedPreferences.get(context, mViewHolder.device_sn + "detection_person", 0);
            int detectionMask = (int) ADSharedPreferences.get(context, mViewHolder.device_sn + "detection_mask", 0);

            // Each detection icon follows its own per-device stored flag, where 1 means shown.
            if (detectionBike == 1) {
                mViewHolder.ivBikeDetection.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivBikeDetection.setVisibility(View.GONE);
            }
            if (detectionVehicle == 1) {
                mViewHolder.ivVehicleDetection.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivVehicleDetection.setVisibility(View.GONE);
            }
            if (detectionPet == 1) {
                mViewHolder.ivPetDetection.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivPetDetection.setVisibility(View.GONE);
            }
            // The person icon needs both its flag set and the current alarm code "0".
            if (detectionPerson == 1 && alarmMessage.equals("0")) {
                mViewHolder.ivPersonDetection.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivPersonDetection.setVisibility(View.GONE);
            }
            if (detectionMask == 1) {
                mViewHolder.ivMaskDetection.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivMaskDetection.setVisibility(View.GONE);
            }
        }

        String lastFrameFileTime = (String) ADSharedPreferences.get(context, "last_play_time" + mViewHolder.device_sn, "0");
        // Default "0" makes storeFileTime 0 when nothing has been played, so any stored
        // notification time takes the first branch.
        long storeFileTime = Long.valueOf(lastFrameFileTime);
        // If the last notification is not older than the last played frame, its time and snapshot
        // are shown with its boxes (a push stores both times alike). For example, createdTime 1000
        // against a stored 0 takes this branch, and a notification older than the last play falls
        // to the else branch.
        if (createdTimeMS >= storeFileTime) {
            // HH:mm:ss in the device's default time zone, so only the time of day is shown, not
            // the date.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            // format receives the long boxed as a Long, read as milliseconds since the epoch.
            String ymd = simpleDateFormat.format(createdTimeMS);
            mViewHolder.tvTime.setText(ymd);

            // The snapshot saved with the last push is preferred; without one the frame saved
            // under lastFrame plus the serial in the app files directory is used.
            String fileName = (String) ADSharedPreferences.get(context, "last_push_file" + mViewHolder.device_sn, "");
            if (fileName.isEmpty()){
                fileName = context.getFilesDir().getAbsolutePath() + "/lastFrame" + mViewHolder.device_sn + ".jpg";
            }
            mViewHolder.tv_last_play_time.setText(TimeUtils.getPLayLastTimeStr(context, mViewHolder.device_sn, createdTimeMS));

            String finalFileName = fileName;
            String finalBFresponse = bfResponse;
            String finalAlarmMessage = alarmMessage;
            File file = new File(finalFileName);
            // Only an existing regular file is decoded; anything else falls back to the
            // placeholder camera icon and clears both time texts.
            if (file.exists() && file.isFile()){
                // Decodes the snapshot from the file path into a bitmap for drawing.
                Bitmap bitmap = ImgLoaderUtil.loadFromSDCard(finalFileName);
                if (bitmap == null){
                    // When decoding returns null the image view is given null and both time texts
                    // are cleared.
                    mViewHolder.cammer_backgroudn.setImageBitmap(bitmap);
                    mViewHolder.tvTime.setText("");
                    mViewHolder.tv_last_play_time.setText("");
                }else {
                    // Draws the snapshot with the detection response and alarm type into the row
                    // image, for this device serial.
                    DrawBoxes drawBoxes = new DrawBoxes();
                    drawBoxes.start(context, finalBFresponse, finalAlarmMessage,bitmap, mViewHolder.cammer_backgroudn, "Powered by BrainFrame", mViewHolder.device_sn);
                }
            }else {
                mViewHolder.cammer_backgroudn.setImageResource(R.drawable.icon_camera);
                mViewHolder.tvTime.setText("");
                mViewHolder.tv_last_play_time.setText("");
            }
        }else{
            // The last played frame is newer than any notification here, so the stored file is
            // shown without boxes.
            String fileName = (String) ADSharedPreferences.get(context, "last_push_file" + mViewHolder.device_sn, "");
            if (fileName.isEmpty()){
                fileName = context.getFilesDir().getAbsolutePath() + "/lastFrame" + mViewHolder.device_sn + ".jpg";
            }
            File file = new File(fileName);
            if (file.exists() && file.isFile()){
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                // Shows the time of the last play, while the text below is still built from
                // createdTimeMS.
                String ymd = simpleDateFormat.format(storeFileTime);
                mViewHolder.tvTime.setText(ymd);
                mViewHolder.tv_last_play_time.setText(TimeUtils.getPLayLastTimeStr(context, mViewHolder.device_sn, createdTimeMS));
                // Loads the file into the row image directly, without drawing detection boxes.
                ImgLoaderUtil.displayFromSDCard(fileName, mViewHolder.cammer_backgroudn);
            }else {
                mViewHolder.cammer_backgroudn.setImageResource(R.drawable.icon_camera);
                mViewHolder.tvTime.setText("");
                mViewHolder.tv_last_play_time.setText("");
            }
        }

        // Same flow as the other buttons: disable, copy into a DeviceItem, report status 1 as
        // online.
        mViewHolder.scanqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getStatus() != 1) {
                    //不能点击
                }
                CommonUtil.disabledView(holder.scanqr);
                DeviceItem deviceItem = new DeviceItem();
                getDeve(deviceItem, list.get(position));
                if (deviceItem == null) return;
                if (mOnItemScanqrClickListener != null) {
                    mOnItemScanqrClickListener.onItemScanqrClickListener(list.get(position).getStatus() == 1, deviceItem);
                }
            }
        });

        // Share follows the same flow; the button is visible only when the row has an image URL.
        mViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getStatus() != 1) {
                    //不能点击
                }
                CommonUtil.disabledView(holder.share);
                DeviceItem deviceItem = new DeviceItem();
                getDeve(deviceItem, list.get(position));
                if (deviceItem == null) return;
                if (mOnItemShareClickListener != null) {
                    mOnItemShareClickListener.onItemShareClickListener(list.get(position).getStatus() == 1, deviceItem);
                }
            }
        });

        //点击图片：停止正在进行的播放，再回调监听
        mViewHolder.cammer_backgroudn.setOnClickListener(new View.OnClickListener() {
            // Tapping the image stops any playback in this row before the listener opens the
            // device, so the row never keeps its player while another screen uses the device.
            @Override
            public void onClick(View v) {
                //调用监听回调
                if (list.get(position).getStatus() != 1) {

                }

                // Disables the eye frame rather than the tapped image to block repeated taps.
                CommonUtil.disabledView(holder.framelayout_eye);

                //获取设备对象
                DeviceItem deviceItem = new DeviceItem();
                getDeve(deviceItem, list.get(position));

                // The stop and restore steps run only when a listener is set; with none the tap
                // does nothing further.
                if (mOnItemlineClickListener != null) {
                    if (holder.mMediaPlayer != null) {
                        finishAllMethod(holder);
                        // Same height undo as in getView; for example in the small grid layout a
                        // playing height of 250 returns to 200 after subtracting 50.
                        ViewGroup.LayoutParams params = holder.frame_layout.getLayoutParams();
                        if (isGrid) {
                            params.height -= isLookBig ? 120 : 50;
                        } else {
                            params.height -= isLookBig ? 240 : 220;
                        }
                        holder.frame_layout.setLayoutParams(params);
                        holder.ll_button_bar.setVisibility(View.GONE);

                        holder.mLlLoading.setVisibility(View.INVISIBLE);
                        holder.cammer_backgroudn.setVisibility(View.VISIBLE);

                        holder.tv_last_play_time.setVisibility(View.VISIBLE);
                        holder.tvTime.setVisibility(View.VISIBLE);
                        holder.tvStorage.setVisibility(View.VISIBLE);

                        //修改播放按钮状态
                        holder.play.setBackground(context.getResources().getDrawable((!isLookBig && !isGrid) ? R.mipmap.playblue : R.mipmap.play, null));
                    }

                    // Called after playback, if any, has been stopped and the session closed.
                    mOnItemlineClickListener.onItemlineClickListener(list.get(position).getStatus() == 1, deviceItem);
                }
            }
        });

        //播放/停止
        mViewHolder.play.setOnClickListener(new View.OnClickListener() {
            // One button toggles: a null player means idle, so the tap starts live view; a
            // non-null player means it stops.
            @Override
            public void onClick(View v) {
                {
                    if (list.get(position).getStatus() != 1) {

                    }

                    // mMediaPlayer doubles as the play state for the row, so finishAllMethod must
                    // set it back to null.
                    if (holder.mMediaPlayer == null) {
                        if (holder.mVideoLayout != null) {
                            // Options: RTSP over TCP, Android display output, verbose logging and
                            // no audio.
                            ArrayList<String> options = new ArrayList<>();

                            options.add("--rtsp-tcp");
                            options.add("--vout=android-display");
                            options.add("-vvv"); // verbosity
                            options.add("--no-audio");

                            // Each start creates its own LibVLC instance, which finishAllMethod
                            // releases together with the player.
                            holder.mLibVLC = new LibVLC(MobSDK.getContext(), options);

                            holder.mMediaPlayer = new MediaPlayer(holder.mLibVLC);
                            final IVLCVout vout = holder.mMediaPlayer.getVLCVout();
                            holder.mVideoLayout.setVisibility(View.VISIBLE);
                            // Uses the video layout's current size, read right after it becomes
                            // visible.
                            vout.setWindowSize(holder.mVideoLayout.getWidth(), holder.mVideoLayout.getHeight());
                            holder.mMediaPlayer.attachViews(holder.mVideoLayout, null, ENABLE_SUBTITLES, USE_TEXTURE_VIEW);
                        }

                        holder.tv_last_play_time.setVisibility(View.INVISIBLE);
                        holder.tvTime.setVisibility(View.INVISIBLE);
                        holder.tvStorage.setVisibility(View.INVISIBLE);

                        holder.mLlLoading.setVisibility(View.VISIBLE);
                        holder.cammer_backgroudn.setVisibility(View.INVISIBLE);

                        // Grows the frame to make room for the video; for example in the small
                        // list layout a height of 300 becomes 520, and the stop paths subtract the
                        // same 220.
                        ViewGroup.LayoutParams params = holder.frame_layout.getLayoutParams();
                        int height = params.height;
                        if (isGrid) {
                            height += isLookBig ? 120 : 50;
                        } else {
                            height += isLookBig ? 240 : 220;
                        }

                        params.height = height;
                        holder.frame_layout.setLayoutParams(params);
                        // INVISIBLE keeps the bar's space while playing, and the stop paths set it
                        // to GONE.
                        holder.ll_button_bar.setVisibility(View.INVISIBLE);

                        // Runs asynchronously; the loading view stays up until play_video hides it
                        // or the row is stopped.
                        startPlay(holder);

                        //修改播放按钮状态
                        holder.play.setBackground(context.getResources().getDrawable((!isLookBig && !isGrid) ? R.mipmap.pauseblue : R.mipmap.pause, null));
                    } else {
                        // Stops and releases everything for this row, then restores the idle look
                        // and height.
                        finishAllMethod(holder);
                        ViewGroup.LayoutParams params = holder.frame_layout.getLayoutParams();
                        if (isGrid) {
                            params.height -= isLookBig ? 120 : 50;
                        } else {
                            params.height -= isLookBig ? 240 : 220;
                        }
                        holder.frame_layout.setLayoutParams(params);
                        holder.ll_button_bar.setVisibility(View.GONE);

                        holder.mVideoLayout.setVisibility(View.INVISIBLE);
                        holder.mLlLoading.setVisibility(View.INVISIBLE);
                        holder.cammer_backgroudn.setVisibility(View.VISIBLE);

                        holder.tv_last_play_time.setVisibility(View.VISIBLE);
                        holder.tvTime.setVisibility(View.VISIBLE);
                        holder.tvStorage.setVisibility(View.VISIBLE);

                        //修改播放按钮状态
                        holder.play.setBackground(context.getResources().getDrawable((!isLookBig && !isGrid) ? R.mipmap.playblue : R.mipmap.play, null));
                    }

                }
            }
        });

        return convertView;
    }
    /**
     * Each call makes a new single-thread executor and keeps it in the holder; finishAllMethod
     * shuts it down when the row stops.
     */
    public void startPlay(Main_listview_adapter.ViewHolder fViewHolder) {
        fViewHolder.mExecutorService = Executors.newSingleThreadExecutor();

        //设置开始标志
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    // Runs on the row's executor thread, so startDownload may block on network
                    // calls without holding up the UI.
                    @Override
                    public Boolean call(String s) {

                        LogUtil.i("VideoPlayActivity_Thred", "call: " + Thread.currentThread().getName());//子线程
                        // Both flags are set before the blocking steps; clearing the row's loading
                        // flag makes startDownload skip its remaining steps.
                        isLoading = true;
                        fViewHolder.loading = true;
                        // Returns true only when the session, RTSP service and tunnel were all set
                        // up.
                        return startDownload(fViewHolder);
                    }
                })
                //做线程切换，外面是主线程 ，里面是子线程
                .subscribeOn(Schedulers.from(fViewHolder.mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    // Nothing to do on completion; all the work happens in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    // Only logs; on error isLoading and the row's loading flag keep the values set
                    // when the request started.
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("tryServiceCound", "请求异常或是超时");
                    }

                    /**
                     @param o o为true，一切成功
                     */
                    @Override
                    public void onNext(Boolean o) {
                        // Runs on the main thread, where the view and player calls below are made.
                        LogUtil.i("VideoPlayActivity_Thred", "next call: " + Thread.currentThread().getName());//主线程
                        if (o) {
                            // The player may have been released by a stop or a recycle while the
                            // request ran; then nothing is played.
                            if (fViewHolder.mMediaPlayer != null) {
                                //记录播放时间
                                TimeUtils.setPLayLastTimeStr(MobSDK.getContext(), fViewHolder.device_sn);
                                // The last play time is recorded just before play_video sets the
                                // media and starts playing.
                                play_video(fViewHolder);
                            }
                        } else {//o 为false
                            if (isLoading) {
                            }
                        }
                        // Clears both flags on success or failure once the result has been
                        // handled.
                        isLoading = false;
                        fViewHolder.loading = false;
                    }
                });
    }

    /**
     * Opens a session, starts the RTSP service on the device, then opens a tunnel, closing the
     * session when any step fails; returns true only when all three succeed.
     */
    private boolean startDownload(Main_listview_adapter.ViewHolder fViewHolder) {
        boolean bret = false;
        //离线时先等待
        if (isoffline) {
            // Waits two seconds when the most recently bound row was offline; this blocks only the
            // row's executor thread.
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Status 0 means success; any other value is logged and the session closed.
        int st = ECDeviceApiHelpUitls.openSession();//首先去开启会话
        if (st != 0) {
            LogUtil.d(TAG, String.format("open session failed! status=%d", st));
            LogUtil.d("tryServiceCound", "openSession失败");
            //关闭当前的会话
            fViewHolder.mECDeviceApi.closeSession();
            //会话打开成功，准备请求rtsp
        } else {
            // Re-checked between steps, so a cleared loading flag skips the remaining steps. bret is
            // then false.
            if (fViewHolder.loading) {
                // Request type 0 is passed to startDeviceRtspServer as given.
                byte reuestType = 0;
                boolean ret = false;
                ret = StartDeviceUtils.startDeviceRtspServer(fViewHolder.mECDeviceApi, fViewHolder.device_sn, reuestType, fViewHolder.startDeviceBean);
                if (!ret) {
                    LogUtil.d(TAG, String.format("cannot start rtsp service on device!"));
                    LogUtil.d("tryServiceCound", "startDeviceRtspServer失败");
                    fViewHolder.mECDeviceApi.closeSession();
                } else {
                    if (fViewHolder.loading) {
                        // The tunnel is opened under the name rtspdownload for this serial.
                        ret = StartDeviceUtils.openDeviceTunnelForRtsp(fViewHolder.mECDeviceApi, fViewHolder.device_sn, "rtspdownload");
                        if (!ret) {
                            LogUtil.d("tryServiceCound", "openDeviceTunnelForRtsp失败");
                            LogUtil.d(TAG, String.format("cannot open tunnel for rtspdownload!"));
                            fViewHolder.mECDeviceApi.closeSession();
                        } else {
                            // Reached only if loading was still true before both the service start
                            // and the tunnel step.
                            bret = true;
                        }
                    }
                }
            }
        }
        return bret;
    }

    /**
     * Points the row's player at the play host URL for this serial and starts it; it needs mLibVLC
     * and mMediaPlayer from the play handler.
     */
    public void play_video(Main_listview_adapter.ViewHolder fViewHolder) {
        try {//创建并获地址
            Uri uri = Uri.parse(Content.getPlayHost(fViewHolder.device_sn));//播放地址
            final Media media = new Media(fViewHolder.mLibVLC, uri);//准备好

            //找到一个硬件解码器
            media.setHWDecoderEnabled(true, false);//硬件解码
            // The media is released right after setMedia, so only the player keeps using it.
            fViewHolder.mMediaPlayer.setMedia(media);//播放地址
            media.release();
        } catch (Exception e) {
            // Any failure while building or setting the media is rethrown as a RuntimeException
            // with the message Invalid URL.
            throw new RuntimeException("Invalid URL");
        }
        // Hides the loading view just before play starts.
        fViewHolder.mLlLoading.setVisibility(View.INVISIBLE);
        fViewHolder.mMediaPlayer.play();
    }

    /**
     * Copies eleven fields from the data bean into the given DeviceItem, which the click handlers
     * create new for each tap.
     */
    private void getDeve(DeviceItem deviceItem, HomePOJO.PageBean.DataBean dataBean) {
        deviceItem.serialNo = dataBean.getSerialNo();
        deviceItem.deviceSn = dataBean.getDeviceSn();
        deviceItem.nickname = dataBean.getNickname();
        deviceItem.cover = dataBean.getCover();
        deviceItem.deviceModel = dataBean.getDeviceModel();
        deviceItem.status = dataBean.getStatus();
        deviceItem.type = dataBean.getType();
        deviceItem.softVersion = dataBean.getSoftVersion();
        deviceItem.deviceMac = dataBean.getDeviceMac();
        deviceItem.pairStatus = dataBean.getPairStatus();
        deviceItem.trialDays = dataBean.getTrialDays();
    }

    /**
     * Tears down a row's live view: stops, detaches and releases the player, releases LibVLC,
     * closes tunnels and the session, and shuts the executor down.
     */
    private void finishAllMethod(Main_listview_adapter.ViewHolder fViewHolder) {

        // Order matters: views are detached before release, and the player is set to null last
        // because callers test null for the idle state.
        if (fViewHolder.mMediaPlayer != null) {
            //停止播放器
            fViewHolder.mMediaPlayer.stop();

            // Detach views
            fViewHolder.mMediaPlayer.detachViews();

            fViewHolder.mMediaPlayer.release();
            fViewHolder.mLibVLC.release();
            fViewHolder.mMediaPlayer = null;
        }

        // Acts on the device API instance shared by every row, so tunnels and the session are
        // closed for all of them, not only this row.
        if (fViewHolder.mECDeviceApi != null) {
            //close tunnel and session
            fViewHolder.mECDeviceApi.tunnelCloseAll();
            fViewHolder.mECDeviceApi.closeSession();
        }

        // Every caller shown runs this only when the player is non-null, and the play handler
        // creates the player right before startPlay sets the executor, so it is set here.
        fViewHolder.mExecutorService.shutdown();
    }

    /**
     * 界面设备发生变化时，刷新界面设备
     *
     * @param data
     */
    public void refresh(List<HomePOJO.PageBean.DataBean> data) {
        // Replaces the list reference; the click handlers of bound rows read the new list at their
        // next click.
        list = data;
        notifyDataSetChanged();
    }

    /**
     * 封装ViewHolder，用于缓存
     */
    public class ViewHolder {
        /**
         * Alarm and detection icons whose visibility getView sets from the notification data and
         * the stored per-device flags.
         */
        public ImageView ivAlarmType;
        public ImageView ivBikeDetection;
        public ImageView ivVehicleDetection;
        public ImageView ivMaskDetection;
        public ImageView ivPetDetection;
        public ImageView ivPersonDetection;
        //获取顶部站点名称
        public TextView station;
        //类型
        public ImageView camera_kind;
        //设置
        public TextView setting;
        public ImageView cammer_backgroudn;
        public TextView camera_name;//设备名称
        public TextView scan;
        public TextView share;
        public TextView scanqr;//扫描二维码
        public TextView playback;//回放
        public TextView play;//播放
        //最后的分割线
        public View base_view;
        public RelativeLayout framelayout_eye;
        public ImageView iv_status;
        public TextView tv_last_play_time;
        public CheckBox cb_select;
        private TextView tvTime, tvStorage;
        private ImageView ivDianchi;

        /**
         * The application-wide device API, shared by every row.
         */
        private ECDeviceApi mECDeviceApi;
        /**
         * Created by startPlay for each play and shut down by finishAllMethod.
         */
        private ExecutorService mExecutorService;
        private RelativeLayout mLlLoading;
        private StartDeviceBean startDeviceBean;
        /**
         * Volatile because the worker thread reads it inside startDownload while the main thread
         * writes it in onNext.
         */
        private volatile boolean loading = false;
        private boolean isRecording = false;
        private LibVLC mLibVLC = null;
        /**
         * Non-null only while the row is playing or starting up; every stop path tests it and
         * finishAllMethod resets it.
         */
        private MediaPlayer mMediaPlayer = null;
        /**
         * Made visible when play starts and hidden again when it stops.
         */
        private VLCVideoLayout mVideoLayout = null;
        private FrameLayout frame_layout;
        private LinearLayout ll_button_bar;
        //保存 deviceSn
        private String device_sn;
    }

    /**
     * 点击回调
     */
    public interface OnItemSetingClickListener {
        /**
         * status is true when the row's status is 1; deviceItem is a fresh copy made by getDeve.
         */
        void onItemSetingClickListener(boolean status, DeviceItem deviceItem);
    }


    /**
     * 点击回放回调
     */
    public interface OnItemPlaybackClickListener {
        /**
         * Same arguments as the setting callback: online flag and a copied DeviceItem.
         */
        void onItemPlaybackClickListener(boolean status, DeviceItem deviceItem);
    }

    public interface OnItemScanClickListener {
        void onItemScanClickListener(boolean status, DeviceItem deviceItem);
    }

    public interface OnItemShareClickListener {
        void onItemShareClickListener(boolean status, DeviceItem deviceItem);
    }

    public interface OnItemScanqrClickListener {
        void onItemScanqrClickListener(boolean status, DeviceItem deviceItem);
    }

    public interface OnItemSelectClickListener {
        /**
         * status is the item's selected state after the tap and index is the row position.
         */
        void onItemSelectClickListener(boolean status, int index);
    }

    public interface OnItemlineClickListener {
        void onItemlineClickListener(boolean status, DeviceItem deviceItem);
    }

    /**
     * 异步获取设备数据，带缓存
     */
    private class cachedDeviceInfo extends AsyncTask<Void, Void, Void> {
        /**
         * Cached device info younger than this is shown without asking the device again.
         */
        private static final int CACHE_EXPIRY_TIME = 10 * 60 * 1000; // 10 minutes in milliseconds
        /**
         * The row this task writes to; it may be rebound to another device before the task ends.
         */
        @SuppressLint("StaticFieldLeak")
        final Main_listview_adapter.ViewHolder fViewHolder;
        /**
         * Time of the cached fetch in milliseconds; 0 when nothing is cached, which always counts
         * as expired.
         */
        long lastTime = 0;
        String deviceWifi = "";
        /**
         * Battery level compared against the icon bands in showInfo.
         */
        int deviceBattery = 0;
        String used = "";
        /**
         * Storage size texts built by getNetFileSizeDescription; a total of "0.0GB" hides the
         * storage text.
         */
        String total = "";
        /** The serial the row showed when this task was made. */
        final String deviceSn;
        /** Set on the worker thread once updateCache has read the device. */
        volatile boolean fetched = false;


        /**
         * Runs on the calling thread, which is the main thread in getView. With no cache lastTime
         * stays 0, so doInBackground fetches the device info and onPostExecute shows it.
         */
        cachedDeviceInfo(Main_listview_adapter.ViewHolder mViewHolder) {
            // Remembers the row and its serial at creation, so onPostExecute can tell whether the
            // row was rebound meanwhile.
            this.fViewHolder = mViewHolder;
            this.deviceSn = mViewHolder.device_sn;

            //从缓存中拿到数据
            String bodyString = (String) ADSharedPreferences.get(context, "last_device_info" + fViewHolder.device_sn, "");
            // A missing key jumps to the catch and skips showInfo; for example if lastTime was
            // read but deviceWifi is missing, lastTime stays recent and doInBackground may skip
            // the fetch.
            try {
                if (bodyString.isEmpty()) {
                    lastTime = 0;
                } else {
                    //创建一个Json对象,
                    JSONObject json = new JSONObject(bodyString);
                    //对一个Json对象，获取一个key
                    lastTime = json.getLong("lastTime");
                    deviceWifi = json.getString("deviceWifi");
                    deviceBattery = json.getInt("deviceBattery");
                    used = json.getString("used");
                    total = json.getString("total");
                }
                // Runs on the main thread while getView binds, so cached values appear before any
                // fetch.
                showInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the held wifi name, storage and battery in the row.
         */
        private void showInfo() {
            //显示，获取并设置数据
            fViewHolder.station.setText(deviceWifi);

            // A total of "0.0GB" clears the storage text, for example when no SD card is reported.
            if (total.equals("0.0GB")) {
                fViewHolder.tvStorage.setText("");
            } else {
                fViewHolder.tvStorage.setText(used + "/" + total);
            }

            //存储和电池图标
            fViewHolder.tvStorage.setVisibility(View.VISIBLE);
            // Both views are shown here because the offline branch of getView hides them on
            // recycled rows.
            fViewHolder.ivDianchi.setVisibility(View.VISIBLE);

            // Battery icon bands: below 15, 15–34, 35–59, 60–79 and 80 or more.
            if (deviceBattery < 15) {
                fViewHolder.ivDianchi.setImageResource((!isLookBig && !isGrid) ? R.mipmap.dianchi_15 : R.mipmap.dianchi_15_w);
            } else if (deviceBattery >= 15 && deviceBattery < 35) {
                fViewHolder.ivDianchi.setImageResource((!isLookBig && !isGrid) ? R.mipmap.dianchi_25 : R.mipmap.dianchi_25_w);
            } else if (deviceBattery >= 35 && deviceBattery < 60) {
                fViewHolder.ivDianchi.setImageResource((!isLookBig && !isGrid) ? R.mipmap.dianchi_50 : R.mipmap.dianchi_50_w);
            } else if (deviceBattery >= 60 && deviceBattery < 80) {
                fViewHolder.ivDianchi.setImageResource((!isLookBig && !isGrid) ? R.mipmap.dianchi_75 : R.mipmap.dianchi_75_w);
            } else if (deviceBattery >= 80) {
                fViewHolder.ivDianchi.setImageResource((!isLookBig && !isGrid) ? R.mipmap.dianchi_100 : R.mipmap.dianchi_100_w);
            }
        }

        /**
         * Runs on the worker thread: fetches the device info and, on ecRet 0, updates the fields,
         * sets fetched and stores the JSON cache; on failure the cached values stay.
         */
        void updateCache() {
            DeviceInfo deviceInfo = new DeviceInfo();
            try {
                // Another screen may have closed the device session since the app opened it.
                ECDeviceApiHelpUitls.openSession();
                // Returns 0 on success, when the DeviceInfo fields have been filled in.
                int ecRet = ECDeviceApiHelpUitls.getDeviceInfo(fViewHolder.device_sn, deviceInfo);
                if (ecRet == 0) {
                    //获取-------------------SD卡
                    deviceWifi = deviceInfo.deviceApName;
                    used = CommonUtil.getNetFileSizeDescription(deviceInfo.deviceSdUsed);
                    total = CommonUtil.getNetFileSizeDescription(deviceInfo.deviceSdTotal);

                    deviceBattery = deviceInfo.deviceBattery;
                    // Set before the cache is written, so onPostExecute shows the new values even
                    // if saving to preferences fails.
                    fetched = true;

                    //存到缓存
                    //创建一个空Json对象,
                    JSONObject json = new JSONObject();
                    try {
                        //存到 json 对象中
                        json.put("lastTime", JSONObject.wrap(System.currentTimeMillis()));
                        json.put("deviceWifi", JSONObject.wrap(deviceWifi));
                        json.put("deviceBattery", JSONObject.wrap(deviceBattery));
                        json.put("used", JSONObject.wrap(used));
                        json.put("total", JSONObject.wrap(total));
                        // Stored under "last_device_info" plus the serial, the key the constructor
                        // reads.
                        ADSharedPreferences.put(context, "last_device_info" + fViewHolder.device_sn, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Fetches only when the cache has expired; for example with lastTime 0 the elapsed time
         * far exceeds 600000 and updateCache runs, while a 300000 ms old cache is kept and fetched
         * stays false.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            //异步获取数据-----------------------------
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastTime;
            // Always true here, since the constructor has already read the holder's serial.
            if (fViewHolder != null) {
                // Check if cache is expired
                if (elapsedTime > CACHE_EXPIRY_TIME) {
                    // Update cache by fetching new device info
                    updateCache();
                }
            }
            // The fetched values are written to the cache; onPostExecute shows them in the row.
            return null;
        }

        /**
         * Shows fetched values only while the row still shows the same device and is not playing.
         */
        @Override
        protected void onPostExecute(Void result) {
            // With fetched false nothing changes, because the constructor already showed the
            // cached values.
            if (fetched && TextUtils.equals(deviceSn, fViewHolder.device_sn) && fViewHolder.mMediaPlayer == null) {
                showInfo();
            }
        }
    }
}
