/*
 * Shows the signed-in user's stored face photos in a pull-to-refresh list and lets them add or
 * delete entries. Every reload goes through initData, which fetches page 0 on resume, on a
 * "face_message" broadcast, on pull-to-refresh and after each add or delete. Adding runs camera or
 * gallery, then crop, then save to disk, then an optional Cognito session refresh, then image
 * upload, then a name dialog, then addFamly. The upload callback hands the returned URL to
 * mHandler, and mHandler stores it in the url field that addFamly reads. Deleting asks for
 * confirmation through a red dialog, then calls delteFamly and refreshes.
 */
package com.jalvadex.common.facemanage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.newdialog.CommonDialogTakePhone;
import com.jalvadex.common.facemanage.adapter.FaceListAdapter;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainDeviceApi;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.FaceManager;
import com.jalvadex.common.network.bean.FaceManagerBean;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.network.interceptors.BaseCallback_2;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.ButtonUtils;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUploadUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.ImageUtil;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.PhotoUtils;
import com.jalvadex.common.utils.SmartRefreshUtil;
import com.jalvadex.common.view.CameraDialog;
import com.jalvadex.common.view.MyShowImageDialog;
import com.jalvadex.common.view.RecyclerViewForEmpty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description : This is FaceManagement 人脸管理列表
 */
public class FaceManagement extends MyBaseActivity implements View.OnClickListener, FaceListAdapter.MyOnclickListener {
    CommonDialogTakePhone mCamerdialog;
    SmartRefreshLayout mSrfLayout;
    ImageView ivClickBack;
    ImageView ivClickYes;
    /**
     * Request codes passed to the photo pickers and matched in onActivityResult to route each
     * result to the next step.
     */
    public static final int CHOOSE = 10001;
    public static final int TAKEPHOTO = 10002;

    /**
     * The camera writes here, and the TAKEPHOTO branch reads it back as the crop input.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * The crop writes here, and the CODE_RESULT_REQUEST branch decodes the bitmap from it through
     * cropImageUri.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_famlit.jpg");
    private static final int CODE_RESULT_REQUEST = 162;
    private Uri cropImageUri;
    /**
     * Set by the photo-source dialog's listener; onRequestPermissionsResult reads it to start the
     * camera when true or the gallery when false.
     */
    private boolean isClickCamare = false;
    private RelativeLayout empty_view;

