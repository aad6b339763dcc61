/*
 * Lets the signed-in user change their nickname; the screen is reachable through the
 * /user/ChangeMessage route. initView binds the views through doViewUI, fills the field with the
 * current nickname, and wires up the back and save buttons. Save skips blank input. Otherwise it
 * sends the trimmed nickname through editUserMessage, off the main thread, and handles the
 * response on the main thread. Success only refreshes UserManager. The screen is closed by
 * onMessage when a non-null UserInfo event arrives, not by the network callback itself.
 */
package com.jalvadex.user.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.utils.UserManager;
import com.jalvadex.user.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/user/ChangeMessage")
public class ChangeMessage  extends MyBaseActivity implements View.OnClickListener {

    TextView tvClickSave;
    ImageView ivClickBack;
    TextView tvTitle;
    LinearLayout rlHeader;
    EditText nameEdt;
    LinearLayout lnPersonalInfoNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_change_message;
    }

    @Override
    protected void initView() {
        // All view fields are null until doViewUI runs, so it must come first.
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_me_nickname_pgtitle));
        tvClickSave.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);
        // Prefilled from the cached login info, so it shows the nickname as of the last load of
        // that info.
        nameEdt.setText(RunningContext.getLoginTelInfo().mUserInfo.nickname);
        if (LanguageUtils.isChinese(this)){
            // The hint, which asks for at most 8 Chinese characters, is set only in Chinese mode;
            // other languages keep the layout's hint.
            nameEdt.setHint("限制为8个汉字");
        }

    }

    private void doViewUI() {
        nameEdt = (EditText) FindView.getView(this, R.id.nameEdt);
        lnPersonalInfoNickname = (LinearLayout) FindView.getView(this, R.id.ln_personal_info_nickname);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        rlHeader = (LinearLayout) FindView.getView(this, R.id.rl_header);
        tvClickSave = (TextView) FindView.getView(this, R.id.tv_click_save);
    }

    public void submitNickName() {
        // A progress dialog with an empty message; both callbacks dismiss it, so it cannot stay on
        // screen after a response or an error.
        showDialog("");
        // The first two arguments are passed as empty strings; only the third carries the trimmed
        // nickname.
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .editUserMessage("","",nameEdt.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel t) {
                        dismissDialog();
                        // Does not finish the screen; closing waits for the UserInfo event handled
                        // by onMessage.
                        UserManager.getInstance().refresh();
                    }

                    @Override
                    public void _onError(String msg) {
                        // On failure the screen stays open with the typed text, so the user can
                        // press save again.
                        dismissDialog();
                    }
                });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final UserInfo msg) {
        if (msg!=null){
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every handled click, before the branch for back or save is
        // chosen.
        CommonUtil.hideKeyboard(tvTitle);
        int id = v.getId();
        if (id == R.id.iv_click_back) {
            finish();
        } else if (id == R.id.tv_click_save) {
            // Trimming makes whitespace-only input count as blank, so it shows a toast and sends
            // no request.
            if (TextUtils.isEmpty(nameEdt.getText().toString().trim())) {
                showToast(getString(R.string.key_me_nickname_blank));
            } else {
                submitNickName();
            }
        }
    }
}
