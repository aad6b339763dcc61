/*
 * Binds home-page device records to ListView rows, each showing the device's name, online state,
 * camera kind and last saved frame, and forwards taps on four row controls to callbacks the caller
 * registers. getView inflates a row only when none is recycled and caches its child views in a
 * ViewHolder kept as the view tag. It then rebinds every field and click listener for the current
 * position, so a recycled row keeps nothing from its previous device. Each click handler copies
 * the row's record into a new DeviceItem through getDeve and passes it on with a flag that is true
 * only when the record's status equals 1.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.portablecamera.R;

import java.io.File;
import java.util.List;

public class Main_listview_adapter extends BaseAdapter {
    private Context context;
    /**
     * Backing rows, stored by reference and replaced by refresh; click handlers read this field
     * when tapped, so they see the list that is current at that moment.
     */
    private List<HomePOJO.PageBean.DataBean> list;
    /**
     * All four callbacks are optional; with one unset, its tap still disables the control and
     * builds a DeviceItem but notifies no one.
     */
    private OnItemScanClickListener mOnItemScanClickListener;
    private OnItemPlaybackClickListener mOnItemPlaybackClickListener;
    private OnItemSetingClickListener mOnItemSetingClickListener;
    private OnItemlineClickListener mOnItemlineClickListener;

    public void setOnItemSetingClickListener(Main_listview_adapter. OnItemSetingClickListener itemSetingClickListener) {
        mOnItemSetingClickListener = itemSetingClickListener;
    }

    public void setOnItemPlaybackClickListener(Main_listview_adapter. OnItemPlaybackClickListener itemPlaybackClickListener) {
        mOnItemPlaybackClickListener = itemPlaybackClickListener;
    }
    public void setOnItemScanClickListener(Main_listview_adapter.OnItemScanClickListener itemScanClickListener) {
        this.mOnItemScanClickListener = itemScanClickListener;
    }
    public void setOnItemlineClickListener(Main_listview_adapter.OnItemlineClickListener mOnItemlineClickListener) {
        this.mOnItemlineClickListener = mOnItemlineClickListener;
    }

    /**
     * The boolean passed to each callback is true only for status 1, the value the row labels
     * online.
     */
    public  interface  OnItemScanClickListener{
       void onItemScanClickListener(boolean status, DeviceItem deviceItem);
   }
     public  interface  OnItemPlaybackClickListener{
       void onItemPlaybackClickListener(boolean status,DeviceItem deviceItem);
   }
   public  interface  OnItemSetingClickListener{
       void onItemSetingClickListener(boolean status,DeviceItem deviceItem);
   }
    public  interface  OnItemlineClickListener{
       void onItemlineClickListener(boolean status, DeviceItem deviceItem);
   }

    public Main_listview_adapter(Context context, List<HomePOJO.PageBean.DataBean> data) {
        this.context = context;
        this.list = data;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since the constructor and refresh store whatever reference
        // they are given.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids do not follow a device when refresh reorders the
        // list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Main_listview_adapter.ViewHolder viewHolder;
        // A null view means no row can be recycled; otherwise the cached holder is reused and no
        // lookups are repeated.
        if (view == null) {
            viewHolder = new Main_listview_adapter.ViewHolder();
            // The null parent means the row root's layout attributes are not resolved against the
            // ListView.
            view = LayoutInflater.from(context).inflate(R.layout.main_fragment_1_item_small, null);
            viewHolder.station = view.findViewById(R.id.station);
            viewHolder.camera_kind = view.findViewById(R.id.camera_kind);
            viewHolder.camera_kind = view.findViewById(R.id.camera_kind);
            viewHolder.camera_name = view.findViewById(R.id.camera_name);
            viewHolder.scan = view.findViewById(R.id.scan);
            viewHolder.playback = view.findViewById(R.id.playback);
            viewHolder.setting = view.findViewById(R.id.setting);
            viewHolder.base_view = view.findViewById(R.id.base_view);
            viewHolder.cammer_backgroudn = view.findViewById(R.id.cammer_backgroudn);
            viewHolder.framelayout_eye = view.findViewById(R.id.framelayout_eye);
            viewHolder.iv_status = view.findViewById(R.id.iv_status);
            view.setTag(viewHolder);
        } else {
            viewHolder = (Main_listview_adapter.ViewHolder) view.getTag();
        }
        // The divider is hidden only on the last row, for example position 2 of 3. The else branch
        // is needed because a recycled view may previously have been the last row.
        if (position == this.list.size() - 1) {
            viewHolder.base_view.setVisibility(View.GONE);
        } else {
            viewHolder.base_view.setVisibility(View.VISIBLE);
        }
        // Runs on every bind, including rebinds of an unchanged row, with the row's serial and
        // nickname.
        CommonUtil.updateInTx(context,list.get(position).getDeviceSn(),list.get(position).getNickname());
        // Anonymous listeners can capture only effectively final locals, hence this copy of the
        // holder.
        Main_listview_adapter.ViewHolder finalHolder = viewHolder;
        viewHolder.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a tap that arrives after refresh has emptied the list.
                if (list.size() == 0){
                    return;
                }
                if (list.get(position).getStatus()!=1){
                }
                //防止同类(如播放按钮,截屏按钮)多次重复点击
                CommonUtil.disabledView(finalHolder.setting);
                // A fresh DeviceItem is built at tap time, so it reflects the record at this
                // position in the current list.
                DeviceItem deviceItemup = new DeviceItem();
                getDeve(deviceItemup, list.get(position));
                if (deviceItemup !=null && mOnItemSetingClickListener !=null) {
                    // Status 2, 0 or any other value besides 1 is sent as false.
                    mOnItemSetingClickListener.onItemSetingClickListener(list.get(position).getStatus() == 1,deviceItemup);
                }
            }
        });
        viewHolder.scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(position).getStatus()!=1){
                }
                //防止同类(如播放按钮,截屏按钮)多次重复点击
                CommonUtil.disabledView(finalHolder.scan);
                DeviceItem deviceItemup = new DeviceItem();
                getDeve(deviceItemup, list.get(position));
                if (deviceItemup !=null && mOnItemScanClickListener !=null) {
                    // Scan receives the same online flag and copied record as setting.
                    mOnItemScanClickListener.onItemScanClickListener(list.get(position).getStatus() == 1,deviceItemup);
                }
            }
        });
        viewHolder.camera_name.setText(list.get(position).getNickname());
        Main_listview_adapter.ViewHolder finalViewHolder1 = viewHolder;
        viewHolder.playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (list.get(position).getStatus()!=1){
                }
                //防止同类(如播放按钮,截屏按钮)多次重复点击
                CommonUtil.disabledView(finalViewHolder1.playback);
                DeviceItem deviceItemup = new DeviceItem();
                getDeve(deviceItemup, list.get(position));
                if (mOnItemPlaybackClickListener != null) {
                    // Playback fires for every device type, since only scan and setting are hidden
                    // for non-type-1 rows.
                    mOnItemPlaybackClickListener.onItemPlaybackClickListener(list.get(position).getStatus() == 1,deviceItemup);
                }
            }
        });
        // Only status 1 is shown as online in green. Status 2 and every other value get the same
        // white offline label and icon, so status 0 also reads offline.
        if (list.get(position).getStatus() == 1) {
            viewHolder.station.setText(R.string.key_device_online);
            viewHolder.station.setTextColor(Color.GREEN);
            viewHolder.iv_status.setImageResource(R.drawable.icon_main_status_live);
        } else if (list.get(position).getStatus() == 2){
            viewHolder.station.setText(R.string.key_device_offline);
            viewHolder.station.setTextColor(Color.WHITE);
            viewHolder.iv_status.setImageResource(R.drawable.icon_main_status_offline);
        } else {
            viewHolder.station.setText(R.string.key_device_offline);
            viewHolder.station.setTextColor(Color.WHITE);
            viewHolder.iv_status.setImageResource(R.drawable.icon_main_status_offline);
        }
        // Type 1 shows the scan and setting buttons. Any other type hides them, so those two
        // callbacks can only come from type-1 rows.
        if (list.get(position).getType() == 1) {
            viewHolder.camera_kind.setImageResource(R.mipmap.main_cammer_m);
            viewHolder.scan.setVisibility(View.VISIBLE);
            viewHolder.setting.setVisibility(View.VISIBLE);
        } else {
            viewHolder.camera_kind.setImageResource(R.mipmap.main_cammer_s);
            viewHolder.scan.setVisibility(View.GONE);
            viewHolder.setting.setVisibility(View.GONE);
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();
        String device_sn = list.get(position).getDeviceSn();
        // For a serial X1, the path is the app's files directory followed by /lastFrame, X1 and
        // .jpg.
        String lastBitMapPath = context.getFilesDir().getAbsolutePath()+ "/lastFrame"+device_sn+".jpg";
        File file = new File(lastBitMapPath);

        // Without a saved frame the placeholder is set explicitly; otherwise a recycled ImageView
        // would keep another device's frame.
        if(file.exists()&& file.isFile()){
            ImgLoaderUtil.displayFromSDCard(lastBitMapPath, viewHolder.cammer_backgroudn);
        }else {
            viewHolder.cammer_backgroudn.setImageResource(R.drawable.icon_camera);
        }
        Main_listview_adapter.ViewHolder finalViewHolder = viewHolder;
        viewHolder.framelayout_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(position).getStatus()!=1){
                }
                //防止同类(如播放按钮,截屏按钮)多次重复点击
                CommonUtil.disabledView(finalViewHolder.framelayout_eye);
                DeviceItem deviceItemup = new DeviceItem();
                getDeve(deviceItemup, list.get(position));
                if (mOnItemlineClickListener != null) {
                    // The eye area reports the same flag and record to the line callback.
                    mOnItemlineClickListener.onItemlineClickListener(list.get(position).getStatus() == 1,deviceItemup);
                }
            }
        });
        return view;
    }
    /**
     * Fills the given DeviceItem in place with ten fields copied from the record; nothing is
     * returned.
     */
    private void getDeve( DeviceItem deviceItem,HomePOJO.PageBean.DataBean dataBean){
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
    }
    /**
     * Swaps in the new list and redraws; open click handlers read the new list from then on.
     */
    public void refresh(List<HomePOJO.PageBean.DataBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    /**
     * Inner holder filled once at inflation and reused through the view tag.
     */
    public class ViewHolder {
        public TextView station,camera_name;
        public ImageView camera_kind,cammer_backgroudn,iv_status;
        public TextView setting, scan, playback;
        public View base_view;
        public RelativeLayout framelayout_eye;
    }
}
