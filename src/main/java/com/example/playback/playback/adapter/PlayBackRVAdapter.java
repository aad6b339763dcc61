/*
 * Shows clips recorded on a device as a grid of thumbnails with a local time label. Thumbnails
 * come only from snapshot files in a playBackPic folder under the app's files directory, loaded
 * with Glide. When no non-empty file exists, the camera icon is shown instead. refreshList can
 * replace the displayed list. At construction, each entry is also wrapped in a DeviceFileInfoBean
 * marked as not downloaded. A tap disables the row and passes its position to the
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
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DaoSession;
import com.jalvadex.common.network.bean.DeviceFileInfoBean;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.VideoDownDao;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RoundedCPImageView;
import com.jalvadex.ec.device.DeviceFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayBackRVAdapter extends RecyclerView.Adapter<PlayBackRVAdapter.PlayBackViewHolder> {
    private Context context;
    /**
     * Displayed entries; both the constructor and refreshList replace a null argument with an
     * empty list, so this is never null.
     */
    private List<DeviceFileInfo> list;

    private boolean isDownIng; //标记是否正在下载中

    private DeviceItem mDeviceItem;

    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper devOpenHelper;
    private DaoMaster daoMaster;
    private VideoDownDao mVideoDownDao;

    private String[] newFile;

    private List<DeviceFileInfoBean> mDeviceFileInfoBean = new ArrayList<>();

    @Override
    public void onBindViewHolder(final PlayBackViewHolder holder, final int position) {
        // Keeps the holder out of recycling while this row is bound.
        holder.setIsRecyclable(false);
        if (list.size() > 0) {
            holder.setData(list.get(position), position, context);
        }
        // The label is the file-name part of fileName, turned into local time by utc2Localtime.
        String data = FileUtils.getFileName(list.get(position).fileName);
        String mTime = TimeUtils.utc2Localtime(data);
        TimeUtils.utc2Local(data);

        holder.text_gridview.setText(mTime);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.disabledView(holder.itemView);
                // The listener is called without a null check, so it must already be set.
                mOnItemGoClickListener.onItemGoClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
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

        public void setData(final DeviceFileInfo deviceFileInfo, final int position, Context context) {
            // The name must contain a '/'. For "20191212/123" the cache file is
            // playBackPic/123.JPEG. With a leading '/', index 1 is the folder part. With no '/',
            // reading index 1 throws ArrayIndexOutOfBoundsException.
            newFile = deviceFileInfo.fileName.split("/");
            String storeUrl = context.getFilesDir().getAbsolutePath() + "/playBackPic/" + newFile[1] + ".JPEG";
            File imgFile = new File(storeUrl);
            LogUtil.e("XXX", storeUrl + ": " + (imgFile.exists() ? "exists" : "not exists"));
            LogUtil.e("XXX", "size = " + imgFile.length());

            // Only a non-empty file is handed to Glide; a missing file and a zero-length file both
            // show the camera icon.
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


    /**
     * Must be called before any row is tapped, since onBindViewHolder's click handler uses the
     * listener directly.
     */
    public void setOnItemGoClickListener(OnItemGoClickListener onItemGoClickListener) {
        mOnItemGoClickListener = onItemGoClickListener;
    }

    /**
     * A null list becomes an empty one, and then one DeviceFileInfoBean is built per entry.
     */
    public PlayBackRVAdapter(Context context, List<DeviceFileInfo> list, DeviceItem mDeviceItem) {
        this.context = context;

        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
        this.mDeviceItem = mDeviceItem;
        changToDeviceFileInfoBean(this.list);
    }

    /**
     * Appends one bean per entry, each referring to its DeviceFileInfo and flagged as not
     * downloaded. Calling it again adds a second set rather than replacing the first.
     */
    public void changToDeviceFileInfoBean(List<DeviceFileInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            DeviceFileInfoBean mBean = new DeviceFileInfoBean();
            mBean.setmDeviceFileInfo(list.get(i));
            mBean.setDowmSucessful(false);
            mDeviceFileInfoBean.add(mBean);
        }
    }


    private OnItemGoClickListener mOnItemGoClickListener;

    @Override
    public PlayBackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row; viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.videoplay_back_item, parent, false);
        PlayBackViewHolder holder = new PlayBackViewHolder(view);

        return holder;
    }

    /**
     * Swaps in the new list, or an empty one for null, and redraws all rows. The bean list built
     * in the constructor is left unchanged.
     */
    public void refreshList(List<DeviceFileInfo> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    private DownLoadListener mDownLoadListener;

    public void initInterface(DownLoadListener mDownLoadListener) {
        this.mDownLoadListener = mDownLoadListener;
    }

    /**
     * 创建一个回调接口
     */
    public interface DownLoadListener {
        void downLoad(OpenTunnelListener listener);
    }

}
