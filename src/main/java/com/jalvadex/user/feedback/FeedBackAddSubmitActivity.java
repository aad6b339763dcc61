/*
 * Screen for sending a feedback report: it collects a name, an email, a description, one of the
 * user's devices and up to five pictures, then posts them to the server and closes on success.
 * initView binds the views, seeds the picture grid and loads the device list. The submit button
 * checks the network, then doSubmit validates, UploadBitmap uploads any pictures to get file
 * tokens, and duSubmit reads the fields and calls addFeedback. photosList and selectSize are
 * shared state kept in step by onActivityResult (pictures added) and delte (picture removed), and
 * both feed the grid adapter and the gallery limit.
 */
package com.jalvadex.user.feedback;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogWeelview;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUploadUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.user.R;
import com.jalvadex.user.feedback.adapter.CheckImageListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/***
 * 新增反馈提交页面
 *
 */
public class FeedBackAddSubmitActivity extends MyBaseActivity implements CheckImageListAdapter.MyOnclickListener, View.OnClickListener {

    /**
     * Passed to GalleryActivity.openActivity and checked in onActivityResult, so only results from
     * the picture picker are read.
     */
    private int REQUEST_CODE = 1009;

    /**
     * View fields are bound in doViewUI and stay null until initView has run.
     */
    ImageView ivBarBack;
    TextView tvBarTitle;
    EditText etYouName;
    EditText etEmailAddress;
    TextView tvDeviceName;
    LinearLayout llClickDeviceName;
    TextView tvDeviceSn;
    EditText etHelpYou;
    LinearLayout llClickCheckPhoto;
    Button btnFeedbackSubmit;
    RecyclerView rlListView;
    ScrollView slView;
    ImageView ivSelect;

    private CheckImageListAdapter checkImageListAdapter;
    private CommonDialogWeelview mCommonDialogWeelview;
    /**
     * Devices from getAllDevice, filtered to entries whose type is 1; positions chosen in the
     * wheel dialog index straight into this list.
     */
    private List<HomePOJO.PageBean.DataBean> list;

    private List<String> cardItem = new ArrayList<>();
    /**
     * Handed back to the wheel dialog so it reopens on the last choice; 0 matches the first device
     * shown after loading.
     */
    private int selectItem = 0;//选中的设备下标
    /**
     * Picture paths plus, while fewer than five entries exist, a trailing "-1" entry that is a
     * placeholder rather than a path; it is stripped before upload and when new pictures arrive.
     */
    private List<String> photosList = new ArrayList<>();
    /**
     * How many more pictures the gallery may return; 5 minus the current list size.
     */
    private int selectSize = 5;
    /**
     * Empty until an upload succeeds; a submit without pictures sends whatever value it holds.
     */
    private String fileTokens = "";
    /**
     * Set when picking had to wait for permissions, so onRequestPermissionsResult knows to open
     * the gallery afterwards.
     */
    private boolean isClickCamare = false;


    /**
     * Must run before any view field is used; every clickable view routes to this activity's
     * onClick.
     */
    private void doViewUI() {
        ivBarBack = (ImageView) FindView.getView(this, R.id.iv_bar_back);
        tvBarTitle = (TextView) FindView.getView(this, R.id.tv_bar_title);
        etYouName = (EditText) FindView.getView(this, R.id.et_you_name);
        etEmailAddress = (EditText) FindView.getView(this, R.id.et_email_address);
        tvDeviceName = (TextView) FindView.getView(this, R.id.tv_device_name);
        llClickDeviceName = (LinearLayout) FindView.getView(this, R.id.ll_click_device_name);
        tvDeviceSn = (TextView) FindView.getView(this, R.id.tv_device_sn);
        etHelpYou = (EditText) FindView.getView(this, R.id.et_help_you);
        llClickCheckPhoto = (LinearLayout) FindView.getView(this, R.id.ll_click_check_photo);
        btnFeedbackSubmit = (Button) FindView.getView(this, R.id.btn_feedback_submit);
        rlListView = (RecyclerView) FindView.getView(this, R.id.rl_list_view);
        slView = (ScrollView) FindView.getView(this, R.id.sl_view);
        ivSelect = (ImageView) FindView.getView(this, R.id.iv_select);

        ivBarBack.setOnClickListener(this);
        llClickDeviceName.setOnClickListener(this);
        tvDeviceSn.setOnClickListener(this);
        llClickCheckPhoto.setOnClickListener(this);
        btnFeedbackSubmit.setOnClickListener(this);
    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_feed_back_add_submit;
    }

