/*
 * Binds each VideoDown item to a row showing its camera name, two time strings derived from its
 * file name, and a thumbnail of the video. Thumbnails are cached as JPEG files in a playBackPic
 * directory, which is on /sdcard when external storage is mounted and in the app's files directory
 * otherwise. On a cache miss, getVideoThumbnail grabs a frame with FFmpegMediaMetadataRetriever on
 * an io thread, shows it on the main thread only if the ImageView's tag still names the same file,
 * and then hands it to saveBitmap so the next bind reads the cached file. Row taps and select taps
 * go to the two registered listeners, which are called without null checks, so both need to be set
 * before the rows can be tapped.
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
import com.jalvadex.common.network.bean.VideoDown;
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
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoDownloadShowAdapter extends CommonAdapter<VideoDown> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnItemSelectClickListener mOnItemSelectClickListener;
    /**
     * Keeps the context for building time strings and storage paths, and keeps the caller's list
     * reference.
     */
    public VideoDownloadShowAdapter(Context context, int layoutId, List<VideoDown> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        list = datas;
    }


    /**
     * Field initializers run after super() but before the constructor body, so the constructor's
     * assignment replaces this empty list with the caller's list.
     */
    private List<VideoDown> list = new ArrayList<>();

    /**
     * Uses the adapter position as the id, so ids follow positions, not items.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * timeStr is the title time and the content time joined by "-", exactly as convert builds it.
     */
    public interface OnItemClickListener {
        void onItemClickListener(VideoDown bean, String timeStr);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped select container, so the listener can act on that view, for example to
     * anchor a popup.
     */
    public interface OnItemSelectClickListener {
        void onItemSelectClickListener(View tv_select, VideoDown bean);
    }

    public void setOnItemSelectClickListener(OnItemSelectClickListener onItemSelectClickListener) {
        mOnItemSelectClickListener = onItemSelectClickListener;
    }


    /**
     * Called for each bound row; recycled holders arrive with their old tag and image, which the
     * tag check below relies on.
     */
    @Override
    protected void convert(ViewHolder holder, VideoDown item, int position) {
        TextView tv_time = holder.getView(R.id.tv_time);
        LinearLayout tv_select = holder.getView(R.id.tv_select);
        TextView mTextTitle = holder.getView(R.id.tv_title);
        TextView mTextContent = holder.getView(R.id.tv_content);
        ImageView mImageView = holder.getView(R.id.imageView);
        LinearLayout ll_item = holder.getView(R.id.ll_item);
        tv_time.setText(item.getCamera_Name());
        // The file-name stem drives the time format: a stem without '-' goes to the stamp
        // formatters, and one with '-' goes to the UTC-to-local converters.
        String time = FileUtils.getFileName(item.getFile_name());
        String monthTime;
        String mineTime;
        if (!time.contains("-")) {
            monthTime = TimeUtils.stampToDateA(mContext, time);
            mineTime = TimeUtils.stampToDateB(mContext, time);
        } else {
            monthTime = TimeUtils.utc2LocalA(mContext, time);
            mineTime = TimeUtils.utc2LocalB(mContext, time);
        }

        mTextContent.setText(mineTime);
        // The tag holds the file path last requested for this view. A matching tag skips a reload,
        // and the async callback later uses the tag to detect that the view was rebound to another
        // item.
        Object obj = mImageView.getTag();
        if (obj == null || !obj.equals(item.getFile_name())) {
            mImageView.setTag(item.getFile_name());
            getVideoThumbnail(item.getFile_name(), mImageView);
        }
        mTextTitle.setText(monthTime);

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();
        // The lambdas capture this item and its strings, so a recycled row always reports the item
        // it was last bound to.
        ll_item.setOnClickListener(view -> {
            mOnItemClickListener.onItemClickListener(item, monthTime + "-" + mineTime);
        });

        tv_select.setOnClickListener(view -> mOnItemSelectClickListener.onItemSelectClickListener(tv_select, item));
    }



    /**
     * 刷新获取视频缩略图
     */
    public void getVideoThumbnail(final String filePath, ImageView mImageView) {
        // The cache file is named from the stem, so a stem N maps to playBackPic/N.jpg, which is
        // the same name saveBitmap writes.
        String fileName = FileUtils.getFileName(filePath);

        String url;
        // This storage test must match the one in saveBitmap, or files would be written in one
        // directory and looked up in the other.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //外部储存可用
            url = "/sdcard/data/playBackPic/" + fileName + ".jpg";
        } else {
            //外部储存不可用
            url = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + fileName + ".jpg";
        }
        if (FileUtils.fileIsExists(url)) {
            File filePic = new File(url);
            ImgLoaderUtil.displayFromSDCard(url, mImageView);
        } else {
            // Frame extraction runs on Schedulers.io() and delivery on the main thread, because
            // ImageView may only be touched on the UI thread.
            Observable.just(filePath).map(new Func1<String, Bitmap>() {
                @Override
                public Bitmap call(String s) {
                    Bitmap bitmap = null;
                    FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                    // Failures from setDataSource or getFrameAtTime are caught here, so they reach
                    // onNext as a null bitmap rather than reaching onError.
                    try {
                        mmr.setDataSource(filePath);
                        bitmap = mmr.getFrameAtTime();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // The retriever is released in every case; an exception from release
                            // is printed and does not replace the result.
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

                        // Falls back to the camera icon when the stream reports an error.
                        @Override
                        public void onError(Throwable e) {
                            mImageView.setImageResource(R.drawable.icon_camera);
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // If the row was rebound while the frame was loading, its tag no
                            // longer equals filePath, and the bitmap is not shown in it.
                            if (filePath.equals(mImageView.getTag())) {
                                mImageView.setImageBitmap(bitmap);
                            }
                            // The bitmap is cached even when the view has moved on; a null bitmap
                            // is passed too, and saveBitmap ignores it.
                            saveBitmap(bitmap, fileName);
                        }
                    });

        }
    }

    /**
     * 保存方法
     */
    public void saveBitmap(Bitmap mBitmap, String picName) {
        // A null bitmap means extraction failed, so no cache file is written and the next bind
        // will try extraction again.
        if (mBitmap == null) {
            return;
        }
        String savePath;
        // Uses the same mounted-or-internal choice as getVideoThumbnail so both methods agree on
        // the directory.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //外部储存可用
            savePath = "/sdcard/data/playBackPic/";
        } else {
            //外部储存不可用
            savePath = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/";
        }
        File filePic;
        try {
            filePic = new File(savePath + picName + ".jpg");
            // Creates the parent directories and the file only when absent; an existing file is
            // opened and overwritten.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Quality 100 is the maximum JPEG quality. IOExceptions are printed and the method
            // returns without a cached file.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    // 将图片以 JPEG 保存到内部存储的 playBackPic 目录
    public void saveBitmapToFile(Bitmap bm, String picName) {

        // Always writes to internal storage and uses picName exactly as given, with no ".jpg"
        // appended, so it does not share names with saveBitmap. This method does not create the
        // directory, so it must already exist; exceptions are printed, and the finally block
        // closes the stream.
        String path = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/";
        File f = new File(path, picName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses the bitmap into memory first, then copies the bytes to internal
     * playBackPic/fileName.jpg, ignoring the storage state checked by the other methods.
     */
    public File getFile(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        File file = new File(mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + fileName + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            int x = 0;
            // Copies in 102400-byte chunks (1024 * 100); for example, a 250000-byte JPEG takes
            // three reads of 102400, 102400 and 45200 bytes.
            byte[] b = new byte[1024 * 100];
            while ((x = is.read(b)) != -1) {
                fos.write(b, 0, x);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The File is returned whether or not the write succeeded, so callers cannot infer success
        // from the return value.
        return file;
    }


}
