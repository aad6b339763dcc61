/*
 * Binds each VideoRecord item to a row with its camera name, two time strings derived from its
 * record URL, and a video thumbnail. Thumbnails are cached as JPEG files in playBackPic, on
 * /sdcard when external storage is mounted and in the app's files directory otherwise. On a cache
 * miss, a frame is grabbed on an io thread and delivered on the main thread. It is shown only if
 * the ImageView's tag is unchanged since the request, and it is saved only when non-null. Row and
 * select taps go to two listeners that are called without null checks, so both need to be
 * registered before the rows are tapped.
 */
package com.example.playback.alerts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.example.playback.R;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoRecordedShowAdapter extends CommonAdapter<VideoRecord> {

    
    private Context mContext;
    private List<VideoRecord> list;
    private VideoRecordedShowAdapter.OnItemClickListener mOnItemClickListener;
    private VideoRecordedShowAdapter.OnItemSelectClickListener mOnItemSelectClickListener;
    /**
     * Stores the context for time formatting and storage paths and keeps the caller's list
     * reference.
     */
    public VideoRecordedShowAdapter(Context context, int layoutId, List<VideoRecord> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    /**
     * timeStr is the title time and the content time joined by "-".
     */
    public interface OnItemClickListener {
        void onItemClickListener(VideoRecord bean, String timeStr);
    }

    public void setOnItemClickListener(VideoRecordedShowAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    public interface OnItemSelectClickListener {
        void onItemSelectClickListener(View tv_select, VideoRecord bean);
    }
    public void setOnItemSelectClickListener(OnItemSelectClickListener onItemSelectClickListener) {
        mOnItemSelectClickListener = onItemSelectClickListener;
    }
    /**
     * Called for each bound row; recycled holders keep their previous tag, which controls whether
     * a thumbnail reload starts.
     */
    @Override
    protected void convert(ViewHolder holder, VideoRecord item, int position) {
        TextView tv_time = holder.getView(R.id.tv_time);
        LinearLayout tv_select = holder.getView(R.id.tv_select);
        TextView mTextTitle = holder.getView(R.id.tv_title);
        TextView mTextContent = holder.getView(R.id.tv_content);
        ImageView mImageView = holder.getView(R.id.imageView);
        LinearLayout ll_item = holder.getView(R.id.ll_item);

        tv_time.setText(item.getCamera_Name());
        String time = FileUtils.getFileName(item.getRecord_Url());
        String monthTime ,mineTime;
        if (!time.contains("-")){
            monthTime = TimeUtils.stampToDateA(mContext, time);
            mineTime = TimeUtils.stampToDateB(mContext, time);
        }else {
            monthTime = TimeUtils.utc2LocalA(mContext,  time);
            mineTime = TimeUtils.utc2LocalB(mContext,  time);
        }

        mTextContent.setText(mineTime);

        // A tag equal to the record URL means this view already requested that thumbnail, so no
        // new load starts. Otherwise the tag is set first, and the async callback later compares
        // against it.
        Object obj = mImageView.getTag();
        if(obj == null || !obj.equals(item.getRecord_Url())){
            mImageView.setTag(item.getRecord_Url());
            getVideoThumbnail(item.getRecord_Url(), mImageView);
        }
        mTextTitle.setText(monthTime);

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();

        // Each lambda captures the item of this bind, so a recycled row reports its current item.
        ll_item.setOnClickListener(view -> {
            mOnItemClickListener.onItemClickListener(item, monthTime + "-" + mineTime);
        });

        tv_select.setOnClickListener(view -> mOnItemSelectClickListener.onItemSelectClickListener(tv_select,item));

    }


    /**
     * A stem N maps to the cache file playBackPic/N.jpg, matching the name saveBitmap writes.
     */
    public void getVideoThumbnail(final String filePath , ImageView mImageView) {
        String fileName = FileUtils.getFileName(filePath);

        String url ;
        // Must agree with the storage test in saveBitmap so lookups and writes use the same
        // directory.
        if( Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //外部储存可用
            url = "/sdcard/data/playBackPic/" + fileName + ".jpg";
        }else{
            //外部储存不可用
            url = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + fileName + ".jpg";
        }

        if (FileUtils.fileIsExists(url)){
            File filePic = new File(url);
            ImgLoaderUtil.displayFromSDCard(url, mImageView);
        }else {
            // Snapshots the tag, which is the record URL convert just set, so onNext can tell
            // whether the view was rebound to another item in the meantime.
            final Object tag = mImageView.getTag();
            Observable.just(filePath).map(new Func1<String, Bitmap>() {
                @Override
                public Bitmap call(String s) {
                    Bitmap bitmap = null;
                    FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                    try {
                        // Extraction errors are caught here and produce a null bitmap, and the
                        // retriever is always released in the finally block.
                        mmr.setDataSource(filePath);
                        bitmap = mmr.getFrameAtTime();
                    } catch(IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e){
                        e.printStackTrace();
                    } finally {
                        try {
                            mmr.release();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmap;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Bitmap>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Shows the camera icon when the stream reports an error.
                        @Override
                        public void onError(Throwable e) {
                            mImageView.setImageResource(R.drawable.icon_camera);
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            Object current = mImageView.getTag();
                            // The null-safe comparison handles a null snapshot; if the tag
                            // changed, the bitmap is not applied to what is now another item's
                            // row.
                            if (tag == null ? current == null : tag.equals(current)) {
                                mImageView.setImageBitmap(bitmap);
                            }
                            // Only non-null frames are cached, because saveBitmap calls compress
                            // on its argument without a null check.
                            if (bitmap != null) {
                                saveBitmap(bitmap,fileName);
                            }
                        }
                    });

        }
    }

    /**
     * 保存方法
     */
    public void saveBitmap(Bitmap mBitmap , String picName) {
        // Callers must pass a non-null bitmap; getVideoThumbnail checks this before calling.
        String savePath ;
        if( Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //外部储存可用
            savePath = "/sdcard/data/playBackPic/";
        }else{
            //外部储存不可用
            savePath = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/";
        }
        File filePic;
        try {
            filePic = new File(savePath + picName + ".jpg");
            // Creates the directories and the file only when missing; otherwise the existing file
            // is overwritten at JPEG quality 100, and IOExceptions are printed and swallowed.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Compresses to memory, then copies the bytes in 102400-byte chunks to internal
     * playBackPic/fileName.jpg. It returns the File even if writing failed.
     */
    public File getFile(Bitmap bitmap , String fileName ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        File file = new File(mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + fileName +".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            int x = 0;
            byte[] b = new byte[1024 * 100];
            while ((x = is.read(b)) != -1) {
                fos.write(b, 0, x);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
