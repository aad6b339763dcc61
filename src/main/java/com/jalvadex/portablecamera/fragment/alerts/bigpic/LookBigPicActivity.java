/*
 * Shows one alert picture enlarged from a URL passed in the launching intent, with save and delete
 * actions. initView reads the extras, starts the image load and sizes the frame, while onCreate
 * binds the views and styles the status bar. Saving asks for confirmation, reloads the picture as
 * a bitmap, writes it as a JPEG and asks the media scanner to index it. Deleting asks for
 * confirmation, then on a worker thread opens a device session and removes the file over FTP. Only
 * when that succeeds is the server told, after which a broadcast reports the deleted name and the
 * screen closes.
 */
package com.jalvadex.portablecamera.fragment.alerts.bigpic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.CheckEmailPOJO;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.utils.PermissionUtil;
import com.jalvadex.common.utils.StartDeviceUtils;
import com.jalvadex.common.utils.UnitUtils;
import com.jalvadex.portablecamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 大图模式
 */

public class LookBigPicActivity extends MyBaseActivity {

    /**
     * Views filled in by the generated binding class when ButterKnife.bind runs; they are null
     * before that call and again after unbind.
     */
    @BindView(R.id.iv_look_pic)
    ImageView ivLookPic;
    @BindView(R.id.rl_big_pic)
    RelativeLayout rlBigPic;
    @BindView(R.id.iv_click_save)
    ImageView ivClickSave;
    @BindView(R.id.tv_click_save)
    TextView tvClickSave;
    @BindView(R.id.ll_click_save)
    LinearLayout llClickSave;
    @BindView(R.id.iv_click_share)
    ImageView ivClickShare;
    @BindView(R.id.tv_click_share)
    TextView tvClickShare;
    @BindView(R.id.ll_click_share)
    LinearLayout llClickShare;
    @BindView(R.id.iv_click_delete)
    ImageView ivClickDelete;
    @BindView(R.id.tv_click_delete)
    TextView tvClickDelete;
    @BindView(R.id.ll_click_delete)
    LinearLayout llClickDelete;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.iv_click_back)
    ImageView ivClickBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;

    /**
     * Comes from the imgUrl extra; it is displayed through MyGlideUrl, and the save path fetches
     * it again as a plain string.
     */
    private String imageUrl;
    private int memberType;
    private int deleteType;//删除按钮 可用--1     其它不可用
    private DeviceItem mDeviceItem;
    /**
     * Name of the file on the device. Before use in a delete, ':' becomes '-' and only the second
     * '/'-separated segment is kept, while the broadcast carries the name unchanged; initView
     * overwrites this initial value with the VideoName extra.
     */
    private String mVideoName = "";
    /**
     * A single field holds whichever confirmation dialog was created last, and each dialog's
     * button listeners dismiss it through this field.
     */
    CommonDialogRed mInformationNotice = null;
    /**
     * True from the start of a delete until the delete fails or the server call returns.
     */
    private boolean isdeleteNow = false;
    /**
     * Passed as the last argument when the device stream server is started during a delete.
     */
    int mStatus;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_look_big_pic;
    }

    @Override
    protected void initView() {
        tvTitle.setVisibility(View.VISIBLE);
        // Missing extras come back as null or as the default 0, and a deleteType of 0 leaves
        // delete disabled.
        imageUrl = getIntent().getStringExtra("imgUrl");
        memberType = getIntent().getIntExtra("memberType", 0);
        deleteType = getIntent().getIntExtra("deleteType", 0);
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        mVideoName = getIntent().getStringExtra("VideoName");
        String date = getIntent().getStringExtra("date");
        String Camera_name = getIntent().getStringExtra("Camera_name");
        tvTime.setText(date);
        tvTitle.setText(Camera_name);

        // While the picture loads the placeholder drawable is shown, and fit-center scaling keeps
        // the whole picture inside the view.
        RequestOptions options = new RequestOptions();
        //设置一张正在加载的图片
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();

        Glide.with(mContext)
                .applyDefaultRequestOptions(options)
                .load(new MyGlideUrl(imageUrl))
                .into(ivLookPic);
        // The frame is the screen width less a 30 dp margin converted to pixels, with a 16:9
        // shape.
        int real = UnitUtils.dip2px(30.0F, mContext);

        int mWidth = CommonUtil.getWidth(mContext);
        ViewGroup.LayoutParams viewlp = rlBigPic.getLayoutParams();
        viewlp.width = mWidth - real;
        // The integer division runs before the multiply: for a width of 1080 and a margin of 90
        // pixels, 990 / 16 = 61, giving a height of 549 rather than 556.
        viewlp.height = (mWidth - real) / 16 * 9;
        rlBigPic.setLayoutParams(viewlp);
        // Only deleteType 1 makes the delete row clickable with its active icon and text colour;
        // every other value shows the off icon and a muted colour.
        if (deleteType == 1) {
            llClickDelete.setClickable(true);
            ivClickDelete.setImageResource(R.drawable.playback_down_delete);
            tvClickDelete.setTextColor(getResources().getColor(R.color.text_title_1));
        } else {
            llClickDelete.setClickable(false);
            ivClickDelete.setImageResource(R.drawable.playback_down_delete_off);
            tvClickDelete.setTextColor(getResources().getColor(R.color.alerts_text_color_4));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the annotated fields and attaches the click listeners defined in the generated
        // binding class.
        ButterKnife.bind(this);
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }


    /**
     * Tapping the picture frame or the back icon closes the screen. Delete is checked against
     * deleteType here as well, so it never runs unless it was enabled, whatever the row's
     * clickable state.
     */
    @OnClick({R.id.rl_big_pic, R.id.iv_click_back, R.id.ll_click_save, R.id.ll_click_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_big_pic:
            case R.id.iv_click_back:
                finish();
                break;
            case R.id.ll_click_save:
                doSave();
                break;
            case R.id.ll_click_delete:
                if (deleteType == 1) {
                    deleteFile();
                }
                break;
        }
    }

    private void deleteFile() {

        // Builds a two-button confirmation: the first listener only closes it, and the second
        // shows a progress dialog and starts doDelete before closing it.
        String msg = mContext.getResources().getString(R.string.key_alert_image_pre_delete);
        String ok = mContext.getResources().getString(R.string.toast_video_delete_btn_delete);
        mInformationNotice = CommonDialogRed.create(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mInformationNotice.dismiss();
                    }
                }
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog("");
                        doDelete();
                        mInformationNotice.dismiss();

                    }
                }, mContext.getResources().getString(R.string.alert_common_no), ok);
        mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
    }

    /*删除图片视频*/
    private void doDelete() {
        showDialog("");
        isdeleteNow = true;
        // A single emitted value carries the whole delete, and it is true only if the session
        // opened and the FTP delete returned 0. The map body runs on an io thread because it
        // sleeps and makes blocking device and FTP calls, and the result arrives on the main
        // thread, where the dialog and toasts are handled.
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        try {
                            // Pauses for 1500 ms before the session opens; an interrupt only
                            // shortens the pause and is otherwise ignored.
                            Thread.sleep(1500);
                        } catch (Exception e) {

                        }
                        //1.打开会话
                        int statussion = ECDeviceApiHelpUitls.openSession();
                        Boolean ok;
                        // Any non-zero session status fails the delete without touching FTP.
                        if (statussion != 0) {
                            ok = false;
                        } else {
                            byte requestType = 1;
                            StartDeviceUtils.startDeviceRtspServer(PTCApplication.deviceApi, mDeviceItem.deviceSn, requestType, mStatus);
                            // Waits 500 ms after asking the device to start its stream server,
                            // then creates the FTP connection.
                            int sleepTime = 500;
                            try {
                                Thread.sleep(sleepTime);
                            } catch (Exception e) {

                            }
                            //2.创建FTP连接
                            ECDeviceApiHelpUitls.FtpDownloadCreate(mDeviceItem, mContext);
                            //3.FTP删除视频

                            String fileName = mVideoName.replace(":", "-");
                            // Example: 'clips/a:b.jpg' becomes 'clips/a-b.jpg' and then 'a-b.jpg'.
                            // When the name contains more than one '/', only the second segment is
                            // kept.
                            if (fileName.indexOf("/") != -1) {
                                String[] newFile = fileName.split("/");
                                fileName = newFile[1];
                            }
                            // The same name is passed as both file arguments, and the FTP
                            // connection is closed whatever status comes back.
                            int status = ECDeviceApiHelpUitls.FtpDownloadDeleteFile("ftp://127.0.0.1:2021/", fileName, fileName);
                            //4.关闭FTP连接
                            ECDeviceApiHelpUitls.FtpDownloadClose();

                            if (status == 0) {
                                ok = true;
                            } else {
                                ok = false;//删除文件失败
                            }
                        }
                        return ok;

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown inside map lands here: the dialog is closed, the
                        // flag is reset and a failure toast is shown.
                        dismissDialog();
                        isdeleteNow = false;
                        showToast(getString(R.string.key_account_face_fail));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // On success the progress dialog stays up while the server is told, and
                        // doTellServer closes it.
                        if (aBoolean) {
                            doTellServer();
                        } else {
                            isdeleteNow = false;
                            dismissDialog();
                            showToast(getString(R.string.key_account_face_fail));
                        }
                    }
                });

    }


    /*通知服务器删除视频图片*/
    private void doTellServer() {

        // Applies the same rewrite as doDelete, so the server gets the name that was deleted on
        // the device.
        String fileName = mVideoName.replace(":", "-");
        if (fileName.indexOf("/") != -1) {
            String[] newFile = fileName.split("/");
            fileName = newFile[1];
        }
        RetrofitUtils.getInstance().create(AccountApi.class)
                .updatdelete(mDeviceItem.deviceSn, fileName)
                .subscribeOn(Schedulers.io())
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
                        // An err_code of 0 counts as success: a broadcast with action
                        // delete_videos carries the unmodified mVideoName, and then the screen
                        // closes. Any other code leaves the screen open after a failure toast.
                        if (mApiModel.getErr_code() == 0) {
                            showToast(mContext.getResources().getString(R.string.key_account_face_success));
                            Intent intent = new Intent();
                            intent.setAction("delete_videos");
                            intent.putExtra("mVideoName", mVideoName);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            showToast(mContext.getResources().getString(R.string.key_account_face_fail));

                        }

                    }
                });
    }

    private void doSave() {
        // The confirmation and download run only when this storage check returns false; when it
        // returns true the method returns without doing anything.
        boolean isPermission = PermissionUtil.isShouldPermissionStorage(this, mContext);
        if (!isPermission) {
            String title = mContext.getResources().getString(R.string.key_alert_image_pre_save);
            String no = mContext.getResources().getString(R.string.alert_common_no);
            String ok = mContext.getResources().getString(R.string.alert_common_ok);
            mInformationNotice = CommonDialogRed.create(title, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mInformationNotice.dismiss();
                        }
                    }
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDialog("");
                            // This reloads the plain URL as a bitmap, not through MyGlideUrl. The
                            // progress dialog is dismissed when a bitmap arrives or the load fails.
                            Glide.with(LookBigPicActivity.this)
                                    .asBitmap()
                                    .load(imageUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // saveImage runs before the dialog is dismissed. Both
                                            // callbacks close the dialog, so a failed load leaves
                                            // no spinner behind.
                                            saveImage(resource);
                                            dismissDialog();

                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            dismissDialog();
                                        }
                                    });
                            // The confirmation closes as soon as the load is queued, without
                            // waiting for the bitmap.
                            mInformationNotice.dismiss();

                        }
                    }, no, ok);
            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
            return;
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG into a folder built from the public Pictures path,
     * shows the saved tip for 3 seconds and asks the media scanner to index the file. It returns
     * the absolute path, or null when the folder could not be created, in which case nothing is
     * written, shown or scanned.
     */
    private String saveImage(Bitmap image) {
        String savedImagePath = null;
        // The current time in milliseconds makes each saved file name distinct.
        String imageFileName = "JPEG_down" + System.currentTimeMillis() + ".jpg";
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        + "test");
        boolean success = true;
        if (!storageDir.exists()) {
            success = storageDir.mkdirs();
        }
        if (success) {
            File imageFile = new File(storageDir, imageFileName);
            savedImagePath = imageFile.getAbsolutePath();
            // A failed write is only printed: the tip and the media scan still follow, and the
            // path is still returned.
            try {
                OutputStream fout = new FileOutputStream(imageFile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvTip.setVisibility(View.VISIBLE);
            // The Handler binds to the calling thread's looper, so when called from Glide's
            // callback it hides the tip on the main thread after 3000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvTip.setVisibility(View.GONE);
                }
            }, 3000);

            // Add the image to the system gallery
            galleryAddPic(savedImagePath);
        }
        return savedImagePath;
    }

    private void galleryAddPic(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

}
