/*
 * Drives the logged-in user's profile and settings screen: avatar, nickname, bound email and
 * phone, two-factor, push subscriptions, local alert switches, cache, logout and an in-page rating
 * prompt. onViewCreated binds views through doViewUI and listens for the "apd_profile" broadcast;
 * that broadcast and onResume both run initView, which reads
 * RunningContext.getLoginTelInfo().mUserInfo and local preferences to set labels and toggles and
 * attach their listeners. Server-backed toggles go through openTo, openJpushTo and
 * openWeekJpushTo. Each writes the result back into the shared user info and persists it on
 * success, and flips the toggle back when the server returns an error code. Changing the avatar
 * runs from a choice dialog through permissions, camera or gallery, crop, upload and a profile
 * update.
 */
package com.jalvadex.user;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adriangl.overlayhelper.OverlayHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseFragment;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.dialog.newdialog.CommonDialogDoubleBlue;
import com.jalvadex.common.dialog.newdialog.CommonDialogTakePhone;
import com.jalvadex.common.facemanage.FaceManagement;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.mycord.MyCordActivity;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.HomeBeanContext;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUploadUtils;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.ImageUtil;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.PhotoUtils;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.UserManager;
import com.jalvadex.common.view.RoundedCPImageView;
import com.jalvadex.common.view.ToggleButton;
import com.jalvadex.user.feedback.FeedBackActivity;
import com.jalvadex.user.rpclog.AppLogActivity;
import com.jalvadex.user.rpclog.RPCLogActivity;
import com.jalvadex.user.webactivity.WebActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One onClick serves every row that doViewUI registers and picks its action by view id. The
 * toggles take their listeners in initView instead.
 */