    TextView tvCont;
    TextView tvTitle;
    RecyclerViewForEmpty rcyContent;
    private FaceListAdapter mFaceListAdapter;
    private List<FaceManagerBean> list;
    /**
     * Page of the last initData call; the response callback reads this field, not its own
     * argument, to choose between replacing and appending.
     */
    private int mCurrentPage;
    private CameraDialog dialog;
    private BaseFullDialog.Builder builder;
    private BaseFullDialog mBaseFullDialog;
    TextView tvTip;
    /**
     * Image URL returned by the upload, stored by mHandler; addFamly sends nothing while it is
     * empty.
     */
    private String url;
    /**
     * Public and static so other classes can read it; it is true only between onResume and
     * onPause.
     */
    public static boolean isForeground = false;
    public static final int CHANGENAME = 1989;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_face_management;
    }

    @Override
    protected void initView() {

        // Views must be bound first, because every later line in this method uses them.
        doViewUI();
        tvTip.setText(Html.fromHtml(getResources().getString(R.string.key_face_library_tip_1) + " " +
                getResources().getString(R.string.key_face_library_tip_2) + " " +
                getResources().getString(R.string.key_face_library_tip_3)));
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_account_face_library_pgtitle));
        empty_view = findViewById(R.id.empty_view);
        // The add button stays hidden until the first list response arrives, and docloseAddView
        // then shows it.
        ivClickYes.setVisibility(View.INVISIBLE);
        ivClickYes.setImageResource(R.mipmap.set_head_add);
        ivClickBack.setOnClickListener(this);
        ivClickYes.setOnClickListener(this);
        list = new ArrayList<>();
        initviewAp();
        initRefView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("face_message");
        // The receiver is registered here for the activity's lifetime, until onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }


    /**
     * Any "face_message" broadcast reloads page 0, so the list follows changes signalled
     * elsewhere.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData(0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    Timer timer;

    private void doPost() {
        timer = new Timer();
        // First run after 10 seconds, then every 40 seconds; each run calls initData(0) from the
        // timer's own thread.
        timer.schedule(new MyTask(), 10 * 1000, 40 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Opens the progress dialog that initData's callbacks close, and reloads page 0 each time
        // the screen returns.
        showDialog("");
        initData(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    private void initRefView() {
        SmartRefreshUtil.initialize(mContext, mSrfLayout, new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh always reloads page 0; isFastDoubleRefresh drops refreshes that
                // come too close together.
                if (!ButtonUtils.isFastDoubleRefresh()) {
                    initData(0);
                }
            }

        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more only ends the spinner at once, so no later page is fetched from this
                // path.
                mSrfLayout.finishLoadMore(true);
            }
        });
    }


    /**
     * The first call builds the adapter and attaches it; later calls pass the current list to
     * refresh, because initData may have replaced the list object.
     */
    private void initviewAp() {
        if (mFaceListAdapter == null) {
            mFaceListAdapter = new FaceListAdapter(mContext, R.layout.face_list_item, list, this);
            rcyContent.setLayoutManager(new LinearLayoutManager(mContext));
            rcyContent.setNestedScrollingEnabled(false);
            mFaceListAdapter.setHasStableIds(true);
            rcyContent.setAdapter(mFaceListAdapter);
        } else {
            mFaceListAdapter.refresh(list);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_click_back) {
            finish();
        } else if (id == R.id.iv_click_yes) {
            // More than 19 entries, so 20 or more, shows a toast instead of starting an add.
            if (list.size() > 19) {
                showToast(getString(R.string.toast_addface_most));
            } else {
                if (dialog == null) dialog = new CameraDialog(this);
                mCamerdialog = CommonDialogTakePhone.create(this);
                mCamerdialog.show(getSupportFragmentManager(), mCamerdialog.getTag());
                // Only the choice is kept here; the camera or gallery starts in
                // onRequestPermissionsResult once a permission result arrives.
                mCamerdialog.setOnItemClickListener((isCamare) -> {
                    isClickCamare = isCamare;

                });

            }
        } else if (id == R.id.btn_dialog_left) {
            mBaseFullDialog.dismiss();
            Handler mCloseSoftKey = new Handler();
            // The keyboard is hidden 200 ms after the dismiss, on the main thread, using tvCont as
            // the anchor view.
            mCloseSoftKey.postDelayed(new Runnable() {
                public void run() {
                    CommonUtil.hideKeyBoardtip(FaceManagement.this, tvCont);


                }
            }, 200);

        } else if (id == R.id.btn_dialog_right) {
            mBaseFullDialog.dismiss();
            Handler mCloseSoftKey2 = new Handler();
            mCloseSoftKey2.postDelayed(new Runnable() {
                public void run() {
                    CommonUtil.hideKeyBoardtip(FaceManagement.this, tvCont);


                }
            }, 200);
            // The right button confirms: it dismisses the dialog, then sends the typed name with
            // the uploaded URL.
            addFamly();
        }
    }


    private void addFamly() {
        // Reads the name from the dialog built in show(); builder is null until an upload has
        // opened that dialog.
        String name = builder.getEditText(R.id.edit_text).getText().toString().trim();
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(name)) {
                showToast(getString(R.string.toast_addface_name));
            } else {
                showDialog("");
                RetrofitUtils.getInstance().create(MainPageApi.class)
                        .addFamly(url, name)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseCallback<ApiModel>() {
                            @Override
                            public void _onNext(ApiModel t) {
                                dismissDialog();
                                if (t.getErr_code() == 0) {
                                    // After a successful add, autoRefresh fires the refresh
                                    // listener, which reloads page 0.
                                    mSrfLayout.autoRefresh(100);
                                } else showToast(t.getErr_msg());
                            }

                            @Override
                            public void _onError(String msg) {
                                dismissDialog();
                                showToast(msg);
                            }
                        });
            }

        }
    }


    /**
     * Fetches one page and merges it into list. Page 0 replaces the list, and other pages are
     * appended. It then updates the count text, the empty view and the adapter.
     */
    public void initData(int page) {
        mCurrentPage = page;
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .addFaceManage(page, "30")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_2<MainDeviceApi<FaceManager>>() {
                    @Override
                    public void _onNext(MainDeviceApi<FaceManager> t) {
                        // Closes whichever progress dialog came before this request, such as the
                        // one from onResume.
                        dismissDialog();
                        if (mSrfLayout != null) {
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);

                        }
                        LogUtil.i("zxcxzca", "_onNext: " + t.getResult().data.size());
                        if (mCurrentPage == 0) {
                            // The old list is cleared and then replaced by the response list, so
                            // any holder of the old reference sees it empty; initviewAp below
                            // hands the new one to the adapter.
                            list.clear();
                            list = t.getResult().data;
                        } else {
                            list.addAll(t.getResult().data);
                        }
                        docloseAddView();
                        if (LanguageUtils.isChinese(mContext)) {
                            tvCont.setText(list.size() + "  " +
                                    mContext.getResources().getString(R.string.key_account_face_library_addface));

                        } else {
                            if (list.size() > 1) {
                                tvCont.setText(list.size() + "  " +
                                        mContext.getResources().getString(R.string.key_account_face_library_addface));

                            } else {
                                tvCont.setText(list.size() + "  " +
                                        mContext.getResources().getString(R.string.key_account_face_library_addface));

                            }
                        }
                        // With no entries the empty placeholder shows; with one or more it is
                        // hidden.
                        if (list.size() > 0) {
                            empty_view.setVisibility(View.GONE);
                        } else {
                            empty_view.setVisibility(View.VISIBLE);
                        }

                        initviewAp();
                    }

                    @Override
                    public void _onError(String msg) {
                        if (mSrfLayout != null) {
                            dismissDialog();
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);

                        }
                    }
                });
    }

    /**
     * Timer task that reloads page 0; it is scheduled only by doPost.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            initData(0);

        }
    }

    private void docloseAddView() {
        // Showing the add button here means it appears only after a successful list response.
        ivClickYes.setVisibility(View.VISIBLE);
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).status == -1) {
                }
            }
        }
    }

    CommonDialogRed mRedNotice = null;

    @Override
    public void delte(int id) {
        mRedNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.key_account_face_delete_tip), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm button deletes first and then dismisses the dialog.
                        doDelte(id);
                        mRedNotice.dismiss();
                    }
                }, mContext.getResources().getString(R.string.key_account_face_delete_no), mContext.getResources().getString(R.string.key_account_face_delete_yes));
        mRedNotice.show(getSupportFragmentManager(), "");
    }

    private void doDelte(int id) {
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .delteFamly(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel t) {


                        dismissDialog();
                        // Any successful response, whatever its err_code, triggers a refresh,
                        // which reloads page 0.
                        mSrfLayout.autoRefresh(100);
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }
                });

    }

    @Override
    public void show(ImageView imageView, String image_url, Bitmap bitmap) {
        List<String> image_list = new ArrayList<>();
        image_list.add(image_url);
        MyShowImageDialog dialog = new MyShowImageDialog(this, image_url);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled or failed picker and crop results are ignored.
        if (resultCode == -1) {
            Uri imageUri;
            switch (requestCode) {
                case TAKEPHOTO: // 拍照返回
                    imageUri = Uri.fromFile(fileUri);
                    // The crop target is kept in a field because the crop result arrives later, in
                    // the CODE_RESULT_REQUEST branch, which decodes from it.
                    cropImageUri = Uri.fromFile(fileCropUri);
                    imageUri = CommonUtil.getFileNewURL(mContext, imageUri);
                    PhotoUtils.cropPhotoeUri(this, imageUri, cropImageUri, CODE_RESULT_REQUEST, 2);
                    break;
                case CODE_RESULT_REQUEST: // 裁剪返回
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    if (bitmap != null) {
                        // Saves the cropped image under the name headFamily in the "head" files
                        // directory; both upload calls build their path from that directory and
                        // name.
                        ImageUtil.saveBitmapToDisk(bitmap, getSystemFilePath(this), "headFamily");
                        // When getIsTokenOver(5) is true, the Cognito session is refreshed first,
                        // and authenticationHandler.onSuccess starts the upload. Otherwise the
                        // upload starts at once.
                        if (CommonUtil.getIsTokenOver(5)) {
                            showDialog("");
                            AppHelper.init(PTCApplication.instance);
                            AppHelper.getPool().getUser(RunningContext.getUserName())
                                    .getSessionInBackground(authenticationHandler);
                        } else {
                            UploadBitmap(getSystemFilePath(mContext) + "/headFamily.png");
                        }
                    }
                    break;
                case CHOOSE:
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    // 选择相册返回
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // Converts the gallery content URI to a path-based URI before passing it to
                    // the cropper, with the same crop target and request code as the camera
                    // branch.
                    Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                    newUri = CommonUtil.getFileNewURL(mContext, newUri);
                    PhotoUtils.cropPhotoeUri(this, newUri, cropImageUri, CODE_RESULT_REQUEST, 2);
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Used only for the session refresh before an upload; success stores the new access token and
     * then uploads the saved image.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
            cognitoUserSession.getAccessToken().getExpiration();
            // Stores the username and JWT access token in preferences and RunningContext, so later
            // requests use the refreshed token.
            ADSharedPreferences.put(PTCApplication.instance, "aws_uuid_username", cognitoUserSession.getUsername());
            RunningContext.accessToken = cognitoUserSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(PTCApplication.instance, "token", RunningContext.accessToken);
            UploadBitmap(getSystemFilePath(mContext) + "/headFamily.png");
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String s) {
            Locale.setDefault(Locale.US);
            LogUtil.d("token请求验证--->", "111111111");
            // With no stored username the user is logged out. Otherwise the stored username and
            // password are passed as USER_PASSWORD details and the flow continues.
            if (TextUtils.isEmpty(RunningContext.getUserName())) {
                RunningContext.doLogOut();
            } else {
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);
                authenticationDetails.setAuthenticationType("USER_PASSWORD");
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

        }

        // A failed session refresh closes the dialog shown before getSessionInBackground and
        // tells why; no upload starts.
        @Override
        public void onFailure(Exception e) {
            LogUtil.i("--------------->", e.getMessage());
            dismissDialog();
            showToast(AppHelper.formatExceptionError(mContext, e));

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation challengeContinuation) {

        }
    };

    /**
     * Uploads the file at the given path. A success with err_code 0 sends the returned "data" URL
     * to mHandler as message what=0, which leads to the name dialog.
     */
    public void UploadBitmap(String file) {
        showDialog("");
        FileUploadUtils.uploadImg(file, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                dismissDialog();

                showToast("Upload the image Fail");

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Message.obtain reuses a pooled message; only what=0 with a String obj is handled
                // by mHandler.
                Message message = Message.obtain();
                message.what = 0;
                try {

                    String s = response.body().string();


                    LogUtil.i("zczxc", "onResponse: " + s);

                    JSONObject jsonArray = new JSONObject(s);
                    int result = jsonArray.optInt("err_code");
                    if (result == 0) {
                        String url = jsonArray.optString("data");
                        LogUtil.i("acxzcacaz", "onResponse: " + url);
                        message.obj = url;
                        // The URL goes through mHandler so that show() runs on the thread mHandler
                        // was created on, the activity's thread, not the upload callback's thread.
                        mHandler.sendMessage(message);


                    } else {
                        dismissDialog();
                        showToast(jsonArray.optString("err_msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Created with the activity's looper; case 0 stores the uploaded URL and opens the name
     * dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    url = (String) msg.obj;
                    show();
                    break;

            }
        }
    };


    /**
     * Replaces the progress dialog with the name-entry dialog; its two buttons are handled in
     * onClick under btn_dialog_left and btn_dialog_right.
     */
    private void show() {
        // 1.初始化
        dismissDialog(); //隐藏原生的
        builder = new BaseFullDialog.Builder(this);
        mBaseFullDialog = builder.setlayout(R.layout.face_add_dlog)
                .style(R.style.common_alert_dialog)
                .addViewClick(R.id.btn_dialog_left, this)
                .addViewClick(R.id.btn_dialog_right, this)
                .build();
        mBaseFullDialog.show();
        // Keeps the soft keyboard open so the name field can be typed into at once.
        mBaseFullDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Absolute path of the app's external files subdirectory "head"; the save and both upload
     * calls all use it, so the file is found at the same place.
     */
    private static String getSystemFilePath(Context context) {
        String cachePath = context.getExternalFilesDir("head").getAbsolutePath();
        return cachePath;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void doViewUI() {
        tvCont = FindView.getView(this, R.id.tv_cont);
        rcyContent = FindView.getView(this, R.id.rcy_contenty);
        mSrfLayout = FindView.getView(this, R.id.srf_layout);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        ivClickYes = FindView.getView(this, R.id.iv_click_yes);
        tvTitle = FindView.getView(this, R.id.tv_title);
        tvTip = FindView.getView(this, R.id.tv_tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Nothing starts unless both storage permissions and the camera permission are granted.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                && EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            if (isClickCamare) {
                Uri uri = Uri.fromFile(fileUri); //Do not use this !
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(mContext, JumpModuleUtil.getAuthorityStr(), fileUri);
                }
                // The photo lands in fileUri, and the TAKEPHOTO result reads it back from there.
                PhotoUtils.takePicture(this, uri, TAKEPHOTO);
                mCamerdialog.dismiss();
            } else {
                // The gallery result comes back as CHOOSE, with the picked image's URI in the
                // intent data.
                PhotoUtils.openPic(this, CHOOSE);
                mCamerdialog.dismiss();

            }
        }
    }

}
