/*
 * Binds VideoDown entries to rows showing the camera name, a date and time taken from the entry's
 * file name, and a video thumbnail. convert fills each row and passes thumbnail loading to
 * getVideoThumbnail. That method first looks for a cached JPEG; otherwise it extracts a frame on
 * an IO thread, shows it on the main thread and caches it through saveBitmap. The ImageView tag
 * holds the path the view is showing, so a recycled view does not get another row's thumbnail. Row
 * clicks and select clicks go to two listeners set from outside.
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
import com.jalvadex.common.network.bean.VideoDown;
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

public class VideoDownloadShowAdapter extends CommonAdapter<VideoDown> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnItemSelectClickListener mOnItemSelectClickListener;
    /**
     * The same list reference that is handed to the base adapter.
     */
    private List<VideoDown> list;

    public VideoDownloadShowAdapter(Context context, int layoutId, List<VideoDown> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    @Override
    protected void convert(ViewHolder holder, VideoDown item, int position) {
        holder.getView(R.id.view_1);
        holder.getView(R.id.view_2);
        TextView mTextTime = holder.getView(R.id.tv_time);
        LinearLayout mTextSelect = holder.getView(R.id.tv_select);
        TextView mTextTitle = holder.getView(R.id.tv_title);
        TextView mTextContent = holder.getView(R.id.tv_content);
        ImageView mImageView = holder.getView(R.id.imageView);
        LinearLayout ll_item = holder.getView(R.id.ll_item);
        mTextTime.setText(item.getCamera_Name());

        // The branch depends on the name's format. A name without a hyphen is read as a timestamp
        // by the stampToDate helpers. A name containing a hyphen is read as a UTC time by the
        // utc2Local helpers. The A result becomes the title and the B result the content line.
        String time = FileUtils.getFileName(item.getFile_name());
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
        // Thumbnail loading starts only when the view's tag is absent or holds a different path.
        // Rebinding the same row therefore does not start a second extraction.
        if (object == null || !object.equals(item.getFile_name())) {
            mImageView.setTag(item.getFile_name());// 将路径保存mImageView
            getVideoThumbnail(item.getFile_name(), mImageView);
        }

        mTextTitle.setText(monthTime);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();

        // The listener fields are read when the click happens, not when the row is bound. They
        // must be set before any click, and the item title joins the two time strings with a
        // hyphen.
        ll_item.setOnClickListener(v -> mOnItemClickListener.onItemClickListener(item, monthTime + "-" + mineTime));
        mTextSelect.setOnClickListener(v -> mOnItemSelectClickListener.onItemSelectClickListener(mTextSelect, item));
    }


    public interface OnItemClickListener {
        void onItemClickListener(VideoDown file, String title);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemSelectClickListener {
        void onItemSelectClickListener(View view, VideoDown file);
    }

    public void setOnItemSelectClickListener(OnItemSelectClickListener mOnItemSelectClickListener) {
        this.mOnItemSelectClickListener = mOnItemSelectClickListener;
    }

    /**
     * The cache path is built from the same name and directory rule that saveBitmap uses. A frame
     * saved once is found on the next bind and shown without extracting it again.
     */
    public void getVideoThumbnail(final String filePath, final ImageView mImageView) {


        String fileName = FileUtils.getFileName(filePath);
        String url;
        // Uses the fixed external path when external storage is mounted, and the app's internal
        // files directory otherwise.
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
            // Frame extraction runs on an IO scheduler and the result is delivered on the main
            // thread. Only the main thread may touch the ImageView.
            Observable.just(filePath).map(new Func1<String, Bitmap>() {
                @Override
                public Bitmap call(String path) {
                    FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                    Bitmap bitmap = null;
                    try {
                        // If setDataSource or getFrameAtTime throws a runtime exception, it is
                        // printed and the bitmap stays null. onNext then receives null instead of
                        // onError being called.
                        retriever.setDataSource(filePath);
                        bitmap = retriever.getFrameAtTime();
                    } catch(IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch(RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Release runs in finally so the retriever's resources are freed even
                            // when extraction failed.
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
                            mImageView.setImageResource(R.drawable.icon_camera);
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // This runs after the async work finishes, so by now the view may have
                            // been recycled for another row. The tag is checked again here.
                            boolean sameRow = filePath.equals(mImageView.getTag());
                            // This callback can run after the view has been rebound to another
                            // row. Only a view still tagged with this path gets the placeholder or
                            // the frame.
                            if (bitmap == null) {
                                if (sameRow) {
                                    mImageView.setImageResource(R.drawable.icon_camera);
                                }
                                return;
                            }
                            if (sameRow) {
                                mImageView.setImageBitmap(bitmap);
                            }
                            // The frame is cached even when the row has moved on, so the next bind
                            // of this path finds it on disk.
                            saveBitmap(bitmap, fileName);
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
        // The directory choice matches the lookup in getVideoThumbnail. The file becomes the
        // directory plus picName plus .jpg.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = "/sdcard/data/playBackPic/";
        }else {
            path = mContext.getFilesDir().getAbsolutePath()
                    + "/playBackPic/";
        }
        try {
            File filePic = new File(path + picName + ".jpg");
            // Missing parent directories are created before the file, so the first save into an
            // empty cache succeeds. An existing file is overwritten.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Quality 100 is the highest JPEG quality. A failed write is printed and the method
            // returns normally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存方法
     */
    public void saveBitmapToFile(Bitmap bitmap, String picName){
        // Always writes to the internal files directory. picName is used exactly as given, with no
        // .jpg added.
        String path = mContext.getFilesDir().getAbsolutePath()
                + "/playBackPic/";
        File f = new File(path, picName);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is closed even when compress or flush throws.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 将bitmap的图片转为file文件
     */
    public File getFile(Bitmap bitmap, String picName) {
        // Compresses the whole image into memory first, then copies those bytes into the file.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        File file = new File(mContext.getFilesDir().getAbsolutePath()
                + "/playBackPic/" + picName + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);

            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            // The copy moves up to 102400 bytes per read until read returns -1.
            byte[] buffer = new byte[1024 * 100];

            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The File is returned even when writing failed, so the file may not exist on disk.
        return file ;
    }

}
