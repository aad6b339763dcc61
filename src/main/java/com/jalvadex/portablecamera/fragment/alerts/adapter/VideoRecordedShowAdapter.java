/*
 * Shows VideoRecord entries in rows: camera name, date and time read from the last part of the
 * record URL, and a thumbnail of that recording. convert binds each row. getVideoThumbnail reuses
 * a JPEG cached under playBackPic, or decodes a frame on an IO thread and writes it back through
 * saveBitmap. Each ImageView's tag tracks which URL it belongs to, which guards against late
 * results on recycled views. Clicks on the row and on the select area are reported to listeners
 * set by the caller.
 */
package com.jalvadex.portablecamera.fragment.alerts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.portablecamera.R;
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
    private VideoRecordedShowAdapter.OnItemClickListener mOnItemClickListener;
    private VideoRecordedShowAdapter.OnItemSelectClickListener mOnItemSelectClickListener;
    /**
     * Holds the datas reference given to the constructor, the same one passed to the base adapter.
     */
    private List<VideoRecord> list;

    public VideoRecordedShowAdapter(Context context, int layoutId, List<VideoRecord> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    @Override
    protected void convert(ViewHolder holder, VideoRecord item, int position) {
        holder.getView(R.id.view_1);
        holder.getView(R.id.view_2);
        TextView mTextTime = holder.getView(R.id.tv_time);
        LinearLayout mTextSelect = holder.getView(R.id.tv_select);
        TextView mTextTitle = holder.getView(R.id.tv_title);
        TextView mTextContent = holder.getView(R.id.tv_content);
        ImageView mImageView = holder.getView(R.id.imageView);
        LinearLayout ll_item = holder.getView(R.id.ll_item);
        mTextTime.setText(item.getCamera_Name());

        // A hyphen in the file name selects the UTC conversion. A name without one is treated as a
        // timestamp. The two results fill the title and the content text.
        String time = FileUtils.getFileName(item.getRecord_Url());
        String monthTime;
        String mineTime;
        if(!time.contains("-")) {
            monthTime = TimeUtils.stampToDateA(mContext, time);
            mineTime = TimeUtils.stampToDateB(mContext, time);
        }else {
            monthTime = TimeUtils.utc2LocalA(mContext, time);
            mineTime = TimeUtils.utc2LocalB(mContext, time);
        }
        mTextContent.setText(mineTime);
        Object object = mImageView.getTag(); // 得到tag，看是否为当前路径
        // Decoding is skipped when the tag already equals this URL, which avoids a second
        // extraction for a view bound again to the same record.
        if (object == null || !object.equals(item.getRecord_Url())) {
            mImageView.setTag(item.getRecord_Url());// 将路径保存mImageView
            getVideoThumbnail(item.getRecord_Url(), mImageView);
        }

        mTextTitle.setText(monthTime);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();

        // Both listeners are looked up at click time and must be set before the user taps. The
        // title passed on is monthTime, a hyphen, then mineTime.
        ll_item.setOnClickListener(v -> mOnItemClickListener.onItemClickListener(item, monthTime + "-" + mineTime));
        mTextSelect.setOnClickListener(v -> mOnItemSelectClickListener.onItemSelectClickListener(mTextSelect, item));
    }


    public interface OnItemClickListener {
        void onItemClickListener(VideoRecord file, String title);
    }

    public void setOnItemClickListener(VideoRecordedShowAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemSelectClickListener {
        void onItemSelectClickListener(View view, VideoRecord file);
    }

    public void setOnItemSelectClickListener(VideoRecordedShowAdapter.OnItemSelectClickListener mOnItemSelectClickListener) {
        this.mOnItemSelectClickListener = mOnItemSelectClickListener;
    }

    /**
     * The cache lookup uses the same name and location rule as saveBitmap, so a saved frame is
     * found on the next bind.
     */
    public void getVideoThumbnail(final String filePath, final ImageView mImageView) {

        String fileName = FileUtils.getFileName(filePath);
        String url;
        // External storage, when mounted, selects the fixed /sdcard path. Otherwise the app's
        // private files directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            url = "/sdcard/data/playBackPic/" + fileName + ".jpg";
        }else {
            url = mContext.getFilesDir().getAbsolutePath()
                    + "/playBackPic/" + fileName + ".jpg";
        }

        if (FileUtils.fileIsExists(url)) {
            File file = new File(url);
            ImgLoaderUtil.displayFromSDCard(url, mImageView);
        }else {
            // Decoding happens on Schedulers.io and the result comes back on the main thread,
            // where the ImageView is updated.
            Observable.just(filePath).map(new Func1<String, Bitmap>() {
                @Override
                public Bitmap call(String path) {
                    FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                    Bitmap bitmap = null;
                    try {
                        // Exceptions from opening or decoding the source are printed rather than
                        // passed on, leaving the bitmap null.
                        retriever.setDataSource(filePath);
                        bitmap = retriever.getFrameAtTime();
                    } catch(IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch(RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Released in finally whether or not decoding succeeded, with its own
                            // exceptions caught.
                            retriever.release();
                        } catch(RuntimeException ex) {
                            ex.printStackTrace();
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

                        @Override
                        public void onError(Throwable e) {
                            // Only reached for errors outside the caught ones. It sets the
                            // placeholder regardless of the tag.
                            mImageView.setImageResource(R.drawable.icon_camera);
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // The view may have been rebound to another row by the time this runs,
                            // so the tag is checked again before the image is set.
                            if (filePath.equals(mImageView.getTag())) {
                                mImageView.setImageBitmap(bitmap);
                            }
                            // Only a decoded frame is cached, and it is cached whether or not the
                            // view still shows this record.
                            if (bitmap != null) {
                                saveBitmap(bitmap, fileName);
                            }
                        }
                    });
        }
    }

    /**
     * sava bitmap thumbnail to file
     *
     * @param bitmap bitmap
     * @param picName pic name
     */
    public void saveBitmap(Bitmap bitmap, String picName) {
        String path;
        // Must resolve to the same directory getVideoThumbnail checks. Otherwise cached frames
        // would never be found.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = "/sdcard/data/playBackPic/";
        }else {
            path = mContext.getFilesDir().getAbsolutePath()
                    + "/playBackPic/";
        }
        try {
            File filePic = new File(path + picName + ".jpg");
            // Parent directories are created on the first save, and an existing file is written
            // over.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // JPEG at quality 100. I/O errors are only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将bitmap的图片转为file文件
     */
    public File getFile(Bitmap bitmap, String picName) {
        // The image is compressed fully into memory before any file work starts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        File file = new File(mContext.getFilesDir().getAbsolutePath()
                + "/playBackPic/" + picName + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);

            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            byte[] buffer = new byte[1024 * 100];

            int count = 0;
            // Copies from the in-memory bytes in chunks of 102400 bytes until read returns -1.
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned whether or not the write succeeded.
        return file ;
    }

}
