/*
 * Binds alert rows in a RecyclerView list: each row shows the device name, a formatted time, the
 * alarm kind and a snapshot that is handed with detection data to DrawBoxes. convert takes the
 * snapshot from a local copy under the app's playBackPic folder when one exists. Otherwise it
 * loads the remote URL while a background download fills that copy. Once the bitmap arrives, the
 * box data comes from the item itself, from a reply cached in shared preferences, or from a new
 * request by the callBrainFrame task, which caches its reply for later binds. A view tag keeps a
 * row recycled to another item from being drawn with the old picture, and convert also keeps
 * per-device preferences recording the newest alert handled and its saved file.
 */
package com.example.playback.alerts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.playback.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.jalvadex.common.pojo.AlertsListPOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.BrainFrameUtils;
import com.jalvadex.common.utils.DrawBoxes;
import com.jalvadex.common.utils.ImageUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.utils.TimeUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAlarmShowAdapter extends CommonAdapter<AlertsListPOJO.DataBeanX.DataBean> {


    private VideoAlarmShowAdapter.OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private OnItemSelectClickListener mOnItemSelectClickListener;
    private int rLevel = 0;
    /**
     * Same list passed to the base adapter's constructor; convert reads it for the last-row check
     * and for each row's stored selection.
     */
    private List<AlertsListPOJO.DataBeanX.DataBean> list;
    /**
     * Boxed flag read on every bind to show or hide each row's checkbox; setShowCheckBox replaces
     * it and rebinds all rows through notifyDataSetChanged.
     */
    private Boolean boShowCheckbox;

    public VideoAlarmShowAdapter(Context context, int layoutId, List<AlertsListPOJO.DataBeanX.DataBean> datas,
                                 Boolean boShowCheckbox) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
        this.boShowCheckbox = boShowCheckbox;
    }

    /**
     * Receives the tapped item and a label made of the month-style date, a dash, then the full
     * time string, both built from the item's creation time.
     */
    public interface OnItemClickListener {
        void onItemClickListener(AlertsListPOJO.DataBeanX.DataBean videoAlarm, String placeOrTime);
    }

    /**
     * Called when the picture area is tapped; the view passed is the row's select text view, not
     * the tapped area, along with the position captured at bind time.
     */
    public interface OnItemSelectClickListener {
        void onItemSelectClickListener(View view, AlertsListPOJO.DataBeanX.DataBean data,
                                       int position, String time);
    }


    public void setOnItemClickListener(VideoAlarmShowAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemSelectClickListener(OnItemSelectClickListener listener) {
        this.mOnItemSelectClickListener = listener;
    }

    public void setShowCheckBox(Boolean boShowCheckbox)
    {
        this.boShowCheckbox = boShowCheckbox;
        notifyDataSetChanged();
    }

    /**
     * Runs on every bind of a row, including rebinds from notifyItemChanged and
     * notifyDataSetChanged, so the downloads, preference writes and listener setup below repeat
     * each time.
     */
    @Override
    protected void convert(ViewHolder holder, final AlertsListPOJO.DataBeanX.DataBean item, final int position) {

        LinearLayout ll_bottom_bar = holder.getView(R.id.ll_bottom_bar);
        // The last row keeps the space its bottom bar takes without drawing it; every other row
        // drops the bar from the layout.
        if (position == list.size() - 1) {
            ll_bottom_bar.setVisibility(View.INVISIBLE);
        } else {
            ll_bottom_bar.setVisibility(View.GONE);
        }

        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_select = holder.getView(R.id.tv_select);
        TextView mTextTitle = holder.getView(R.id.tv_title);
        TextView mTextContent = holder.getView(R.id.tv_content);
        TextView view = holder.getView(R.id.tv_click_share);
        ImageView mImageView = holder.getView(R.id.imageView);
        ImageView iv_alarm_type = holder.getView(R.id.iv_alarm_type);
        ImageButton mShareView = holder.getView(R.id.iv_click_share);
        LinearLayout view1 = holder.getView(R.id.ll_item);
        RelativeLayout rl_look_big_pic = holder.getView(R.id.rl_look_big_pic);
        CheckBox cbSelect = holder.getView(R.id.cb_select);
        if(boShowCheckbox) {
            cbSelect.setVisibility(View.VISIBLE);
        }else
        {
            cbSelect.setVisibility(View.GONE);
        }

        tv_time.setText(item.getDeviceName());
        String time = TimeUtils.timedateAm(mContext, item.getCreatedTime() + "");
        String monthTime = TimeUtils.timedateAmN(mContext, item.getCreatedTime() + "");
        mTextTitle.setText(time);

        int iAlarmType = item.getAlarmType();
        String alarmType = Integer.toString(iAlarmType);
        // For each of the three known kinds, the small item layout uses one icon set and any other
        // layout uses the white set.
        switch (iAlarmType) {
            case 0:
                mTextContent.setText("Motion");
                iv_alarm_type.setImageResource(
                        mLayoutId == R.layout.item_list_article_small ? R.drawable.move_icon : R.drawable.move_icon_white
                );
                break;
            case 1:
                mTextContent.setText("Person");
                iv_alarm_type.setImageResource(
                        mLayoutId == R.layout.item_list_article_small ? R.drawable.people_icon : R.drawable.person
                );
                break;
            case 2:
                mTextContent.setText("Face");
                iv_alarm_type.setImageResource(
                        mLayoutId == R.layout.item_list_article_small ? R.drawable.face_icon : R.drawable.face_icon_white
                );
                break;
        }

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();
        final String imageUrl = item.getImg();
        // Only images whose stored value starts with http are fetched remotely; anything else is
        // treated as already local.
        boolean boUrl = imageUrl.startsWith("http");
        String devData = item.getVideoName();
        devData = devData.replace(":", "-");

        // Local copy path: colons in the video name become dashes and the part before .jpg gets a
        // .JPEG suffix, e.g. cam:01.jpg gives filesDir/playBackPic/cam-01.JPEG.
        final String storeUrl = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + devData.split(".jpg")[0] + ".JPEG";
        // A name whose canonical path resolves outside playBackPic, such as one holding ../, is
        // never downloaded into the folder here.
        final boolean storeInFolder = isInsideFolder(storeUrl, mContext.getFilesDir().getAbsolutePath() + "/playBackPic");
        Object fileSource = new File(storeUrl);
        File localFile = (File)fileSource;
        LogUtil.e("XXX",storeUrl + ": " + (localFile.exists() ? "exists":"not exists"));
        LogUtil.e("XXX", "size = " + localFile.length());
        // imageUrl was captured above, so the code below keeps the original value while
        // item.getImg() now returns the local path.
        if(!boUrl)
        {
            // not a remote url, point the item at the local file
            item.setImg(storeUrl);
        }
        // Three outcomes: a copy exists inside the folder, so the file is loaded; a remote image
        // has no copy yet, so the URL is loaded now and a copy is saved in the background for
        // later binds; otherwise boUrl keeps its computed value.
        if(!storeInFolder || !localFile.exists())
        {
            if (boUrl && storeInFolder) {
                boUrl = true;
                // The download runs off the main thread and its IOException is only printed, so a
                // failed save means the next bind downloads again.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageUtil.saveImage(imageUrl, storeUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else
        {
            boUrl = false;
        }

        final String deviceSn = item.getDeviceSn();

        // The checkbox is reset from the data on each bind so a recycled row does not keep the
        // previous item's check.
        cbSelect.setChecked(list.get(position).getSelected());
        // The row's view remembers the picture it shows now, so a load or an upload for the item
        // it showed before it was recycled draws nothing.
        mImageView.setTag(R.id.imageView, imageUrl);
        // The target never sets the view itself: the bitmap reaches the ImageView only through
        // DrawBoxes or setImageBitmap in onResourceReady. RESOURCE caching keeps the decoded
        // result on disk rather than the source data.
        Glide.with(mContext)
                .applyDefaultRequestOptions(options)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .load(boUrl ? new MyGlideUrl(imageUrl) : fileSource)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (!imageUrl.equals(mImageView.getTag(R.id.imageView))) {
                            return;
                        }
                        String bfResponse = item.getDetectionResult();
                        int indexOfChar = imageUrl.indexOf('/', 8); // start looking for second '/' after ://
                        // remove http://ip:port/ from string
                        String imageUrlLocal = imageUrl.substring(indexOfChar+1);
                        indexOfChar = imageUrlLocal.indexOf('.'); // remove extension
                        imageUrlLocal = imageUrlLocal.substring(0,indexOfChar);
                        // Order of sources: the item's own detection result, then a reply cached
                        // under the key above, then a new request.
                        if(bfResponse != null)
                        {
                            final DrawBoxes drawBoxes = new DrawBoxes();
                            drawBoxes.start(mContext, bfResponse, alarmType, resource,
                                    mImageView, "Powered by BrainFrame", deviceSn);
                        }
                        else // see if we have cached response
                        {
                            final String storedResponse = (String) ADSharedPreferences.get(mContext,
                                    imageUrlLocal, "");
                            if (!storedResponse.equals("")) {
                                final DrawBoxes drawBoxes = new DrawBoxes();
                                // A cached reply may hold a second part after its first newline;
                                // that part is parsed as JSON, and a non-empty body string
                                // replaces the alarm kind text. The whole stored string, both
                                // parts, still goes to DrawBoxes.
                                String[] extraData = storedResponse.split("\n", 2);
                                String body = "";
                                if(extraData.length > 1 && !extraData[1].isEmpty())
                                {
                                    try {
                                        JsonElement jelement = new JsonParser().parse(extraData[1]);
                                        JsonObject jObject = jelement.getAsJsonObject();
                                        body = jObject.get("body").getAsString();
                                    } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                                        Log.e("VideoAlarmShowAdapter:", e.toString());
                                    }
                                    if(!body.isEmpty())
                                    {
                                        mTextContent.setText(body);
                                    }
                                }
                                drawBoxes.start(mContext, storedResponse, alarmType, resource,
                                        mImageView, "Powered by BrainFrame", deviceSn);
                            } else  // no cache so resend
                            {
                                // The plain picture shows at once; callBrainFrame draws over it
                                // later only if this row still shows the same image.
                                mImageView.setImageBitmap(resource);
                                new callBrainFrame(imageUrl, deviceSn, alarmType, resource, mImageView).execute();
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Not used
                    }
                });


        // Listeners are replaced on every bind, so each one captures the current item and
        // position. Both listeners must be set before rows are clicked, because these lambdas call
        // them directly.
        tv_select.setOnClickListener(v -> mOnItemClickListener.onItemClickListener(item, monthTime + "-" + time));

        rl_look_big_pic.setOnClickListener(v -> {
            mOnItemSelectClickListener.onItemSelectClickListener(tv_select, item, position, monthTime + "-" + time);
        });

        mShareView.setOnClickListener(v -> {
            doShare(imageUrl);
        });

        // Toggles the item's selection and the box together, then rebinds just this row at the
        // position captured at bind time.
        cbSelect.setOnClickListener(v ->
        {
            if(item.getSelected())
            {
                item.setSelected(false);
                cbSelect.setChecked(false);
            }
            else
            {
                item.setSelected(true);
                cbSelect.setChecked(true);
            }
            notifyItemChanged(position);
        });
        // Per-device record of the newest alert handled. A stored createdTime at or above this
        // item's skips the block below; a record without createdTime throws JSONException, which
        // leaves boUpdateImage true.
        String lastNotification = (String) ADSharedPreferences.get(mContext, "last_notification" + deviceSn, "");
        boolean boUpdateImage = true;
        if(!lastNotification.isEmpty()) {
            try {
                JSONObject json = new JSONObject(lastNotification);
                // check played already
                Long    urlTime = Long.valueOf(json.getString("createdTime"));
                if(item.getCreatedTime() <= urlTime)
                {
                    boUpdateImage = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(boUpdateImage) {
            // Snapshot of the item saved as the device's last notification; imageUrl here is the
            // local path when the item's image was not a URL.
            JSONObject json = new JSONObject();
            try {
                json.put("createdTime", JSONObject.wrap(item.getCreatedTime()));
                json.put("deviceSn", JSONObject.wrap(item.getDeviceSn()));
                json.put("imageUrl", JSONObject.wrap(item.getImg()));
                json.put("bfResponse", JSONObject.wrap(item.getDetectionResult()));
                json.put("alarmType", JSONObject.wrap(item.getAlarmType()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // last_play_time is written only after the background save, so it can lag behind
            // last_notification. Example: with last_play_time 100 and an item created at 150,
            // last_notification becomes 150 at once, and later binds of this item skip the block
            // even if the save failed.
            long storeFileTime = Long.valueOf((String)ADSharedPreferences.get(mContext,
                    "last_play_time"+item.getDeviceSn(),"0"));
            if (Long.valueOf(item.getCreatedTime()) > storeFileTime) {
                ADSharedPreferences.put(mContext, "last_notification" + deviceSn, json.toString());
                // The folder is created on the main thread before the task starts, so it exists
                // when the task writes into it.
                final String pathname = mContext.getFilesDir().getAbsolutePath() + "/playBackPic";
                File dir = new File(pathname);
                if(!dir.exists())
                {
                    dir.mkdirs();
                }
                // Same naming as storeUrl, rebuilt from the video name.
                final String path = pathname + "/" + item.getVideoName().replace(":", "-").split(".jpg")[0] + ".JPEG";
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A path escaping playBackPic writes nothing, not even the two preference
                        // keys.
                        if (!isInsideFolder(path, pathname)) {
                            return;
                        }
                        try {
                            File f = new File(path);
                            // An existing copy, for example one saved by the earlier download, is
                            // kept; the preferences are still pointed at it.
                            if(!f.exists()) {
                                ImageUtil.saveImage(item.getImg(), path);
                            }
                            ADSharedPreferences.put(mContext,
                                    "last_push_file" + deviceSn,
                                    path);
                            ADSharedPreferences.put(mContext,
                                    "last_play_time" + item.getDeviceSn(),
                                    String.valueOf(item.getCreatedTime()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the trailing separator stops a sibling
     * such as playBackPicX from matching; any IOException counts as outside.
     */
    private boolean isInsideFolder(String path, String folder) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads imageUrl through MyGlideUrl; the share starts only once Glide delivers the bitmap, and
     * a failed load does nothing.
     */
    private void doShare(String imageUrl) {
        Glide.with(mContext)
            .asBitmap()
            .load(new MyGlideUrl(imageUrl))
            .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Portable-Cam image");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey see this image from my Portable-Cam" +
                            " camera app. \n" +
                            "https" + "://play.google.com/store/apps/details?id=com.jalvadex.EyeCloud\n");

                    // insertImage writes the bitmap into the shared gallery on every share and
                    // returns null on failure; then nothing is shared.
                    String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                            resource, "IMG_" + System.currentTimeMillis(), "From Camera");
                    if (path == null) {
                        return;
                    }
                    Uri bmpUri = Uri.parse(path);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    sendIntent.setType("image/*");
                    // The chooser lets the user pick the receiving app; subject, text and image
                    // stream all travel in the one ACTION_SEND intent.
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share image via ...");
                    mContext.startActivity(shareIntent);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Not used
                }
            });
    }


    /**
     * Sends one image URL for detection in the background and, on an HTTP 200 reply, caches the
     * body in shared preferences and passes it with the held bitmap to DrawBoxes. It keeps the
     * row's ImageView, so the tag check decides whether the reply still belongs to that row.
     */
    private class callBrainFrame extends AsyncTask<Void, Void, Response> {
        private String imageUrl;
        private String alarmType;
        private Bitmap resource;
        private ImageView imageView;
        private String deviceSn;
        private BrainFrameUtils bfUtils;
        private callBrainFrame( String imageUrl,
                                String deviceSn,
                                String alarmType,
                                Bitmap resource,
                                 ImageView imageView) {
            this.imageUrl = imageUrl;
            this.alarmType = alarmType;
            this.resource = resource;
            this.imageView = imageView;
            this.deviceSn = deviceSn;
            // Built on the calling thread from the adapter's context and the device serial.
            bfUtils = new BrainFrameUtils(mContext, deviceSn);
        }

        @Override
        protected Response doInBackground(Void... voids) {
            // An IOException yields null, which onPostExecute treats as no reply.
            Response result = null;
            try {
                result = bfUtils.sendBrainFrame(imageUrl, true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return result;

        }

        @Override
        protected void onPostExecute(Response result) {
            // onPostExecute already runs on the main thread; posting defers the work to a later
            // pass of the main loop.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        // Any other status or a null reply leaves the plain picture and caches
                        // nothing, so the next bind of the row sends again.
                        if (result.code() == 200) {
                            DrawBoxes drawBoxes = new DrawBoxes();
                            try {
                                // An OkHttp body can be read only once, so the string is kept for
                                // both the cache and the drawing.
                                String bfResponse = result.body().string();
                                int indexOfChar = imageUrl.indexOf('/', 8); // start looking for second '/' after http://
                                // remove http://ip:port/ from string
                                String imageUrlLocal = imageUrl.substring(indexOfChar+1);
                                indexOfChar = imageUrlLocal.indexOf('.'); // remove extension
                                imageUrlLocal = imageUrlLocal.substring(0,indexOfChar);
                                // Cached even if the row has moved on, so the next bind of this
                                // image takes the cached branch in onResourceReady instead of
                                // sending again.
                                ADSharedPreferences.put(mContext, imageUrlLocal, bfResponse);
                                if (imageUrl.equals(imageView.getTag(R.id.imageView))) {
                                    drawBoxes.start(mContext, bfResponse, alarmType, resource,
                                            imageView, "Powered by BrainFrame", deviceSn);
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

}
