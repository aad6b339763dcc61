/*
 * Loads the image whose URI comes in the getImageURL extra, shows it rotated 90 degrees in a crop
 * view, and on OK saves the crop as a JPEG to a fixed file on external storage, then finishes with
 * RESULT_OK and an empty intent. The avatar extra set to 1 selects a square crop kept at its
 * cropped size and saved as crop_photo.jpg; any other value selects a 216:288 crop scaled to
 * exactly 216x288 and saved as crop_famlit.jpg. Cancel finishes without setting a result, and the
 * rotate button turns the image another 90 degrees.
 */
package com.jalvadex.common.facemanage.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.utils.FindView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCropActivity extends BaseActivity implements View.OnClickListener {
    TextView tvCancel;
    TextView tvOk;
    CropImageView mCropImageView;
    TextView tvBnt;
    private String getImageURL;
    private String desUri;
    private static final int CODE_RESULT_REQUEST = 162;
    /**
     * Output files are fixed paths, so each save overwrites the previous crop of the same kind.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_famlit.jpg");
    private  File fileCropUriicon= new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    /**
     * 1 selects avatar mode; read from the intent in intView, default 0.
     */
    private int avatar=0;
    private void doviewUI() {
        tvCancel = FindView.getView(this, R.id.tv_cancel);
        tvOk = FindView.getView(this, R.id.tv_ok);
        mCropImageView = FindView.getView(this, R.id.mCropImageView);
        tvBnt = FindView.getView(this, R.id.tv_bnt);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvBnt.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        doviewUI();
        // intView configures the crop view that doviewUI looks up, so it must run second.
        intView();
    }

    private void intView() {
         avatar = getIntent().getIntExtra("avatar", 0);
        getImageURL = getIntent().getStringExtra("getImageURL");
        desUri = getIntent().getStringExtra("desUri");
        mCropImageView.setInitialFrameScale(0.5f);
        mCropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        mCropImageView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
        mCropImageView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        // Avatar crops use a 1:1 frame at least 150 dp wide; the rest use 216:288, the same 3:4
        // shape createBitmapThumbnail scales to.
        if (avatar == 1) {
            mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            mCropImageView.setCustomRatio(150, 150);
            mCropImageView.setMinFrameSizeInDp(150);
        } else {
            mCropImageView.setCustomRatio(216, 288);
        }
        Bitmap photo_bmp = null;
        // If the URI can't be read, photo_bmp stays null and the crop view is given null.
        try {
            photo_bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(getImageURL));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCropImageView.setImageBitmap(photo_bmp);
        mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
    }

    /**
     * Stretches to exactly 216x288 whatever the aspect ratio, so a square crop would be
     * distorted to 3:4; avatar crops are not passed here. Null in gives null out.
     */
    public Bitmap createBitmapThumbnail(Bitmap bitMap) {
        Bitmap newBitMap = null;
        if (bitMap==null){
            return  newBitMap;
        }
        // 获取这个图片的宽和高
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 定义预转换成的图片的宽度和高度
        int newWidth = 216;
        int newHeight = 288;
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
        return newBitMap;
    }

    public static boolean compressImageToFile(Context context,
                                              Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100; while the bytes exceed 1024 KB it re-encodes at options, stepping
        // down by 5 to a floor of 5. The division truncates, so 1,049,600 bytes (1025 KB) loops
        // but 1,049,599 does not.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 1024) { // 循环判断如果压缩后图片是否大于1M,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            if (options > 5) //质量降到5后不再降低
                options -= 5;// 每次都减少5
        }
        FileOutputStream fos;
        boolean isSucess = false;
        // Returns true only once the whole buffer is written and the stream closed; any exception
        // leaves false.
        try {
            // 设置压缩后的图片路径信息
            fos = new FileOutputStream(file);
            // 写入压缩后的数据
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            isSucess = true;
        } catch (Exception e) {
        }
        return isSucess;
    }


    /**
     * Re-encodes to JPEG until the bytes are at most 100 KB, trying quality 90, 80 and so on down
     * to a floor of 10, then decodes the last bytes back into a Bitmap.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            if (options > 10) //质量降到10后不再降低
                options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_ok) {
            // Avatar crops are saved as cropped; others go through createBitmapThumbnail, and a
            // null crop saves nothing.
            Bitmap bitmap = avatar == 1 ? mCropImageView.getCroppedBitmap()
                    : createBitmapThumbnail(mCropImageView.getCroppedBitmap());
            if (bitmap != null) {
                File mFileCropUri;
                if (avatar == 1) {
                    mFileCropUri = fileCropUriicon;
                } else {
                    mFileCropUri =fileCropUri;
                }
                // The activity finishes only after a successful write, so a failed save leaves the
                // user on this screen.
                if (compressImageToFile(this, bitmap, mFileCropUri)) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        } else if (id == R.id.tv_bnt) {
            mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        }

    }
}