public class Profilefragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RoundedCPImageView ivProfileIcon;
    ToggleButton togBtnAppLog;
    LinearLayout llBtnAppLog;
    TextView tvHiUsername;
    LinearLayout llClickSnapshots;
    LinearLayout llClickVideo;
    TextView tvFaceLibraryAmount;
    LinearLayout llClickFaceLibrary;
    RelativeLayout llClickPushNotifcation;
    TextView tvNickname;
    LinearLayout llClickNickname;
    TextView tvEmail;
    LinearLayout llClickEmail;
    TextView tvPhone;
    LinearLayout llClickPhone;
    LinearLayout llClickWhereToCode;
    LinearLayout llClickChangePassword;
    ToggleButton togBtnTwoFactor;
    LinearLayout llClickAchessGuest;
    TextView tvLanguage;
    LinearLayout llClickLanguage;
    LinearLayout llClickHelpFeeback;
    TextView tvClearCache;
    LinearLayout llClickClearCache;
    LinearLayout llClickAbout;
    LinearLayout llClickChat;
    TextView tvClickLogOut;
    TextView tvVersionName;
    LinearLayout llRpcLog;
    LinearLayout llAppLog;
    ImageView ivEmailJiant;
    ImageView ivPhoneJiant;
    TextView tvSendCodeTo;
    ImageView ivSendCodeToJiant;
    ToggleButton togBtnPushNotifcation;
    ToggleButton togBtnICU;
    ToggleButton togBtnNotify;
    ToggleButton togBtnVibrate;
    ToggleButton togBtnBoxes;
    LinearLayout ll_push_email_ui;
    Button mButtonNo;
    Button mButtonYes;
    LinearLayout ll_review;
    /**
     * Counts answers given in the review prompt. The doReview methods hide the prompt once it
     * reaches 2, and nothing here resets it.
     */
    private int rLevel = 0;

    /**
     * Built in onCreate. onActivityResult forwards every result to it, and its callbacks report
     * the draw-over-apps permission outcome through setICU.
     */
    private OverlayHelper overlayHelper;


    private String mParam1;
    private String mParam2;
    /**
     * Set on each initView pass from the user's email and mobile status codes. Both true makes the
     * send-code-to row active, and isBandEmail alone decides whether the push row is shown.
     */
    private boolean isBandEmail = false, isBandPhone = false;
    public static final int CHANGENAME = 1989;
    private BaseFullDialog.Builder builder;
    private BaseFullDialog mBaseFullDialog;
    /**
     * Camera output file at the root of external storage. The TAKEPHOTO result reads it back and
     * crops it.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Crop destination. cropImageUri is pointed here before each crop starts, and the
     * CODE_RESULT_REQUEST branch decodes the bitmap from it.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    private Uri cropImageUri;
    /**
     * Request code for the crop step. onActivityResult switches on request codes, so it must
     * differ from CHOOSE and TAKEPHOTO.
     */
    private static final int CODE_RESULT_REQUEST = 0xa2;
    public static final int CHOOSE = 10001;
    public static final int TAKEPHOTO = 10002;
    /**
     * Written by the photo dialog's listener: true means camera, false means gallery.
     * onRequestPermissionsResult reads it to decide what to launch.
     */
    private boolean isClickCamare = false;
    CommonDialogTakePhone mCamerdialog;
    /**
     * Last cropped avatar. refreshUserMessage puts it back on the icon once the profile update
     * succeeds.
     */
    Bitmap mBitmap;
    private SharedPrefConfig mSpConfig;

    public Profilefragment() {
        // Required empty public constructor
    }

    /**
     * Looks up each view through the hosting activity and wires the clickable rows to this
     * fragment. onViewCreated calls it before the receiver is registered, and every later initView
     * pass uses the fields it fills.
     */
    private void doViewUI() {
        ////head
        ivProfileIcon = FindView.getView(getActivity(), R.id.iv_profile_icon);
        //applog
        togBtnAppLog = FindView.getView(getActivity(), R.id.tog_btn_app_log);
        llBtnAppLog = FindView.getView(getActivity(), R.id.ll_btn_app_log);

        tvHiUsername = FindView.getView(getActivity(), R.id.tv_hi_username);
        llClickSnapshots = FindView.getView(getActivity(), R.id.ll_click_snapshots);
        llClickVideo = FindView.getView(getActivity(), R.id.ll_click_video);
        tvFaceLibraryAmount = FindView.getView(getActivity(), R.id.tv_face_library_amount);
        llClickFaceLibrary = FindView.getView(getActivity(), R.id.ll_click_face_library);
        llClickPushNotifcation = FindView.getView(getActivity(), R.id.ll_click_push_notifcation);
        tvNickname = FindView.getView(getActivity(), R.id.tv_admin);
        llClickNickname = FindView.getView(getActivity(), R.id.ll_click_nickname);
        tvEmail = FindView.getView(getActivity(), R.id.tv_email);
        llClickEmail = FindView.getView(getActivity(), R.id.ll_click_email);
        tvPhone = FindView.getView(getActivity(), R.id.tv_phone);
        llClickPhone = FindView.getView(getActivity(), R.id.ll_click_phone);
        llClickWhereToCode = FindView.getView(getActivity(), R.id.ll_click_where_to_code);
        llClickChangePassword = FindView.getView(getActivity(), R.id.ll_click_change_password);
        togBtnTwoFactor = FindView.getView(getActivity(), R.id.tog_btn_two_factor);
        llClickAchessGuest = FindView.getView(getActivity(), R.id.ll_click_achess_guest);
        tvLanguage = FindView.getView(getActivity(), R.id.tv_language);
        llClickLanguage = FindView.getView(getActivity(), R.id.ll_click_language);
        llClickHelpFeeback = FindView.getView(getActivity(), R.id.ll_click_help_feeback);
        tvClearCache = FindView.getView(getActivity(), R.id.tv_clear_cache);
        llClickClearCache = FindView.getView(getActivity(), R.id.ll_click_clear_cache);
        llClickAbout = FindView.getView(getActivity(), R.id.ll_click_about);
        llClickChat = FindView.getView(getActivity(), R.id.ll_click_chat);
        tvClickLogOut = FindView.getView(getActivity(), R.id.tv_click_log_out);
        tvVersionName = FindView.getView(getActivity(), R.id.tv_version_name);
        llRpcLog = FindView.getView(getActivity(), R.id.ll_rpc_log);
        //APPLog
        llAppLog = FindView.getView(getActivity(), R.id.ll_app_log);
        ivEmailJiant = FindView.getView(getActivity(), R.id.iv_email_jiant);
        ivPhoneJiant = FindView.getView(getActivity(), R.id.iv_phone_jiant);
        tvSendCodeTo = FindView.getView(getActivity(), R.id.tv_send_code_to);
        ivSendCodeToJiant = FindView.getView(getActivity(), R.id.iv_send_code_to_jiant);
        togBtnPushNotifcation = FindView.getView(getActivity(), R.id.tog_btn_push_notifcation);
        //Push de:alerts
        togBtnICU = (ToggleButton) FindView.getView(getActivity(), R.id.tog_btn_icu);
        togBtnNotify = (ToggleButton) FindView.getView(getActivity(), R.id.tog_btn_notify);
        togBtnVibrate = (ToggleButton) FindView.getView(getActivity(), R.id.tog_btn_vibrate);
        togBtnBoxes = (ToggleButton) FindView.getView(getActivity(), R.id.tog_btn_boxes);

        //push week
        ll_push_email_ui = FindView.getView(getActivity(), R.id.ll_push_email_ui);
        // This field is declared next to openWeekJpushTo instead of with the other views.
        tog_btn_push_notifcation_week = FindView.getView(getActivity(), R.id.tog_btn_push_notifcation_week);

        // review prompt
        ll_review = FindView.getView(getActivity(), R.id.ll_review);
        mButtonNo = FindView.getView(getActivity(), R.id.bt_no);
        mButtonYes = FindView.getView(getActivity(), R.id.bt_yes);
        // The review prompt's two buttons also go through onClick, which sends them to doReviewNo
        // and doReviewYes.
        mButtonNo.setOnClickListener(this);
        mButtonYes.setOnClickListener(this);

        llBtnAppLog.setOnClickListener(this);
        llAppLog.setOnClickListener(this);
        llRpcLog.setOnClickListener(this);
        ivProfileIcon.setOnClickListener(this);
        llClickSnapshots.setOnClickListener(this);
        llClickVideo.setOnClickListener(this);
        llClickFaceLibrary.setOnClickListener(this);
        llClickPushNotifcation.setOnClickListener(this);
        llClickNickname.setOnClickListener(this);
        llClickEmail.setOnClickListener(this);
        llClickPhone.setOnClickListener(this);
        llClickWhereToCode.setOnClickListener(this);
        llClickChangePassword.setOnClickListener(this);
        llClickAchessGuest.setOnClickListener(this);
        llClickLanguage.setOnClickListener(this);
        llClickHelpFeeback.setOnClickListener(this);
        llClickClearCache.setOnClickListener(this);
        llClickAbout.setOnClickListener(this);
        llClickChat.setOnClickListener(this);
        tvClickLogOut.setOnClickListener(this);
    }

    /**
     * Both strings are stored in the fragment arguments, so they are available again when the
     * fragment is recreated.
     */
    public static Profilefragment newInstance(String param1, String param2) {
        Profilefragment fragment = new Profilefragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the plain constructor, and the two
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Each callback records the permission outcome through setICU, which writes the preference
        // and moves togBtnICU, then shows a toast. A callback that runs before doViewUI has bound
        // togBtnICU would have no toggle to move.
        overlayHelper = new OverlayHelper(getActivity().getApplicationContext(), new OverlayHelper.OverlayPermissionChangedListener() {
            Byte b;
            @Override
            public void onOverlayPermissionCancelled() {
                setICU(false);
                Toast.makeText(getActivity(), getText(R.string.key_draw_overlay_permission_canceled), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOverlayPermissionGranted() {
                setICU(true);
                Toast.makeText(getActivity(), getText(R.string.key_draw_overlay_permission_granted), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOverlayPermissionDenied() {
                setICU(false);
                Toast.makeText(getActivity(), getText(R.string.key_draw_overlay_permission_denied), Toast.LENGTH_SHORT).show();
            }
        });

        // From here the helper watches the permission. initView's ICU listener starts the request,
        // and the result comes back through onActivityResult.
        overlayHelper.startWatching();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Views are looked up in onViewCreated, not here.
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the receiver can run initView. The registration is undone in
        // onDestroyView, so it lasts only as long as the view.
        doViewUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("apd_profile");
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView dereferences mUserInfo with no checks of its own, so these guards are what keep
        // it from running without a logged-in user. The nickname check only gates the name and
        // avatar block.
        if (RunningContext.getLoginTelInfo() != null) {
            if (RunningContext.getLoginTelInfo().mUserInfo != null) {
                if (RunningContext.getLoginTelInfo().mUserInfo.nickname != null) {
                    tvNickname.setText(RunningContext.getLoginTelInfo().mUserInfo.nickname);
                    LogUtil.i("zcxzccaa", "onResume: zcxz");
                    // The default account icon is passed as the placeholder for when the avatar
                    // cannot be shown.
                    ImgLoaderUtil.displayImage(RunningContext.getLoginTelInfo().mUserInfo.avatar, ivProfileIcon, getActivity().getResources().getDrawable(R.mipmap.min_account_icon));
                    // Builds HTML such as "Hi,<font color=#4F78FE> nickname", so the greeting
                    // shows in the normal colour and the nickname in blue.
                    tvHiUsername.setText(Html.fromHtml(mContext.getResources().getString(R.string.key_device_hi) + ",<font color=#4F78FE> " + RunningContext.getLoginTelInfo().mUserInfo.nickname));
                }
                initView();
            }
        }
    }

    /**
     * Runs on every onResume and every "apd_profile" broadcast. It rebuilds all labels and toggle
     * states from the current user info and preferences and sets each toggle listener again, which
     * replaces the listener from the previous pass.
     */
    private void initView() {
        // An empty size string from FileUtils is shown as "0KB".
        if (!TextUtils.isEmpty(FileUtils.getClearFileSize(getActivity()))) {
            tvClearCache.setText(FileUtils.getClearFileSize(getActivity()));
        } else {
            tvClearCache.setText("0KB");

        }
        llClickAbout.setVisibility(View.VISIBLE);
        llClickHelpFeeback.setVisibility(View.VISIBLE);

        // Content.BUILD_TYPE decides whether the RPC log and app log rows are shown at all: false
        // hides both, true shows both.
        if (!Content.BUILD_TYPE) {
            llRpcLog.setVisibility(View.GONE);
            llAppLog.setVisibility(View.GONE);
        } else {
            llRpcLog.setVisibility(View.VISIBLE);

            llAppLog.setVisibility(View.VISIBLE);
        }
        tvLanguage.setText(CommonUtil.getLangueType(getActivity()));
        String version = CommonUtil.getAPPVersionName(mContext);
        tvVersionName.setText(mContext.getResources().getString(R.string.key_about_version) + " " + version);

        // accountType 1 locks the email row (not clickable, arrow hidden) and leaves the phone row
        // editable. Every other value does the reverse.
        if (RunningContext.getLoginTelInfo().mUserInfo.accountType == 1) {
            llClickEmail.setClickable(false);
            ivEmailJiant.setVisibility(View.INVISIBLE);
            llClickPhone.setClickable(true);
            ivPhoneJiant.setVisibility(View.VISIBLE);
        } else {
            llClickPhone.setClickable(false);
            ivPhoneJiant.setVisibility(View.INVISIBLE);
            llClickEmail.setClickable(true);
            ivEmailJiant.setVisibility(View.VISIBLE);
        }

        //mail
        if (TextUtils.isEmpty(RunningContext.getLoginTelInfo().mUserInfo.email)) {
            tvEmail.setText(R.string.key_phone_blank);
            ll_push_email_ui.setVisibility(View.GONE);
            isBandEmail = false;
        } else {
            if (RunningContext.getLoginTelInfo().mUserInfo.emailStatus == 0) {
                ll_push_email_ui.setVisibility(View.VISIBLE);
                isBandEmail = true;
                tvEmail.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
                tvSendCodeTo.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
            } else {
                isBandEmail = false;
                tvEmail.setText(R.string.key_mail_blank);
                ll_push_email_ui.setVisibility(View.GONE);
            }

        }
        //phone
        if (TextUtils.isEmpty(RunningContext.getLoginTelInfo().mUserInfo.mobile)) {
            tvPhone.setText(R.string.key_phone_blank);
            isBandPhone = false;
        } else {
            if (RunningContext.getLoginTelInfo().mUserInfo.mobileStatus == 0) {
                isBandPhone = true;
                tvPhone.setText("(" + RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode + ") " + RunningContext.getLoginTelInfo().mUserInfo.mobile);
                tvSendCodeTo.setText("(" + RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode + ") " + RunningContext.getLoginTelInfo().mUserInfo.mobile);
            } else {
                isBandPhone = false;
                tvPhone.setText(R.string.key_phone_blank);
            }

        }

        // twiceVerifyType 2 sends codes to the phone; any other value sends them to the email, as
        // sign-in reads it. This overrides whatever the binding checks above put in tvSendCodeTo.
        if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType != 2) {
            tvSendCodeTo.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
        } else {
            tvSendCodeTo.setText("(" + RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode + ") " + RunningContext.getLoginTelInfo().mUserInfo.mobile);
        }

        // The send-code-to row can only be changed when both email and phone are bound. Otherwise
        // its arrow is hidden and the row ignores clicks.
        if (isBandEmail && isBandPhone) {
            ivSendCodeToJiant.setVisibility(View.VISIBLE);
            llClickWhereToCode.setClickable(true);
        } else {
            ivSendCodeToJiant.setVisibility(View.INVISIBLE);
            llClickWhereToCode.setClickable(false);
        }

        // two-factor verification
        if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerify == 0) {
            togBtnTwoFactor.setToggleOn();
        } else {
            togBtnTwoFactor.setToggleOff();
        }

        UserInfo mUserInfo = RunningContext.getLoginTelInfo().mUserInfo;
        // Turning the switch on sends type 0 and turning it off sends 1, matching how twiceVerify
        // is read above. The current twiceVerifyType is passed along unchanged.
        togBtnTwoFactor.setOnToggleChanged(on -> {

            if (on) {
                openTo(on, 0, RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType);
            } else {
                openTo(on, 1, RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType);
            }

        });

        //push jpsh
        //pushType 0：关闭推送 1：开启推送
        if (isBandEmail) {
            llClickPushNotifcation.setVisibility(View.VISIBLE);
        } else {
            llClickPushNotifcation.setVisibility(View.GONE);
        }
        // Any non-zero pushType shows as on.
        if (RunningContext.getLoginTelInfo().mUserInfo.pushType != 0) {
            togBtnPushNotifcation.setToggleOn();
        } else {
            togBtnPushNotifcation.setToggleOff();
        }

        //开启状态 0：未订阅 1：已订阅
        if (RunningContext.getLoginTelInfo().mUserInfo.deviceStatsSubscribed != 0) {
            tog_btn_push_notifcation_week.setToggleOn();
        } else {
            tog_btn_push_notifcation_week.setToggleOff();
        }

        // Callers pass the same value for the stored type and the sent pushType: 1 for on, 0 for
        // off.
        togBtnPushNotifcation.setOnToggleChanged(on -> {
            if (on) {
                openJpushTo(on, 1, 1);
            } else {
                openJpushTo(on, 0, 0);
            }
        });

        // Sends 1 to subscribe to the weekly push and 0 to unsubscribe.
        tog_btn_push_notifcation_week.setOnToggleChanged(on -> {
            if (on) {
                openWeekJpushTo(1);
            } else {
                openWeekJpushTo(0);
            }
        });

        //app log
        if ((int) ADSharedPreferences.get(mContext, Content.APP_LOG_WRITER, 0) == 1) {
            togBtnAppLog.setToggleOn();
        } else {
            togBtnAppLog.setToggleOff();
        }

        togBtnAppLog.setOnToggleChanged(on -> {
            if (on) {
                ADSharedPreferences.put(mContext, Content.APP_LOG_WRITER, 1);

            } else {
                ADSharedPreferences.put(mContext, Content.APP_LOG_WRITER, 0);

            }

        });

        //Draw overlay
        togBtnICU.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {

                if (on) {
                    overlayHelper.requestDrawOverlaysPermission(getActivity(), getString(R.string.key_device_setting_alerts_icu_prompt_title), getString(R.string.key_device_setting_alerts_icu_prompt_body), getString(R.string.key_enable), getString(R.string.key_cancel));
                }
                setICU(on);
            }
        });
        // The ICU state is restored through setICU so that the preference and the toggle stay in
        // step. The default is 0, meaning off.
        if ((int) ADSharedPreferences.get(mContext, Content.APP_ALERTS_ICU, 0) == 1) {
            setICU(true);
        } else {
            setICU(false);
        }

        // The defaults differ per switch: notify and boxes default to 1 (on), vibrate to 0 (off).
        // Each listener stores 1 or 0 locally.
        if ((int) ADSharedPreferences.get(mContext, Content.APP_ALERTS_NOTIFY, 1) == 1) {
            togBtnNotify.setToggleOn();
        } else {
            togBtnNotify.setToggleOff();
        }
        togBtnNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_NOTIFY, 1);
                } else {
                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_NOTIFY, 0);

                }
            }
        });
        if ((int) ADSharedPreferences.get(mContext, Content.APP_ALERTS_VIBRATE, 0) == 1) {
            togBtnVibrate.setToggleOn();
        } else {
            togBtnVibrate.setToggleOff();
        }
        togBtnVibrate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_VIBRATE, 1);
                } else {
                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_VIBRATE, 0);

                }
            }
        });
        if ((int) ADSharedPreferences.get(mContext, Content.APP_ALERTS_BOXES, 1) == 1) {
            togBtnBoxes.setToggleOn();
        } else {
            togBtnBoxes.setToggleOff();
        }
        togBtnBoxes.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_BOXES, 1);
                } else {
                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_BOXES, 0);

                }
            }
        });


    }
    /**
     * The weekly-subscription toggle. doViewUI binds it and initView and openWeekJpushTo drive it.
     */
    ToggleButton tog_btn_push_notifcation_week;

    /**
     * Shows a progress dialog and sends status as a string (1 becomes "1"), handling the reply on
     * the main thread. A zero err_code stores status in the user info, persists it, sets the
     * toggle to match and refreshes UserManager. A non-zero code sets the toggle to the opposite
     * of status and shows err_msg. A transport error only closes the dialog, so the toggle stays
     * where the user left it.
     */
    public void openWeekJpushTo(int status) {
        showDialog("");

        RetrofitUtils.getInstance().create(MainPageApi.class).deviceStatsSubscribed(status + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }

                    @Override
                    public void _onNext(ApiModel t) {
                        dismissDialog();
                        if (t.getErr_code() == 0) {
                            // The getter's return value is thrown away. It is called for its
                            // effect on RunningContext.loginTelInfo, which the next lines read
                            // directly.
                            if (RunningContext.loginTelInfo == null) {
                                RunningContext.getLoginTelInfo();
                            }
                            RunningContext.loginTelInfo.mUserInfo.deviceStatsSubscribed = status;
                            RunningContext.loginTelInfo.mUserInfo.setDeviceStatsSubscribed(status);
                            // Persists the changed user info so later reads see the new value.
                            RunningContext.setSPUserInfo(mContext);

                            if (status == 1) {
                                tog_btn_push_notifcation_week.setToggleOn();
                            } else {
                                tog_btn_push_notifcation_week.setToggleOff();
                            }
                            UserManager.getInstance().refresh();


                        } else {

                            if (status != 1) {
                                tog_btn_push_notifcation_week.setToggleOn();
                            } else {
                                tog_btn_push_notifcation_week.setToggleOff();
                            }
                            final String err_msg = t.getErr_msg();
                            showToast(err_msg);
                        }


                    }
                });
    }

    /**
     * checkType is the position the user asked for and decides how the toggle is set or reverted.
     * type is stored in the local user info, and pushType is the value sent to the server. Success
     * and error handling follow the same pattern as openWeekJpushTo.
     */
    public void openJpushTo(boolean checkType, final int type, final int pushType) {
        showDialog("");

        RetrofitUtils.getInstance().create(MainPageApi.class).openPush(pushType + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }

                    @Override
                    public void _onNext(ApiModel t) {
                        dismissDialog();
                        if (t.getErr_code() == 0) {

                            if (RunningContext.loginTelInfo == null) {
                                RunningContext.getLoginTelInfo();
                            }
                            RunningContext.loginTelInfo.mUserInfo.pushType = type;
                            RunningContext.loginTelInfo.mUserInfo.setPushType(type);
                            RunningContext.setSPUserInfo(mContext);

                            if (checkType) {
                                togBtnPushNotifcation.setToggleOn();
                            } else {
                                togBtnPushNotifcation.setToggleOff();
                            }
                            UserManager.getInstance().refresh();


                        } else {

                            if (!checkType) {
                                togBtnPushNotifcation.setToggleOn();
                            } else {
                                togBtnPushNotifcation.setToggleOff();
                            }
                            final String err_msg = t.getErr_msg();
                            showToast(err_msg);
                        }


                    }
                });

    }

    /**
     * Sends type as an int and twiceVerifyType as a string. On success the user info takes type as
     * twiceVerify, is persisted, and the toggle is set to checkType. A non-zero err_code moves the
     * toggle to the opposite of checkType and shows err_msg.
     */
    public void openTo(boolean checkType, final int type, int twiceVerifyType) {
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class).openTwo(type, twiceVerifyType + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }

                    @Override
                    public void _onNext(ApiModel t) {
                        dismissDialog();
                        // "now_time" is blanked on every server reply, whether it reports success
                        // or an error code, but not when the request itself fails.
                        ADSharedPreferences.put(mContext, "now_time", "");
                        if (t.getErr_code() == 0) {

                            // twiceVerify is written both directly and through its setter, then
                            // persisted through setSPUserInfo.
                            RunningContext.getLoginTelInfo().mUserInfo.twiceVerify = type;
                            RunningContext.getLoginTelInfo().mUserInfo.twiceVerify = type;
                            int twiceVerify = RunningContext.getLoginTelInfo().mUserInfo.twiceVerify;
                            RunningContext.getLoginTelInfo().mUserInfo.setTwiceVerify(type);
                            int twiceVerify1 = RunningContext.getLoginTelInfo().mUserInfo.twiceVerify;

                            RunningContext.setSPUserInfo(mContext);

                            int twiceVerify2 = RunningContext.getLoginTelInfo().mUserInfo.twiceVerify;
                            if (checkType) {
                                togBtnTwoFactor.setToggleOn();
                            } else {
                                togBtnTwoFactor.setToggleOff();
                            }

                        } else {
                            dismissDialog();

                            if (!checkType) {
                                togBtnTwoFactor.setToggleOn();
                            } else {
                                togBtnTwoFactor.setToggleOff();
                            }
                            final String err_msg = t.getErr_msg();
                            showToast(err_msg);
                        }


                    }
                });

    }

    /**
     * Any broadcast with action "apd_profile" rebuilds the screen through initView from whatever
     * user info is current at that moment.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initView();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay matched.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Shared by the clear-cache and logout dialogs. Each confirm handler dismisses through this
     * field, so it must hold the dialog that is currently showing.
     */
    CommonDialogDoubleBlue mDialogDoubleBlue = null;

    /**
     * Confirming clears the cached files and sets the label to "0KB" without measuring again. The
     * null second argument is passed as is.
     */
    private void showClearCacheDialog() {
        mDialogDoubleBlue = CommonDialogDoubleBlue.create(mContext.getResources().getString(R.string.key_cache_clear), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.clearFileSize(mContext);
                tvClearCache.setText("0KB");
                mDialogDoubleBlue.dismiss();
            }
        });
        mDialogDoubleBlue.show(getFragmentManager(), mDialogDoubleBlue.getTag());
    }

    /**
     * Starts the server logout without waiting for it. It then signs out of the user pool for the
     * current username, clears cached home data, stored preferences and the "last_login" entry in
     * the "config" file, drops loginTelInfo and clears notifications.
     */
    private void doLoginOut() {
        loginOut();
        AppHelper.init(mContext);
        // RunningContext.getUserName() is read here, before loginTelInfo is set to null further
        // down.
        AppHelper.getPool().getUser(RunningContext.getUserName()).signOut();
        HomeBeanContext.mHomeBean = null;
        ADSharedPreferences.put(PTCApplication.instance, "passworkrelease1.0onatechportableline", "");
        ADSharedPreferences.remove(mContext, "home");
        ADSharedPreferences.remove(mContext, "home_pic");
        ADSharedPreferences.remove(mContext, "home_video");
        mSpConfig = new SharedPrefConfig();
        mSpConfig.open(PTCApplication.instance, "config");
        mSpConfig.remove("last_login");
        RunningContext.loginTelInfo = null;
        HomeBeanContext.mHomeBean = null;
        CommonUtil.doClearNotification(mContext);

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the whole existing back stack, so Back from
        // the login screen cannot return to this fragment's activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Fire-and-forget: all three callbacks are empty, so neither the reply nor a failure has any
     * effect here.
     */
    public void loginOut() {

        RetrofitUtils.getInstance().create(AccountApi.class).LoginOut().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ApiModel s) {

            }
        });
    }

    /**
     * Everything here except the overlay permission result is handled only when resultCode is
     * RESULT_OK. Cancelled results are dropped, and super is not called for them.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Forwarded before the resultCode check, so the overlay helper also sees cancelled
        // results.
        overlayHelper.onRequestDrawOverlaysPermissionResult(requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // The crop has finished: the bitmap is decoded from cropImageUri, shown, saved as
                // "head_save" in the app's external "head" directory and uploaded. The upload path
                // adds "/head_save.png" to the same directory, so it must agree with the name the
                // save call writes.
                case CODE_RESULT_REQUEST:
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, getActivity());
                    if (bitmap != null) {
                        ivProfileIcon.setImageBitmap(bitmap);
                        ImageUtil.saveBitmapToDisk(bitmap, getSystemFilePath(getActivity()), "head_save");
                        UploadBitmap(getSystemFilePath(getActivity()) + "/head_save.png");

                        mBitmap = bitmap;
                    }

                    break;
                case CHOOSE:
                    // With no picked item the method returns before super is called.
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    // The picked item is resolved to a file path and converted by getFileNewURL,
                    // then cropped into fileCropUri. The crop reports back under
                    // CODE_RESULT_REQUEST.
                    cropImageUri = Uri.fromFile(fileCropUri);
                    if (data.getData() != null) {
                        Uri newUri = Uri.parse(PhotoUtils.getPath(getActivity(), data.getData()));
                        newUri = CommonUtil.getFileNewURL(mContext, newUri);
                        PhotoUtils.cropPhotoeUri(getActivity(), newUri, cropImageUri, CODE_RESULT_REQUEST, 1);
                    }

                    break;
                case TAKEPHOTO:

                    // The camera wrote its picture to fileUri, so the returned intent is not read
                    // here. The image goes through the same URL conversion and crop as a gallery
                    // pick.
                    Uri imageUri = Uri.fromFile(fileUri);
                    cropImageUri = Uri.fromFile(fileCropUri);
                    imageUri = CommonUtil.getFileNewURL(mContext, imageUri);
                    PhotoUtils.cropPhotoeUri(getActivity(), imageUri, cropImageUri, CODE_RESULT_REQUEST, 1);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the absolute path of the app-specific external files directory named "head", where
     * the cropped avatar is saved.
     */
    private static String getSystemFilePath(Context context) {

        String cachePath = context.getExternalFilesDir("head").getAbsolutePath();

        return cachePath;
    }


    /**
     * Opens a progress dialog that stays up across both requests. On err_code 0 the upload's
     * "data" string is passed to refreshUserMessage, which closes the dialog. optInt returns 0
     * when the key is missing, so a reply with no err_code also counts as success. A non-zero
     * code, an exception or a failure closes the dialog.
     */
    public void UploadBitmap(String file) {
        showDialog("");
        FileUploadUtils.uploadImg(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                LogUtil.i("zczxc", "onResponse: 失败" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {


                try {
                    String res = response.body().string();
                    LogUtil.i("zczxc", "onResponse: " + res);
                    JSONObject array = new JSONObject(res);
                    int result = array.optInt("err_code");
                    if (result == 0) {
                        refreshUserMessage(array.optString("data"));
                    } else {
                        dismissDialog();
                        showToast(array.optString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                }

            }
        });
    }

    /**
     * Sends user_icon as the new avatar and empty strings for the other two fields. A successful
     * reply re-applies mBitmap and refreshes UserManager, and an error shows its message.
     */
    public void refreshUserMessage(String user_icon) {
        RetrofitUtils.getInstance().create(MainPageApi.class).editUserMessage(user_icon, "", "").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>(
                ) {
                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                        dismissDialog();
                    }

                    @Override
                    public void _onNext(ApiModel t) {
                        dismissDialog();
                        if (mBitmap != null) {
                            ivProfileIcon.setImageBitmap(mBitmap);

                        }

                        UserManager.getInstance().refresh();
                    }


                });
    }

    /**
     * The request code and grant arrays are ignored, and the current permission state is checked
     * again instead. Both storage permissions and the camera permission are needed before either
     * the camera or the gallery opens. If any is missing, nothing is launched and the photo dialog
     * stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
                // The photo dialog's listener only records the choice. The camera or gallery is
                // launched here once permissions are in place.
                if (isClickCamare) {
                    Uri imageUri = Uri.fromFile(fileUri);
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(mContext, JumpModuleUtil.getAuthorityStr(), fileUri);
                    }
                    PhotoUtils.takePicture(getActivity(), imageUri, TAKEPHOTO);

                    mCamerdialog.dismiss();
                } else {
                    PhotoUtils.openPic(getActivity(), CHOOSE);
                    mCamerdialog.dismiss();
                }

            }

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. An id not matched below is ignored.
        int id = v.getId();
        if (id == R.id.iv_profile_icon) {

            mCamerdialog = CommonDialogTakePhone.create(getActivity());
            mCamerdialog.show(getFragmentManager(), mCamerdialog.getTag());
            // true means camera and false means gallery. Nothing is launched until
            // onRequestPermissionsResult runs.
            mCamerdialog.setOnItemClickListener(isCamare -> {
                isClickCamare = isCamare;
            });

        } else if (id == R.id.ll_click_clear_cache) {
            showClearCacheDialog();
        } else if (id == R.id.ll_click_face_library) {
            getActivity().startActivity(new Intent(getActivity(), FaceManagement.class));
        } else if (id == R.id.ll_click_nickname) {
            ARouter.getInstance().build("/user/ChangeMessage").navigation();
        } else if (id == R.id.ll_click_email) {
            ARouter.getInstance().build("/user/BindingEmailActivity").navigation();
        } else if (id == R.id.ll_click_phone) {
            // The phone-binding screen receives the current email and isBindPhone 1.
            ARouter.getInstance().build("/user/BindingPhoneActivity")
                    .withString("email", RunningContext.getLoginTelInfo().mUserInfo.email)
                    .withInt("isBindPhone", 1)
                    .navigation();

        } else if (id == R.id.ll_click_where_to_code) {

            ARouter.getInstance().build("/user/SendCodeToActivity").navigation();

        } else if (id == R.id.ll_click_change_password) {

            ARouter.getInstance().build("/user/Password_setting_activity").navigation();

        } else if (id == R.id.ll_click_achess_guest) {

            getActivity().startActivity(new Intent(getActivity(), MyCordActivity.class));

        } else if (id == R.id.ll_click_language) {
            ARouter.getInstance().build("/user/Language_switching").navigation();
        } else if (id == R.id.ll_click_help_feeback) {

            getActivity().startActivity(new Intent(getActivity(), FeedBackActivity.class));

        } else if (id == R.id.ll_click_about) {
            // About and chat both open WebActivity with the same title resource and type "1". Only
            // the fixed URL differs.
            startActivity(
                    new Intent(mContext, WebActivity.class).
                            putExtra("title", getString(R.string.key_about_userterm)).
                                    putExtra("Url", "https://www.vendor-site.example/").
                                    putExtra("type", "1")
            );
        } else if (id == R.id.ll_click_chat) {
            startActivity(
                    new Intent(mContext, WebActivity.class).
                            putExtra("title", getString(R.string.key_about_userterm)).
                                    putExtra("Url", "https://chatserver.comm100.com/chatWindow.aspx?planId=YOUR_PLAN_ID&siteId=YOUR_SITE_ID").
                                    putExtra("type", "1")
            );

        } else if (id == R.id.tv_click_log_out) {
            // Reuses the shared dialog field. The confirm button closes the dialog and then runs
            // the full logout.
            mDialogDoubleBlue = CommonDialogDoubleBlue.create(mContext.getResources().getString(R.string.alert_logout), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogDoubleBlue.dismiss();
                    doLoginOut();
                }
            });
            mDialogDoubleBlue.show(getFragmentManager(), mDialogDoubleBlue.getTag());

        } else if (id == R.id.ll_rpc_log) {
            getActivity().startActivity(new Intent(getActivity(), RPCLogActivity.class));
        } else if (id == R.id.ll_app_log) {
            getActivity().startActivity(new Intent(getActivity(), AppLogActivity.class));
        } else if (id == R.id.bt_no) {
            doReviewNo();
        } else if (id == R.id.bt_yes) {
            doReviewYes();
        }
    }

    /**
     * Keeps the ICU preference and the toggle in step. It is used by the toggle listener, by
     * initView when restoring and by the overlay permission callbacks.
     */
    public void setICU(boolean b) {
        if (b) {//true open
            ADSharedPreferences.put(mContext, Content.APP_ALERTS_ICU, 1);
            togBtnICU.setToggleOn();
        } else {//false  close
            ADSharedPreferences.put(mContext, Content.APP_ALERTS_ICU, 0);
            togBtnICU.setToggleOff();
        }

    }

    /**
     * Reports the toggle's state, not the stored preference. The two only differ if the toggle was
     * changed without going through setICU.
     */
    public boolean getICU() {
        return togBtnICU.isToggleOn();
    }

    /**
     * The first answer moves rLevel from 0 to 1 and changes the question and button texts. At 2
     * the prompt hides, and a Yes at that point opens the store. Yes then Yes rates, No then Yes
     * also reaches 2 here and rates, and Yes then No only hides.
     */
    private void doReviewYes() {
        rLevel++;
        ((TextView) FindView.getView(getActivity(), R.id.tv_review)).setText(R.string.key_review_question_2);
        ((Button) FindView.getView(getActivity(), R.id.bt_yes)).setText(R.string.key_button_ok_sure);
        ((Button) FindView.getView(getActivity(), R.id.bt_no)).setText(R.string.key_button_no_thanks);
        if (rLevel == 2) {
            ll_review.setVisibility(View.GONE);
            doReview();
        }
    }

    /**
     * A first No shows question 3. Any second answer reaches rLevel 2 and hides the prompt, but
     * only doReviewYes goes on to open the store.
     */
    private void doReviewNo() {
        rLevel++;
        ((TextView) FindView.getView(getActivity(), R.id.tv_review)).setText(R.string.key_review_question_3);
        ((Button) FindView.getView(getActivity(), R.id.bt_yes)).setText(R.string.key_button_ok_sure);
        ((Button) FindView.getView(getActivity(), R.id.bt_no)).setText(R.string.key_button_no_thanks);
        if (rLevel == 2) {
            ll_review.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the store-app URI first. If no app handles it, startActivity throws
     * ActivityNotFoundException and the web address is opened instead.
     */
    private void doReview() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, mContext.getPackageName())));
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it. The
        // version branch adds NEW_DOCUMENT on Lollipop and later, or CLEAR_WHEN_TASK_RESET on
        // older releases.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

}
