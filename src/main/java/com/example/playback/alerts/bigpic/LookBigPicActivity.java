/*
 * Shows one alert snapshot in a 16:9 box, lets the user save, share or delete it, and overlays
 * detection boxes on it. initView reads every input from the launching intent (image path or URL,
 * device, video name, alarm and delete types), so the click handlers depend on it having run
 * first. The box data is cached in ADSharedPreferences under a key cut from the image path; a
 * cached entry is drawn at once, otherwise callBrainFrame fetches it and stores it. Deleting runs
 * as a chain: confirm dialog, deleteFile, doDelete on an io thread against the device,
 * doTellServer to the server, then a "delete_videos" broadcast and finish.
 */
package com.example.playback.alerts.bigpic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.playback.R;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.CheckEmailPOJO;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.BrainFrameUtils;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DrawBoxes;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.utils.PermissionUtil;
import com.jalvadex.common.utils.StartDeviceUtils;
import com.jalvadex.common.utils.UnitUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LookBigPicActivity extends MyBaseActivity implements View.OnClickListener {
    ImageView ivLookPic;
    RelativeLayout rlBigPic;
    ImageView ivClickSave;
    TextView tvClickSave;
    LinearLayout llClickSave;
    ImageView ivClickShare;
    TextView tvClickShare;
    LinearLayout llClickShare;
    ImageView ivClickDelete;
    TextView tvClickDelete;
    LinearLayout llClickDelete;
    TextView tvTitle;
    private String imageUrl;
    private String deviceSn;
    private int memberType;
    private int alarmType;
    private int deleteType;
    TextView tvTime;
    TextView tvTip;
    ImageView ivClickBack;
    /**
     * Passed as the last argument to startDeviceRtspServer in doDelete; nothing in this class
     * assigns it, so it holds whatever the base class or default leaves there.
     */
    int mStatus;
    private DeviceItem mDeviceItem;
    /**
     * Recording name from the "VideoName" extra; doDelete, doTellServer and the broadcast all
     * derive file names from it.
     */
    private String mVideoName = "";
    /**
     * Holds whichever confirm dialog is currently open (delete or save), so its own button
     * listeners can dismiss it.
     */
    CommonDialogRed mInformationNotice = null;

    /**
     * Binds the views and routes all five clickable areas to this activity's onClick.
     */
    private void doViewUI() {
        ivLookPic = FindView.getView(this, R.id.iv_look_pic);
        rlBigPic = FindView.getView(this, R.id.rl_big_pic);
        ivClickSave = FindView.getView(this, R.id.iv_click_save);
        tvClickSave = FindView.getView(this, R.id.tv_click_save);
        llClickSave = FindView.getView(this, R.id.ll_click_save);
        ivClickShare = FindView.getView(this, R.id.iv_click_share);
        tvClickShare = FindView.getView(this, R.id.tv_click_share);
        llClickShare = FindView.getView(this, R.id.ll_click_share);
        ivClickDelete = FindView.getView(this, R.id.iv_click_delete);
        tvClickDelete = FindView.getView(this, R.id.tv_click_delete);
        llClickDelete = FindView.getView(this, R.id.ll_click_delete);
        tvTip = FindView.getView(this, R.id.tv_tip);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        tvTitle = FindView.getView(this, R.id.tv_title);
        tvTime = FindView.getView(this, R.id.tv_time);
        rlBigPic.setOnClickListener(this);
        llClickSave.setOnClickListener(this);
        llClickShare.setOnClickListener(this);
        llClickDelete.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);
    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_look_big_pic;
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        imageUrl = getIntent().getStringExtra("imgUrl");
        memberType = getIntent().getIntExtra("memberType", 0);
        alarmType = getIntent().getIntExtra("alarmType", 0);
        deleteType = getIntent().getIntExtra("deleteType", 0);
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        deviceSn = mDeviceItem.deviceSn;
        mVideoName = getIntent().getStringExtra("VideoName");
        String date = getIntent().getStringExtra("date");
        String Camera_name = getIntent().getStringExtra("Camera_name");
        tvTime.setText(date);
        tvTitle.setText(Camera_name);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();

        // A value starting with "http" is loaded over the network through MyGlideUrl; anything
        // else is treated as a local file path.
        boolean boUrl = imageUrl.startsWith("http");
        File localFile = null;
        if (!boUrl) {
            localFile = new File(imageUrl);
        }

        Glide.with(mContext)
                .applyDefaultRequestOptions(options)
                .asBitmap()
                .load(boUrl ? new MyGlideUrl(imageUrl) : localFile)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        int indexOfChar = imageUrl.indexOf('/', 8);
                        String imageUrlLocal = imageUrl.substring(indexOfChar + 1);
                        indexOfChar = imageUrlLocal.indexOf('.');
                        imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);

                        // A cached response draws the boxes with no network call; otherwise
                        // callBrainFrame fetches one and caches it under the same key for the next
                        // visit.
                        if (ADSharedPreferences.contains(mContext, imageUrlLocal)) {
                            String bfResponse = (String) ADSharedPreferences.get(mContext, imageUrlLocal, "");
                            DrawBoxes drawBoxes = new DrawBoxes();
                            drawBoxes.start(mContext, bfResponse, alarmType + "", resource, ivLookPic, "Powered by BrainFrame", deviceSn);
                        } else {
                            new callBrainFrame(imageUrl, alarmType + "", resource, ivLookPic, deviceSn).execute();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                });

        //设置图片的宽高
        int marginLeft = UnitUtils.dip2px(15f * 2, mContext);
        // Width is the screen width less 30dp of margin; height keeps 16:9 with integer division
        // first. Example: 1080 px screen and a 90 px margin give width 990, and 990 / 16 = 61,
        // times 9 = 549 (not 556).
        int mWidth = CommonUtil.getWidth(mContext);
        ViewGroup.LayoutParams viewlp = rlBigPic.getLayoutParams();
        viewlp.width = mWidth - marginLeft;
        viewlp.height = (mWidth - marginLeft) / 16 * 9;
        rlBigPic.setLayoutParams(viewlp);
        // Only deleteType 1 enables delete; the click handler checks the same value again before
        // acting.
        if (deleteType == 1) {
            llClickDelete.setClickable(true);
            ivClickDelete.setImageResource(R.drawable.playback_down_delete);
            tvClickDelete.setTextColor(this.getResources().getColor(R.color.text_title_1));
        } else {
            llClickDelete.setClickable(false);
            ivClickDelete.setImageResource(R.drawable.playback_down_delete_off);
            tvClickDelete.setTextColor(this.getResources().getColor(R.color.alerts_text_color_4));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 设置沉浸式
         * */
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Asks for confirmation; only the confirm button starts doDelete, and both buttons close the
     * dialog.
     */
    private void deleteFile() {
        String msg = mContext.getResources().getString(R.string.key_alert_image_pre_delete);
        String ok = mContext.getResources().getString(R.string.toast_video_delete_btn_delete);
        mInformationNotice = CommonDialogRed.create(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInformationNotice.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("");
                doDelete();
                mInformationNotice.dismiss();
            }
        }, mContext.getResources().getString(R.string.alert_common_no), ok);
        mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
    }

    //删除中
    private boolean isdeleteNow = false;

    /**
     * Three stages in order: drop the cached box data for this image, delete the recording on the
     * device over FTP (map below), then report to the server (doTellServer). The loading dialog
     * stays up until the last stage ends.
     */
    private void doDelete() {
        showDialog("");
        isdeleteNow = true;
        //删除本地缓存
        int indexOfChar = imageUrl.indexOf('/', 8);
        String imageUrlLocal = imageUrl.substring(indexOfChar + 1);
        indexOfChar = imageUrlLocal.indexOf('.');
        imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);
        ADSharedPreferences.remove(mContext, imageUrlLocal);
        //开始处理回放删除
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                try {
                    // Waits 1.5 s, then opens the device session; any non-zero status ends with
                    // false, before the RTSP server or FTP is touched.
                    Thread.sleep(1500);
                } catch (Exception e) {
                }
                int status = ECDeviceApiHelpUitls.openSession();
                if (status != 0) {
                    return false;
                }
                StartDeviceUtils.startDeviceRtspServer(PTCApplication.deviceApi, mDeviceItem.deviceSn, (byte) 0x01, mStatus);
                try {
                    // Gives the RTSP server half a second to start before the FTP connection is
                    // created against it.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                ECDeviceApiHelpUitls.FtpDownloadCreate(mDeviceItem, mContext);
                // Colons become dashes, and a name containing "/" keeps only its second segment.
                // Example: "dir/a:b.mp4" becomes "a-b.mp4"; for "x/y/z" only "y" is kept.
                String fileName = mVideoName.replace(":", "-");
                if (fileName.indexOf("/") != -1) {
                    String[] newFile = fileName.split("/");
                    fileName = newFile[1];
                }
                status = ECDeviceApiHelpUitls.FtpDownloadDeleteFile("ftp://127.0.0.1:2021/", fileName, fileName);
                // The FTP connection is closed whatever the delete status; only status 0 counts as
                // success.
                ECDeviceApiHelpUitls.FtpDownloadClose();
                if (status == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown in the map lands here; the dialog and busy flag are
                        // reset as on a false result.
                        dismissDialog();
                        isdeleteNow = false;
                        showToast(getString(R.string.key_account_face_fail));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // On success the dialog stays up, because doTellServer dismisses it
                            // once the server answers.
                            doTellServer();
                        } else {
                            isdeleteNow = false;
                            dismissDialog();
                            showToast(getString(R.string.key_account_face_fail));
                        }
                    }
                });
    }

    /**
     * Reports the deletion using the same file-name rules as doDelete, so device and server see an
     * identical name.
     */
    private void doTellServer() {
        String fileName = mVideoName.replace(":", "-");
        if (fileName.indexOf("/") != -1) {
            String[] newFile = fileName.split("/");
            fileName = newFile[1];
        }
        RetrofitUtils.getInstance().create(AccountApi.class).updatdelete(mDeviceItem.deviceSn, fileName).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckEmailPOJO>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        isdeleteNow = false;
                        showToast(mContext.getResources().getString(R.string.key_account_face_fail));
                    }

                    @Override
                    public void onNext(CheckEmailPOJO mApiModel) {
                        dismissDialog();
                        isdeleteNow = false;
                        // err_code 0 alone counts as success; any other code shows the failure
                        // toast and keeps the screen open.
                        if (mApiModel.getErr_code() == 0) {
                            showToast(mContext.getResources().getString(R.string.key_account_face_success));
                            //删除本地图片
                            String pathname = mContext.getFilesDir().getAbsolutePath() + "/playBackPic";
                            // Builds the thumbnail name by swapping ':' for '-' and keeping the
                            // text before the first ".jpg". split takes a regex, so the dot
                            // matches any character. Example: "a:b.jpg" becomes "a-b", giving
                            // "playBackPic/a-b.JPEG" in app files.
                            String path = pathname + "/" + mVideoName.replace(":", "-").split(".jpg")[0] + ".JPEG";
                            File file = new File(path);
                            if(file.exists()){
                                file.delete();
                            }
                            Intent intent = new Intent();
                            intent.setAction("delete_videos");
                            // Sends the unmodified video name, so receivers match on the original
                            // form rather than the dash-converted one.
                            intent.putExtra("mVideoName", mVideoName);
                            sendBroadcast(intent);
                            LookBigPicActivity.this.finish();
                        } else {
                            showToast(mContext.getResources().getString(R.string.key_account_face_fail));
                        }
                    }
                });
    }

    /**
     * The confirm dialog appears only when PermissionUtil reports false; on true the tap does
     * nothing here.
     */
    private void doSave() {
        if (!PermissionUtil.isShouldPermissionStorage(this, mContext)) {
            mInformationNotice = CommonDialogRed.create(
                    mContext.getResources().getString(R.string.key_alert_image_pre_save), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mInformationNotice.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog("");
                            // Loads imageUrl as a plain string here, not through MyGlideUrl as in
                            // initView and doShare.
                            Glide.with(LookBigPicActivity.this)
                                    .asBitmap()
                                    .load(imageUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            saveImage(resource);
                                            // The progress dialog is closed when the bitmap
                                            // arrives, or in onLoadFailed when the load fails.
                                            dismissDialog();
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            dismissDialog();
                                        }
                                    });
                            mInformationNotice.dismiss();
                        }
                    }, mContext.getResources().getString(R.string.alert_common_no), mContext.getResources().getString(R.string.alert_common_ok));
            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());

        }
    }


    /**
     * Writes the bitmap as a quality-100 JPEG and returns its absolute path, or null if the folder
     * could not be created. In that case no tip is shown and no scan is sent.
     */
    private String saveImage(Bitmap image) {
        String saveImagePath = null;

        // The current time in milliseconds makes each saved file name distinct.
        String imageFileName = "JPEG_" + "down" + System.currentTimeMillis() + ".jpg";
        // "test" is appended to the Pictures path with no separator, so the folder is a sibling
        // named like "Picturestest", not a subfolder.
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        + "test");
        boolean success = true;
        if (!storageDir.exists()) {
            success = storageDir.mkdirs();
        }

        // Save the new Bitmap
        if (success) {
            File imageFile = new File(storageDir, imageFileName);
            saveImagePath = imageFile.getAbsolutePath();
            // A write failure is only logged; the tip and the gallery scan below still run with
            // the computed path.
            try {
                OutputStream fout = new FileOutputStream(imageFile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Show the saved tip for a while, then add the image to the system gallery
            tvTip.setVisibility(View.VISIBLE);
            // The Handler uses the current thread's looper; this runs from a Glide callback on the
            // main thread, so the tip hides after 3 s on the UI.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvTip.setVisibility(View.GONE);
                }
            }, 3000);

            galleryAddPic(saveImagePath);

        }
        return saveImagePath;
    }

    /**
     * Loads the image the same way as initView, then shares it through the system chooser with a
     * fixed subject and text.
     */
    private void doShare() {
        boolean boUrl = imageUrl.startsWith("http");
        Glide.with(mContext)
                .asBitmap()
                .load(boUrl ? new MyGlideUrl(imageUrl) : new File(imageUrl))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Portable-Cam image");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey see this image from my Portable-Cam camera app." + " \n" + "https://play.google.com/store/apps/details?id=" + "com.example.cameraapp" + "\n");
                        // insertImage writes the bitmap into MediaStore to get a content URI the
                        // share target can read. It can return null, and then nothing is shared.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), resource, "IMG_" + System.currentTimeMillis(), "From Camera");
                        if (path == null) {
                            return;
                        }
                        Uri bmpUri = Uri.parse(path);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        sendIntent.setType("image/*");
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share image via ...");
                        startActivity(shareIntent);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                });

    }

    /**
     * Asks the media scanner to index the saved file, so it appears in gallery apps.
     */
    private void galleryAddPic(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onClick(View v) {
        // Tapping the picture area or back closes the screen; delete only reacts when deleteType
        // is 1.
        int vId = v.getId();
        if (vId == R.id.rl_big_pic

                || vId == R.id.iv_click_back
                ) {
            LookBigPicActivity.this.finish();
        } else if (vId == R.id.ll_click_save) {
            doSave();

        } else if (vId == R.id.ll_click_share) {
            doShare();

        } else if (vId == R.id.ll_click_delete) {
            if (deleteType == 1) {
                deleteFile();
            }
        }
    }

    /**
     * Fetches detection-box data for one image off the main thread. On HTTP 200 it caches the body
     * and draws the boxes; on any other result it shows the bare bitmap.
     */
    private class callBrainFrame extends AsyncTask<Void, Void, Response> {

        private String imageUrl;
        private String alarmType;
        private Bitmap resource;
        private ImageView imageView;
        private String deviceSn;
        private BrainFrameUtils bfUtils;

        /**
         * All arguments are copied from the caller, so later changes to the activity fields do not
         * affect a running task.
         */
        private callBrainFrame(String imageUrl, String alarmType, Bitmap resource, ImageView imageView, String deviceSn) {
            this.imageUrl = imageUrl;
            this.alarmType = alarmType;
            this.resource = resource;
            this.imageView = imageView;
            this.deviceSn = deviceSn;
            this.bfUtils = new BrainFrameUtils(mContext, deviceSn);
        }

        @Override
        protected Response doInBackground(Void... voids) {
            Response result = null;
            try {
                result = bfUtils.sendBrainFrame(imageUrl, true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Response result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && result.code() == 200) {
                        DrawBoxes drawBoxes = new DrawBoxes();
                        try {
                            // The response body can be read only once; it is read here before
                            // being both cached and drawn. If reading throws, the image view is
                            // left as it was.
                            String bfResponse = result.body().string();
                            // Same key derivation as initView and doDelete, so this cached
                            // response is found on the next visit and removed by delete.
                            int indexOfChar = imageUrl.indexOf('/', 8);
                            String imageUrlLocal = imageUrl.substring(indexOfChar + 1);
                            indexOfChar = imageUrlLocal.indexOf('.');
                            imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);
                            ADSharedPreferences.put(mContext, imageUrlLocal, bfResponse);
                            drawBoxes.start(mContext, bfResponse, alarmType, resource, imageView, "Powered by BrainFrame", deviceSn);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            });
        }
    }
}
