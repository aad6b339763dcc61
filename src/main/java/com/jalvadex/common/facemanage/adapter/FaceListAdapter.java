/*
 * Binds face records to list rows, each showing an avatar loaded with Glide behind a placeholder,
 * the nickname, a sync status label and a delete button. Taps go back to the caller through
 * MyOnclickListener: delete passes the record id, and an avatar tap passes the image view, the
 * avatar URL and a bitmap of what the view shows. refresh refills in place the same list given to
 * the constructor and redraws.
 */
package com.jalvadex.common.facemanage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.R;
import com.jalvadex.common.network.bean.FaceManagerBean;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.view.RoundedCPImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FaceListAdapter extends CommonAdapter<FaceManagerBean> {
    private Context mContext;
    /**
     * Same list object handed to the base adapter, so changing it here changes what the base
     * adapter binds.
     */
    private List<FaceManagerBean> list;
    private MyOnclickListener mMyOnclickListener;
    private int mEmptyType = 0;

    public FaceListAdapter(Context context, int layoutId, List<FaceManagerBean> datas,
                           MyOnclickListener mMyOnclickListener) {
        super(context, layoutId, datas);
        this.mContext = context;
        this.list = datas;
        this.mMyOnclickListener = mMyOnclickListener;

    }

    /**
     * Clears and refills the shared list rather than replacing it, then redraws every row.
     */
    public void refresh(List<FaceManagerBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just adapter positions, so an id follows the slot, not the record.
        return position;
    }

    @Override
    protected void convert(ViewHolder holder, FaceManagerBean data, final int position) {
        final RoundedCPImageView mRoundedCPImageView = (RoundedCPImageView) holder.getView(R.id.user_icon);
        TextView nick_name_mamager = (TextView) holder.getView(R.id.nick_name_manager);
        TextView text_delte = (TextView) holder.getView(R.id.text_delte);
        TextView tv_status = (TextView) holder.getView(R.id.tv_status);
        // Rows are recycled, so the blue delete background is restored on every bind before the
        // syncing case can turn it off.
        text_delte.setBackgroundResource(R.drawable.detel_text_blue);

        // Status -1, 0, 1 and 2 pick the syncing, synced, partial and failed labels with their
        // colours; only -1 greys the delete button, and any other value hides the label.
        switch (list.get(position).status) {
            case -1:
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_syncing));
                text_delte.setBackgroundResource(R.drawable.detel_text_off);
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.login_forget_text_color));
                break;
            case 0:
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_synced));
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                break;
            case 1:
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_partially));
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.camera_account));
                break;
            case 2:
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_fail));
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
                break;
            default:
                tv_status.setVisibility(View.GONE);
                break;
        }

        // indexOf finds the start of amazonaws.com, and adding 13 lands on the slash after it, so
        // the sliced name keeps a leading slash.
        String urlimage = list.get(position).avatar;

        //从头像地址中截取文件名，拼出本地路径
        int beginIndex = urlimage.indexOf("amazonaws.com/") + 13;
        // When the host is missing, indexOf gives -1 and -1 + 13 = 12 falls below 13, so the last
        // slash, or 0 if there is none, is used instead.
        if (beginIndex < 13) {
            beginIndex = Math.max(urlimage.lastIndexOf("/"), 0);
        }
        // The name ends before a query string; with no ? after the start it runs to the end, so
        // ...amazonaws.com/abc.jpg?sig=x gives /abc.jpg and a path ending in /face/abc.jpg.
        int endIndex = urlimage.lastIndexOf("?");
        if (endIndex < beginIndex) {
            endIndex = urlimage.length();
        }
        String fileImageName = urlimage.substring(beginIndex, endIndex);
        String filePath = mContext.getFilesDir().getAbsolutePath() + "/face" + fileImageName;
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.device_settings_add_n);
        Glide.with(mContext).load(new MyGlideUrl(urlimage)).apply(options).into(mRoundedCPImageView);
        nick_name_mamager.setText(list.get(position).nickname);

        // position is fixed per bind and the list is read again at click time; a record still at
        // -1 ignores the tap.
        text_delte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处于同步中 ，禁止删除
                if (list.get(position).status != -1) {
                    mMyOnclickListener.delte(list.get(position).id);
                }
            }
        });
        mRoundedCPImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache is enabled only long enough to build a bitmap of what the view
                // currently shows, which goes to show along with the avatar URL.
                mRoundedCPImageView.setDrawingCacheEnabled(true); //开启图片缓存
                Bitmap bitmap = Bitmap.createBitmap(mRoundedCPImageView.getDrawingCache());  //获取图片缓存
                mRoundedCPImageView.setDrawingCacheEnabled(false);  //释放图片缓存
                mMyOnclickListener.show(mRoundedCPImageView, list.get(position).avatar, bitmap);
            }
        });

    }

    public interface MyOnclickListener {
        void delte(int id);
        void show(ImageView view, String url, Bitmap bitmap);
    }
}
