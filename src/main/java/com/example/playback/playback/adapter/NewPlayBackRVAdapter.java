/*
 * Shows playback clips as a grid of thumbnails with a time label, backed by either the cloud list
 * or the device list depending on listType. The constructor picks one of the two lists. If either
 * list is null, it uses an empty list instead. Cloud rows load the row's own image URL through
 * Glide. Device rows go through setData, which first looks for a cloud entry with the same file
 * name and loads that image. Failing that, it uses a snapshot file cached under the app's files
 * directory. A tap disables the row view and passes the bound position to the registered
 * OnItemGoClickListener.
 */
package com.example.playback.playback.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.playback.R;
import com.jalvadex.common.interfaceclass.OpenTunnelListener;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RoundedCPImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewPlayBackRVAdapter extends RecyclerView.Adapter<NewPlayBackRVAdapter.PlayBackViewHolder> {
    private Context context;
    private int listType;  //为1是云列表，否则是设备列表

    private List<WarnsBean> mDevicelist;
    private List<WarnsBean> mYunlist;
    /**
     * The list actually displayed; it is assigned by reference to mYunlist or mDevicelist, so it
     * is the same object, not a copy.
     */
    private List<WarnsBean> list;

    @Override
    public void onBindViewHolder(final PlayBackViewHolder holder, final int position) {
        // Marks the holder as not recyclable, so it is not reused for another position while this
        // row is bound.
        holder.setIsRecyclable(false);
        if (list.size() > 0) {
            // Cloud rows load their own image URL, wrapped in MyGlideUrl, with the camera icon as
            // placeholder. Device rows defer to setData, which also needs the cloud list to search
            // for a matching image.
            if (listType == 1) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.icon_camera);
                options.fitCenter();
                Glide.with(context).load(new MyGlideUrl(list.get(position).getImg())).apply(options).into(holder.image_gridview);
            } else {
                holder.setData(list.get(position), position, context, mYunlist);
            }

        }
        // The label comes from the file-name part of the video name, converted from UTC to a local
        // time string by utc2LocalB.
        String data = FileUtils.getFileName(list.get(position).getVideoName());
        TimeUtils.utc2Localtime(data);
        String mineTime = TimeUtils.utc2LocalB(context, data);
        holder.text_gridview.setText(mineTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommonUtil.disabledView is applied to the row first, then the position captured
                // at bind time is passed on. The listener field is not null-checked here, so
                // setOnItemGoClickListener must be called before rows are tapped.
                CommonUtil.disabledView(holder.itemView);
                mOnItemGoClickListener.onItemGoClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the chosen list, which the constructor never leaves null.
        return list.size();
    }

    public interface OnItemGoClickListener {
        void onItemGoClickListener(int position);
    }

    protected static class PlayBackViewHolder extends RecyclerView.ViewHolder {
        protected RoundedCPImageView image_gridview;
        protected TextView text_gridview;

        private String[] newFile;

        public PlayBackViewHolder(View itemView) {
            super(itemView);
            image_gridview = (RoundedCPImageView) itemView.findViewById(R.id.image_gridview);
            text_gridview = (TextView) itemView.findViewById(R.id.text_gridview);
        }

        /**
         * Picks a device row's thumbnail in a fixed priority order. First comes a cloud entry
         * whose file-name part equals this row's, loaded by URL. Next comes a non-empty cached
         * snapshot file. Otherwise the camera icon is shown.
         */
        public void setData(final WarnsBean deviceFileInfo, final int position, Context context, List<WarnsBean> mYunlist) {
            String devData = FileUtils.getFileName(deviceFileInfo.getVideoName());

            // The snapshot is kept under the name's last part: for "/20191212/123.jpg" the path ends
            // in "/playBackPic/123.jpg.JPEG".
            newFile = deviceFileInfo.getVideoName().split("/");
            String storeUrl = context.getFilesDir().getAbsolutePath() + "/playBackPic/" + newFile[newFile.length - 1] + ".JPEG";
            File imgFile = new File(storeUrl);
            LogUtil.e("XXX", storeUrl + ": " + (imgFile.exists() ? "exists" : "not exists"));
            LogUtil.e("XXX", "size = " + imgFile.length());
            // Only the first matching cloud entry is used, and the method returns as soon as its
            // load starts, so the local file is never consulted in that case.
            if (mYunlist.size() > 0) {
                for (int i = 0; i < mYunlist.size(); i++) {
                    String time = FileUtils.getFileName(mYunlist.get(i).getVideoName());
                    if (devData.equals(time)) {//调用云的图片
                        RequestOptions options = new RequestOptions();
                        options.placeholder(R.drawable.icon_camera);
                        options.fitCenter();
                        Glide.with(context).load(new MyGlideUrl(mYunlist.get(i).getImg())).apply(options).into(image_gridview);
                        return;
                    }
                }
            }
            // A zero-length cache file is treated the same as a missing one: both show the camera
            // icon.
            if (imgFile.exists()) {
                if (imgFile.length() > 0) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.icon_eyecloud);
                    options.fitCenter();
                    try {
                        Glide.with(context).load(imgFile).into(image_gridview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    image_gridview.setImageResource(R.drawable.icon_camera);
                }
            } else {
                image_gridview.setImageResource(R.drawable.icon_camera);
            }

        }

    }

    public void initInterface(DownLoadListener mDownLoadListener) {
        this.mDownLoadListener = mDownLoadListener;
    }

    private DownLoadListener mDownLoadListener;

    private OnItemGoClickListener mOnItemGoClickListener;

    /**
     * The click handler calls this listener directly, so it has to be set before the first tap.
     */
    public void setOnItemGoClickListener(OnItemGoClickListener onItemGoClickListener) {
        mOnItemGoClickListener = onItemGoClickListener;
    }

    /**
     * 1 为云列表，其他为设备列表
     */
    public NewPlayBackRVAdapter(Context context, List<WarnsBean> mYunlist, List<WarnsBean> mDevicelist, int listType) {
        this.context = context;
        this.listType = listType;
        this.mYunlist = mYunlist;
        this.mDevicelist = mDevicelist;
        //刷新list
        if (mYunlist == null || mDevicelist == null) {
            // Both lists must be non-null for anything to show. For example, a null device list
            // with listType 1 still gives an empty grid, even though the cloud list is present.
            list = new ArrayList<>();
        } else {
            if (listType == 1) {
                list = mYunlist;
            } else {
                list = mDevicelist;
            }
        }
        changToDeviceFileInfoBean(list);
    }

    public void changToDeviceFileInfoBean(List<WarnsBean> list) {
        for (int i = 0; i < list.size(); i++) {

        }
    }

    @Override
    public PlayBackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same item layout, using the parent for layout params without
        // attaching to it; viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.videoplay_back_item, parent, false);
        PlayBackViewHolder holder = new PlayBackViewHolder(view);
        return holder;
    }


    /**
     * 创建一个回调接口
     */
    public interface DownLoadListener {
        void downLoad(OpenTunnelListener listener);
    }


}