    /**
     * Order matters: views are bound first, the "-1" placeholder goes in before initviewAp so the
     * grid starts with only that entry, then the device request starts. The email is prefilled
     * only when it is non-empty and emailStatus is 0.
     */
    @Override
    protected void initView() {
        doViewUI();
        tvBarTitle.setText(getString(R.string.key_feedback_pgtitle));
        CommonUtil.titleTextSize(tvBarTitle, mContext);
        list = new ArrayList<>();
        photosList.add("-1");
        initviewAp();

        getAllDevice();
        //邮箱不为空且emailStatus为0时直接填充
        if (!TextUtils.isEmpty(RunningContext.getLoginTelInfo().mUserInfo.email)) {
            if (RunningContext.getLoginTelInfo().mUserInfo.emailStatus == 0) {
                etEmailAddress.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
            }

        }
    }

    /**
     * Loads the device list in the background and shows the first remaining device by default; the
     * loading dialog is dismissed on both success and error.
     */
    private void getAllDevice() {
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .getDeviceAll(1, "99")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomePOJO>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable msg) {
                        // On failure list keeps the empty list from initView, so the device picker
                        // in onClick stays disabled.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(HomePOJO apiModel) {
                        dismissDialog();
                        list = apiModel.getPage().getData();
                        // Removes in place and steps i back so the element shifted into slot i is
                        // checked too; for types [1, 2, 2, 1], the two 2s are removed at index 1
                        // in turn and [1, 1] remains.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getType() != 1) {
                                list.remove(i);
                                i--;
                            }
                        }
                        if (list.size() > 0) {
                            tvDeviceName.setText(list.get(0).getNickname());
                            tvDeviceSn.setText(list.get(0).getSerialNo());
                            // ivSelect is only shown when there is at least one device to choose
                            // from.
                            ivSelect.setVisibility(View.VISIBLE);
                        } else {
                            ivSelect.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /***
     * 意见反馈提交
     * @param contact
     * @param content
     * @param userName
     * @param deviceName
     * @param deviceSn
     * @param fileTokens
     */
    private void addFeedback(String contact, String content, String userName, String deviceName, String deviceSn, String fileTokens) {
        // Posts the feedback; err_code 0 shows a success toast and closes the screen, any other
        // code shows err_msg through showDialog.
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .addFeedback(contact, content, userName, deviceName,deviceSn, fileTokens + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            showToast(mContext.getResources().getString(R.string.toast_feedback_success));
                            finish();
                        } else {
                            showDialog(apiModel.getErr_msg());
                        }
                        dismissDialog();
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }
                });
    }


    @Override
    public void onBackPressed() {
        CommonUtil.hideKeyBoard(this);
        finish();
    }

    /**
     * The listeners below use etEmailAddress, etHelpYou and slView, so they must already be bound
     * when super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touching the email field undoes the red error styling doSubmit may have applied: white
        // background, no hint, normal text color.
        etEmailAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etEmailAddress.setBackgroundResource(R.drawable.back_round_white_bg);
                etEmailAddress.setHint("");
                etEmailAddress.setTextColor(mContext.getResources().getColor(R.color.font_color_3));
                etEmailAddress.scrollTo(0, etHelpYou.getTop());
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        etHelpYou.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etHelpYou.setBackgroundResource(R.drawable.back_round_white_bg);
                etHelpYou.setHint("");
                etHelpYou.setTextColor(mContext.getResources().getColor(R.color.font_color_3));
                // Stops the enclosing ScrollView from taking the gesture while the finger is down
                // so the description field can scroll its own text; released again on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                slView.scrollTo(0, etHelpYou.getTop());
                return false;
            }
        });


        // Typing also clears any error styling, so the red state disappears as soon as the user
        // edits.
        etEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etEmailAddress.setBackgroundResource(R.drawable.back_round_white_bg);
                etEmailAddress.setHint("");
                etEmailAddress.scrollTo(0, etHelpYou.getTop());
                etEmailAddress.setTextColor(mContext.getResources().getColor(R.color.font_color_3));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same reset for the description field, scrolling the page back to it on each change.
        etHelpYou.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etHelpYou.setBackgroundResource(R.drawable.back_round_white_bg);
                etHelpYou.setHint("");
                slView.scrollTo(0, etHelpYou.getTop());
                etHelpYou.setTextColor(mContext.getResources().getColor(R.color.font_color_3));


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Builds the names in the same order as list, so the position the wheel returns is a valid
     * index into list.
     */
    private void doSelectDevice() {
        List<String> mlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() != 1) {
                list.remove(i);
                i--;
            } else {
                mlist.add(list.get(i).getNickname());
            }
        }
        mCommonDialogWeelview = CommonDialogWeelview.create(mlist, selectItem);
        mCommonDialogWeelview.show(getSupportFragmentManager(), mCommonDialogWeelview.getTag());
        mCommonDialogWeelview.setOnItemSetingClickListener(new CommonDialogWeelview.OnItemSetingClickListener() {
            @Override
            public void onItemSetingClickListener(int id) {
                // Stores the position so the next opening preselects it, then shows that device's
                // nickname and serial number.
                selectItem = id;
                mCommonDialogWeelview.dismiss();
                tvDeviceName.setText(list.get(id).getNickname());
                tvDeviceSn.setText(list.get(id).getSerialNo());
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty email, malformed email, empty
     * description; only when all pass does UploadBitmap run.
     */
    private void doSubmit() {
        if (TextUtils.isEmpty(etEmailAddress.getText().toString())) { //邮箱是空的
            etEmailAddress.setBackgroundResource(R.drawable.back_round_red_bg);
            etEmailAddress.setHint(mContext.getResources().getString(R.string.toast_feedback_noemail));
            etEmailAddress.setTextColor(mContext.getResources().getColor(R.color.bg_red_hint));
            slView.scrollTo(0, etEmailAddress.getTop());
        } else { //邮箱不为空
            // The email is lowercased before validation, the same form duSubmit sends.
            if (!ValidatorUtils.isEmail(CommonUtil.toLowerCase(etEmailAddress.getText().toString()))) {
                showToast(getString(R.string.toast_feedback_nobody));
                etEmailAddress.setBackgroundResource(R.drawable.back_round_red_bg);
                slView.scrollTo(0, etEmailAddress.getTop());
            } else if (TextUtils.isEmpty(etHelpYou.getText())) {//没填写反馈内容
                etHelpYou.setBackgroundResource(R.drawable.back_round_red_bg);
                etHelpYou.setHint(mContext.getResources().getString(R.string.toast_feedback_email_wrong));
                etHelpYou.setHint(mContext.getResources().getString(R.string.toast_feedback_nobody));
                etHelpYou.setTextColor(mContext.getResources().getColor(R.color.bg_red_hint));
                slView.scrollTo(0, etHelpYou.getTop());
            } else {
                UploadBitmap();
            }
        }
    }

    /**
     * Uploads any picked pictures first and sends the feedback only after the server returns their
     * tokens; with no pictures it submits at once.
     */
    public void UploadBitmap() {
        // Removes the "-1" placeholder so only real paths are uploaded.
        if (!photosList.isEmpty() && photosList.get(photosList.size() - 1).equals("-1")) {
            photosList.remove(photosList.size() - 1);
        }
        if (photosList.size() != 0) {
            showDialog("");
            FileUploadUtils.uploadImgList(mContext, photosList, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissDialog();
                    // The network-error toast is shown only when a connection is reported;
                    // otherwise the failure is only logged.
                    if (CommonUtil.isNetworkConnected(mContext)) {

                        showToast(mContext.getResources().getString(R.string.toast_common_networkerror));

                    } else {
                        LogUtil.i("zczxc", "onResponse: 失败" + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String res = response.body().string();
                        LogUtil.i("zczxc", "onResponse: " + res);
                        JSONObject array = new JSONObject(res);
                        // optInt returns 0 when err_code is absent, which takes the success
                        // branch.
                        int result = array.optInt("err_code");
                        if (result == 0) {
                            // The "data" field holds the tokens for the uploaded images, and the
                            // feedback request sends them as-is. The loading dialog stays up until
                            // addFeedback completes, which runs on the main thread as it touches
                            // the dialog (this callback comes on OkHttp's thread).
                            fileTokens = array.optString("data");
                            runOnUiThread(() -> duSubmit());
                        } else {
                            showToast(array.optString("err_msg"));
                            dismissDialog();
                        }

                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // No pictures: fileTokens is sent as it stands.
            duSubmit();
        }

    }

    /**
     * Reads the current field values at send time; the device name and serial come from the text
     * views set by getAllDevice or the wheel dialog.
     */
    private void duSubmit() {
        String contact = CommonUtil.toLowerCase(etEmailAddress.getText().toString());
        String content = etHelpYou.getText().toString();
        String userName = etYouName.getText().toString();
        String deviceName = tvDeviceName.getText().toString();
        String deviceSn = tvDeviceSn.getText().toString();
        addFeedback(contact, content, userName, deviceName,deviceSn, fileTokens);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results for other request codes.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
            if (photos != null) {
                // Drops the placeholder so the new paths are appended after the existing real
                // ones.
                if (!photosList.isEmpty() && photosList.get(photosList.size() - 1).equals("-1")) {
                    photosList.remove(photosList.size() - 1);
                }
                if (photosList.size() == 0) {
                    // With no existing pictures the returned list itself becomes photosList.
                    photosList = photos;
                } else {
                    photosList.addAll(photos);
                }
                // Size is taken before the placeholder is re-added: 2 pictures plus 2 new gives 4,
                // so "-1" is appended and selectSize becomes 1; reaching 5 adds no placeholder and
                // selectSize becomes 0.
                int size = photosList.size();
                if (size < 5) {
                    photosList.add("-1");
                }
                selectSize = 5 - size;
                initviewAp();
            }
        }
    }


    /***
     * 加载适配器
     */
    private void initviewAp() {
        // Creates the adapter once with a three-column grid; later calls pass the possibly
        // replaced photosList to refresh.
        if (checkImageListAdapter == null) {
            checkImageListAdapter = new CheckImageListAdapter(mContext, R.layout.item_feedback_image, photosList, this);
            //最多只能三列
            rlListView.setLayoutManager(new GridLayoutManager(this, 3));
            // Nested scrolling is off so the grid moves with the outer ScrollView instead of
            // scrolling on its own.
            rlListView.setNestedScrollingEnabled(false);
            checkImageListAdapter.setHasStableIds(true);
            rlListView.setAdapter(checkImageListAdapter);
        } else {
            checkImageListAdapter.refresh(photosList);
        }
    }


    /**
     * Removes the entry at the adapter position, then restores the trailing placeholder if there
     * is room; deleting from 5 pictures leaves 4, appends "-1" and sets selectSize to 1.
     */
    @Override
    public void delte(int id) {
        photosList.remove(id);
        int size = photosList.size();
        if (size < 5) {
            // The last-entry check avoids a second placeholder when one is already there.
            if (size == 0 || !photosList.get(size - 1).equals("-1")) {
                photosList.add("-1");
            }
        }
        selectSize = 5 - size;
        initviewAp();
    }

    /**
     * When shouldPicPermission reports true the gallery opening is deferred to
     * onRequestPermissionsResult via isClickCamare; otherwise it opens right away.
     */
    @Override
    public void add() {
        if (shouldPicPermission(FeedBackAddSubmitActivity.this)) {
            isClickCamare = true;
        } else {
            doselectPic();
        }
    }

    /**
     * Limits the pick to selectSize and allows several pictures; unlike the onClick path, no MIME
     * filter is set.
     */
    private void doselectPic() {
        GalleryConfig config = new GalleryConfig.Build()
                .limitPickPhoto(selectSize)
                .singlePhoto(false)
                .hintOfPick(mContext.getResources().getString(R.string.key_feedback_attachment))
                .build();
        GalleryActivity.openActivity(FeedBackAddSubmitActivity.this, REQUEST_CODE, config);
    }


    /***
     * 授权方法回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The gallery opens only when storage read/write and camera are all granted and the
        // request came from add.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) && EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            if (isClickCamare) {
                doselectPic();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Closes the screen first, then hides the keyboard.
        if (id == R.id.iv_bar_back) {
            finish();
            CommonUtil.hideKeyBoard(this);
        } else if (id == R.id.ll_click_device_name || id == R.id.tv_device_sn) {
            // The device picker is offered only once devices have loaded and at least one remains.
            if (list.size() > 0) {
                doSelectDevice();
            }
        } else if (id == R.id.ll_click_check_photo) {
            // This path opens the gallery without a permission check and only offers image/jpeg
            // files.
            GalleryConfig config = new GalleryConfig.Build()
                    .limitPickPhoto(selectSize)
                    .singlePhoto(false)
                    .hintOfPick(mContext.getResources().getString(R.string.key_feedback_attachment))
                    .filterMimeTypes(new String[]{"image/jpeg"})
                    .build();
            GalleryActivity.openActivity(FeedBackAddSubmitActivity.this, REQUEST_CODE, config);
        } else if (id == R.id.btn_feedback_submit) {
            // No connection means no validation or upload; only the network-error toast is shown.
            if (!CommonUtil.isNetworkConnected(mContext)) {
                showToast(mContext.getResources().getString(R.string.toast_common_networkerror));
            } else {
                doSubmit();
            }
        }
    }
}
