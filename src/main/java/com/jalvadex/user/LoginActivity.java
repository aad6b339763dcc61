/*
 * A login screen that swaps a login fragment and a register fragment in the R.id.fragment
 * container, driven by a radio group and a hint link. On every resume it asks the account API for
 * an app update and, when the server revision is newer than the installed version name, shows a
 * dialog that opens the download page in a browser. A posted UserInfo event closes the screen. Ten
 * taps on the settings button open a management dialog, with a countdown toast from the sixth tap
 * on.
 */
package com.jalvadex.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogManagent;
import com.jalvadex.common.dialog.CommonDialogShowTip;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.CheckAppUpdate;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.VersionHelper;
import com.jalvadex.user.login.Login_abroad;
import com.jalvadex.user.register.RegisterAbroadFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/user/LoginActivity")
public class LoginActivity extends MyBaseActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private Login_abroad mLogin_fragment_1;
    private RegisterAbroadFragment mLogin_fragment_2;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    RadioButton rbLogin;
    RadioButton rbRegister;
    RadioGroup rgLogin;
    TextView tvLoginTitle;
    TextView bntSet;
    TextView tvHint;
    TextView tvHintBnt;
    LinearLayout llSwitchBnt;

    /**
     * True while the register fragment is shown through the hint link, so the next tap on that
     * link returns to login and restores the login hint texts.
     */
    private boolean isRegister = false;

    private void doViewUI(){
        rbLogin = FindView.getView(this, R.id.rb_login);
        rbRegister = FindView.getView(this, R.id.rb_register);
        rgLogin = FindView.getView(this, R.id.rg_login);
        tvLoginTitle = FindView.getView(this, R.id.tv_login_title);
        tvHint = FindView.getView(this, R.id.tv_hint);
        tvHintBnt = FindView.getView(this, R.id.tv_hint_bnt);
        llSwitchBnt = FindView.getView(this, R.id.ll_switch_bnt);
        bntSet = FindView.getView(this, R.id.bnt_set);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        doViewUI();

        tvHintBnt.setOnClickListener(this);
        bntSet.setOnClickListener(this);
        CommonUtil.titleTextSize(tvLoginTitle,mContext);

        // setCountry(0) selects the login fragment and installs the radio listener that maps
        // rb_login to index 0 and rb_register to index 1.
        addLoginFragment();
    }

    private void addLoginFragment(){
        setSelect(0);
        setCountry(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so returning from another screen asks the server again;
        // checkoutUpdate keeps a visible dialog from being stacked.
        checkUpdate();
    }

    //查询是否更新
    private void checkUpdate() {
        final String versionNumber = VersionHelper.getVersionName(this);
        // The request runs on the io scheduler and is observed on the main thread so the dialog
        // can be shown. Errors and any non-zero err_code produce no prompt.
        RetrofitUtils.getInstance().create(AccountApi.class).checkAppUpdate("2").
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ApiModel<CheckAppUpdate>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiModel<CheckAppUpdate> checkAppUpdateApiModel) {
                        if (checkAppUpdateApiModel.getErr_code() == 0) {
                            // Revisions are compared part by part as numbers. The prompt appears
                            // only when the server revision is newer than the installed name.
                            if (VersionHelper.compare(checkAppUpdateApiModel.getResult().getRevision(), versionNumber) > 0)
                                checkoutUpdate(
                                        checkAppUpdateApiModel.getResult().getNotes(),
                                        checkAppUpdateApiModel.getResult().getRevision(),
                                        checkAppUpdateApiModel.getResult().getType());
                        }
                    }
                });
    }

    private CommonDialogShowTip dialog;

    /**
     * style is the body text shown in the dialog. type becomes isGone: an empty type gives 0 and
     * "1" gives 1. Integer.parseInt throws NumberFormatException on a non-numeric type.
     */
    private void checkoutUpdate(String style, String str, String type) {
        int isGone = 0;
        if (!TextUtils.isEmpty(type)) {
            isGone = Integer.parseInt(type);
        }
        // If the previous dialog is still visible, nothing new is shown. An old dialog that is no
        // longer visible is dismissed and replaced.
        if (dialog != null) {
            if (dialog.isVisible()) return;
            dialog.dismiss();
        }
        // A final copy lets the anonymous listener read the value.
        final int finalIsGone = isGone;
        dialog = CommonDialogShowTip.create(
                mContext.getResources().getString(R.string.alert_device_app_update_pgtitle),
                style,
                getResources().getString(R.string.key_device_sys_update_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With type "1" the button leaves the dialog open while it starts the
                        // download. With any other value the dialog closes first.
                        if (finalIsGone != 1) {
                            dialog.dismiss();
                        }
                        downloadNewApk();
                    }
                }, isGone, Gravity.CENTER
        );
        dialog.show(getSupportFragmentManager(), "");
    }

    private void downloadNewApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens download.html under BuildConfig.API_WEB in whatever app handles ACTION_VIEW for
        // that URL.
        Uri content_url = Uri.parse(BuildConfig.API_WEB + "download.html");
        intent.setData(content_url);
        startActivity(intent);
    }

    private void setCountry(int no) {
        // Zero selects the login fragment and routes the two radio buttons to indices 0 and 1. Any
        // other value selects 2 and routes the buttons to 2 and 3.
        if (no == 0) {
            setSelect(0);
            rgLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_login) {
                        setSelect(0);
                    } else if (checkedId == R.id.rb_register) {
                        setSelect(1);
                    }
                }
            });
        } else {
            setSelect(2);
            rgLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_login) {
                        setSelect(2);
                    } else if (checkedId == R.id.rb_register) {
                        setSelect(3);
                    }
                }
            });
        }
    }

    /**
     * Each call opens a new transaction, hides whichever cached fragments exist, then replaces the
     * container with the chosen one. Fragments are created lazily and the same instances are
     * reused on later switches.
     */
    public void setSelect(int i) {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        HideFragment(mFragmentTransaction);
        switch (i) {
            case 0:
                if (mLogin_fragment_1 == null) {
                    mLogin_fragment_1 = new Login_abroad();
                }
                mFragmentTransaction.replace(R.id.fragment, mLogin_fragment_1);
                mFragmentTransaction.show(mLogin_fragment_1);
                break;
            case 1:
                if (mLogin_fragment_2 == null) {
                    mLogin_fragment_2 = new RegisterAbroadFragment();
                }
                mFragmentTransaction.replace(R.id.fragment, mLogin_fragment_2);
                mFragmentTransaction.show(mLogin_fragment_2);
                break;
        }
        mFragmentTransaction.commit();
    }

    private void HideFragment(FragmentTransaction ft) {
        if (mLogin_fragment_1 != null) {
            ft.hide(mLogin_fragment_1);
        }
        if (mLogin_fragment_2 != null) {
            ft.hide(mLogin_fragment_2);
        }
    }


    /**
     * When EventBus delivers a non-null UserInfo on the main thread, the login screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo msg) {
        if (msg == null) return;
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void doFinish() {
        finish();
    }

    /**
     * Counts taps on bnt_set and is reset to 0 when the management dialog opens.
     */
    private int bntCont = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_hint_bnt) {
            // Each tap flips between login (0) and register (1) and swaps both hint texts to
            // match.
            if (isRegister) {
                isRegister = false;
                tvHint.setText(mContext.getResources().getString(R.string.key_login_noaccount_tip));
                tvHintBnt.setText(mContext.getResources().getString(R.string.key_login_register_switch));
                setSelect(0);
            } else {
                isRegister = true;
                setSelect(1);
                tvHint.setText(mContext.getResources().getString(R.string.key_register_tip_login));
                tvHintBnt.setText(mContext.getResources().getString(R.string.key_register_button_login));
            }
        } else if (id == R.id.bnt_set) {
            bntCont += 1;
            // On the sixth tap the toast says 4 taps remain, and on the ninth it says 1. The tenth
            // tap resets the counter and shows the dialog.
            if (bntCont == 10){
                bntCont = 0;
                CommonDialogManagent.create().show(getSupportFragmentManager(), "");
            } else if (bntCont > 5) {
                Toast.makeText(mContext, "Click then " + (10 - bntCont) + ", enter the back-stage", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
