/*
 * Binds FaceManagerBean entries into rows with an avatar, a nickname, a sync-status label and a
 * delete button. convert picks the label and the delete style from the item's status, loads the
 * avatar URL with Glide, and sends delete and avatar clicks to the single MyOnclickListener given
 * to the constructor. refresh replaces the rows in place.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.network.bean.FaceManagerBean;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.view.RoundedCPImageView;
import com.jalvadex.portablecamera.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FaceListAdapter extends CommonAdapter<FaceManagerBean> {
    private Context mContext;
    private List<FaceManagerBean> list;
    private int mEmptyType = 0;
    private MyOnclickListener mMyOnclickListener;


    public FaceListAdapter(Context context, int layoutId, List<FaceManagerBean> datas, MyOnclickListener myOnclickListener) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
        mMyOnclickListener = myOnclickListener;
    }

    /**
     * Clears and refills the constructor's list before a full rebind; passing that same list
     * object would leave it empty.
     */
    public void refresh(List<FaceManagerBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Ids are the row position, so an item's id changes when rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    protected void convert(ViewHolder holder, final FaceManagerBean data, final int position) {

        RoundedCPImageView mRoundedCPImageView = holder.getView(R.id.user_icon);
        TextView nick_name_manager = (TextView) holder.getView(R.id.nick_name_manager);

        TextView text_delte = (TextView) holder.getView(R.id.text_delte);
        TextView tv_status = (TextView) holder.getView(R.id.tv_status);
        // The blue delete background is set first, so a recycled row that showed the syncing style
        // gets it back; only status -1 replaces it.
        text_delte.setBackgroundResource(R.drawable.detel_text_blue);


        // Status -1 is syncing (grey label, off delete background), 0 is synced in green, 1 is
        // partial, and 2 is failed in red; any other value hides the label.
        switch (list.get(position).status) {
            case -1: {
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_syncing));
                text_delte.setBackgroundResource(R.drawable.detel_text_off);
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.login_forget_text_color));
                break;
            }
            case 0: {
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_synced));
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                break;
            }
            case 1: {
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_partially));
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.camera_account));
                break;
            }
            case 2: {
                tv_status.setText(mContext.getResources().getString(R.string.key_account_face_fail));
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
                break;
            }
            default: {
                tv_status.setVisibility(View.GONE);
            }
        }


        String urlimage = list.get(position).avatar;
        // Adding 13 starts the name at the "/" in "amazonaws.com/". If the marker is missing,
        // indexOf returns -1 and the start becomes 12. With no "?" in the URL, the name runs to the
        // end of the URL.
        int beginindex = urlimage.indexOf("amazonaws.com/") + 13;
        int lastIndex = urlimage.lastIndexOf("?");
        if (lastIndex < 0) {
            lastIndex = urlimage.length();
        }
        // For a URL ending in amazonaws.com/x/y.jpg?sig, the start lands on the slash after .com,
        // giving /x/y.jpg, so the path ends in face/x/y.jpg.
        String fileImageName = urlimage.substring(beginindex, lastIndex);
        String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + "face" + fileImageName;
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.device_settings_add_n);
        // Glide shows the device_settings_add_n mipmap until the avatar URL loads.
        Glide.with(mContext).load(new MyGlideUrl(urlimage)).apply(options).into(mRoundedCPImageView);

        nick_name_manager.setText(list.get(position).nickname);


        text_delte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete reads the item at the captured position when clicked and does nothing
                // while that item is syncing (status -1); otherwise it passes the item's id.
                if (list.get(position).status != -1) {
                    mMyOnclickListener.delte(list.get(position).id);
                }
            }
        });

        mRoundedCPImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the drawing cache on, builds a Bitmap from it, and turns it off again,
                // then passes the view, the avatar URL and that bitmap to show.
                mRoundedCPImageView.setDrawingCacheEnabled(true);
                Bitmap obmp = Bitmap.createBitmap(mRoundedCPImageView.getDrawingCache());
                mRoundedCPImageView.setDrawingCacheEnabled(false);
                mMyOnclickListener.show(mRoundedCPImageView, list.get(position).avatar, obmp);

            }
        });


    }

    /**
     * delte receives the member id of the tapped row; show receives the avatar view, its URL and
     * the bitmap built on click.
     */
    public interface MyOnclickListener {

        void delte(int memberId);


        void show(ImageView imageView, String url, Bitmap bitmap);
    }

}
