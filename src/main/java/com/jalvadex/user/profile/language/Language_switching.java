/*
 * Lets the user pick the app language from four rows (indices 0 to 3) and applies it at once. A
 * tap on a row first saves the index and highlights that label through changTextColor.
 * changeLanguage then sets the Resources locale, stores the locale code in preferences and in
 * PTCApplication.mlocal, and reports it to the server. It finishes with refresh, which re-runs
 * initView so the texts and the check icon reload in the new language. Once any language has been
 * applied, leaving the screen restarts the main activity in a fresh task instead of just
 * finishing.
 */
package com.jalvadex.user.profile.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.UserManager;
import com.jalvadex.user.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/user/Language_switching")
public class Language_switching extends MyBaseActivity implements View.OnClickListener {

    private Context mContext = this;
    /**
     * Preference helper that initview reopens twice: first on "config" to read last_login, then on
     * the per-user name it builds from that value.
     */
    private SharedPrefConfig mSpConfig = new SharedPrefConfig();


    TextView languageSelf;
    TextView languageEnglish;
    ImageView ivClickBack;
    TextView tvTitle;
    TextView languageChinese;
    ImageView ivLanguageEn;
    LinearLayout llClickEn;
    ImageView ivLanguageCh;
    LinearLayout llClickCh;
    TextView tvTip;
    TextView languageJa;
    ImageView ivLanguageJa;
    LinearLayout llClickJa;

    /**
     * Index of the selected row as read in initview: 0 is the languageSelf row, 1 English, 2
     * Chinese and 3 Japanese, matching the cases in selectLangueg, changTextColor and
     * changeLanguage.
     */
    private int language;

    /**
     * Taken by changeLanguage from the current Resources and passed back to updateConfiguration
     * after the locale is set.
     */
    private Configuration config;
    private DisplayMetrics dm;

    private Resources resources;
    /**
     * Set to true once any language is applied, whether from a tap or from a UserInfo event, and
     * never reset here; while it is true, both back paths restart the main screen instead of
     * finishing.
     */
    private boolean isChange = false;

    /**
     * Looks up every row view by id; it runs on each initView call, including the one from
     * refresh, so the fields are rebound after every language change.
     */
    private void doViewUI() {
        languageSelf = (TextView) FindView.getView(this, R.id.language_self);
        languageEnglish = (TextView) FindView.getView(this, R.id.language_english);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        languageChinese = (TextView) FindView.getView(this, R.id.language_chinese);
        ivLanguageEn = (ImageView) FindView.getView(this, R.id.iv_language_en);
        llClickEn = (LinearLayout) FindView.getView(this, R.id.ll_click_en);
        ivLanguageCh = (ImageView) FindView.getView(this, R.id.iv_language_ch);
        llClickCh = (LinearLayout) FindView.getView(this, R.id.ll_click_ch);
        tvTip = (TextView) FindView.getView(this, R.id.tv_tip);
        languageJa = (TextView) FindView.getView(this, R.id.language_ja);
        ivLanguageJa = (ImageView) FindView.getView(this, R.id.iv_language_ja);
        llClickJa = (LinearLayout) FindView.getView(this, R.id.ll_click_ja);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_language_switching;
    }

    /**
     * Runs at setup and again from refresh after a locale change; the title and tip are read from
     * resources here, so re-running it shows them in the new language.
     */
    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_account_language_pgtitle));
        tvTip.setText(mContext.getResources().getString(R.string.key_language_tip));
        ivClickBack.setOnClickListener(this);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doChange();
    }

    private void doChange() {

    }



    /**
     * Decides which index to mark and draws it. The "language" value read from the per-user
     * preferences is replaced by the one stored under LANGUAGE_TYPE_T, which defaults to 1
     * (English), so that key decides the selection. Example: after a tap on the Chinese row,
     * changTextColor has stored 2, so on refresh this reads 2 and selectLangueg(2) shows only
     * ivLanguageCh.
     */
    private void initview() {
        llClickJa.setOnClickListener(this);
        languageSelf.setOnClickListener(this);
        llClickEn.setOnClickListener(this);
        llClickCh.setOnClickListener(this);
        mSpConfig.open(this, "config");
        String lastLogin = mSpConfig.getString("last_login", "");
        // The per-user file name is built from last_login, e.g. a last_login of "abc" opens
        // "abc_config".
        mSpConfig.open(this, lastLogin + "_config");
        language = mSpConfig.getInt("language", 0);
        language = (int) ADSharedPreferences.get(mContext,Content.LANGUAGE_TYPE_T,1);
        selectLangueg(language);
        // Also writes the index back to both preference stores; the English and Chinese labels are
        // then reset from resources in the current locale.
        changTextColor(language);
        languageEnglish.setText(getString(R.string.key_language_english));
        languageChinese.setText(getString(R.string.key_language_chinese_set));
    }

    /**
     * Indices 1 to 3 show their own check icon and hide the other two. Index 0 only recolors
     * languageSelf and leaves the icons as they were, and any other value changes nothing.
     */
    private void selectLangueg(int type) {
        switch (type) {
            case 0:
                languageSelf.setTextColor(getResources().getColor(R.color.app_title_color));
                break;
            case 1:
                ivLanguageEn.setVisibility(View.VISIBLE);
                ivLanguageCh.setVisibility(View.GONE);
                ivLanguageJa.setVisibility(View.GONE);
                break;
            case 2:
                ivLanguageEn.setVisibility(View.GONE);
                ivLanguageCh.setVisibility(View.VISIBLE);
                ivLanguageJa.setVisibility(View.GONE);
                break;
            case 3:
                ivLanguageEn.setVisibility(View.GONE);
                ivLanguageCh.setVisibility(View.GONE);
                ivLanguageJa.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Each language row saves and highlights its index before changeLanguage applies the
        // locale. This order matters because changeLanguage ends in refresh, which reads the index
        // just saved to place the check icon.
        int id = v.getId();
        if (id == R.id.language_self) {
            changTextColor(0);
            changeLanguage(0);
        } else if (id == R.id.ll_click_en) {
            changTextColor(1);
            changeLanguage(1);
        } else if (id == R.id.ll_click_ch) {
            changTextColor(2);
            changeLanguage(2);
        } else if (id == R.id.ll_click_ja) {
            changTextColor(3);
            changeLanguage(3);
        } else if (id == R.id.iv_click_back) {
            if (isChange) {
                doChangeLangue();
            } else {
                finish();
            }
        }
    }

    /**
     * Stores tab under LANGUAGE_TYPE_T, the key that initview reads, for any value. For 0 to 3 it
     * also stores tab under "language" in mSpConfig, gives the chosen label app_title_color and
     * gives the other three main_item_name. A value outside 0 to 3 is stored under LANGUAGE_TYPE_T
     * but changes no colors.
     */
    public void changTextColor(int tab) {
        ADSharedPreferences.put(mContext, Content.LANGUAGE_TYPE_T, tab);
        switch (tab) {
            case 1:
                languageJa.setTextColor(getResources().getColor(R.color.main_item_name));
                languageSelf.setTextColor(getResources().getColor(R.color.main_item_name));
                languageEnglish.setTextColor(getResources().getColor(R.color.app_title_color));
                languageChinese.setTextColor(getResources().getColor(R.color.main_item_name));
                mSpConfig.putInt("language", 1);
                break;
            case 0:
                languageJa.setTextColor(getResources().getColor(R.color.main_item_name));
                languageSelf.setTextColor(getResources().getColor(R.color.app_title_color));
                languageEnglish.setTextColor(getResources().getColor(R.color.main_item_name));
                languageChinese.setTextColor(getResources().getColor(R.color.main_item_name));
                mSpConfig.putInt("language", 0);
                break;
            case 2:
                languageSelf.setTextColor(getResources().getColor(R.color.main_item_name));
                languageJa.setTextColor(getResources().getColor(R.color.main_item_name));
                languageEnglish.setTextColor(getResources().getColor(R.color.main_item_name));
                languageChinese.setTextColor(getResources().getColor(R.color.app_title_color));
                mSpConfig.putInt("language", 2);
                break;
            case 3:
                languageSelf.setTextColor(getResources().getColor(R.color.main_item_name));
                languageEnglish.setTextColor(getResources().getColor(R.color.main_item_name));
                languageChinese.setTextColor(getResources().getColor(R.color.main_item_name));
                languageJa.setTextColor(getResources().getColor(R.color.app_title_color));
                mSpConfig.putInt("language", 3);
                break;
        }
    }

    /**
     * Indices 0 and 1 both set Locale.ENGLISH and store "en_US"; they differ only in the change
     * type sent to the server, which is 1 for index 0 and 0 for the others. The server call is
     * asynchronous, so the local switch and the refresh happen without waiting for its reply.
     */
    public void changeLanguage(int type) {
        resources = getResources();
        dm = resources.getDisplayMetrics();
        config = resources.getConfiguration();
        String mLocale = "en_US";
        switch (type) {
            case 0:
                config.locale = Locale.ENGLISH;
                refreshUserMessage(mLocale, 1);
                PTCApplication.mlocal = mLocale;
                ADSharedPreferences.put(mContext, Content.LANGUAGE_TYPE, mLocale);
                break;
            case 1:
                config.locale = Locale.ENGLISH;
                refreshUserMessage("en_US", 0);
                ADSharedPreferences.put(mContext, Content.LANGUAGE_TYPE, "en_US");
                PTCApplication.mlocal = "en_US";
                break;
            case 2:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                refreshUserMessage("zh_CN", 0);
                PTCApplication.mlocal = "zh_CN";
                ADSharedPreferences.put(mContext, Content.LANGUAGE_TYPE, "zh_CN");
                break;
            case 3:
                config.locale = Locale.JAPAN;
                refreshUserMessage("ja_JP", 0);
                PTCApplication.mlocal = "ja_JP";
                ADSharedPreferences.put(mContext, Content.LANGUAGE_TYPE, "ja_JP");
                break;
            default:
                break;
        }

        // Runs after the switch even for an unknown index; in that case the configuration is
        // reapplied unchanged, but isChange is still set.
        resources.updateConfiguration(config, dm);
        RetrofitUtils.chnageRetrofitByEnlish();
        isChange = true;
        dismissDialog();
        // Reloads the labels in the new locale and moves the check icon through initview.
        refresh();
        doChange();

    }

    /**
     * Sends the locale code and change type to editUserLanger on an I/O thread and handles the
     * reply on the main thread. On success it asks UserManager to refresh; on failure it shows a
     * retry toast and closes any dialog, while the locale already set by changeLanguage stays.
     */
    public void refreshUserMessage(String type, int changType) {
        RetrofitUtils.getInstance()
                .create(MainPageApi.class)
                .editUserLanger(changType, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {

                    @Override
                    public void _onNext(ApiModel userInformation) {
                        UserManager.getInstance().refresh();

                    }

                    @Override
                    public void _onError(String msg) {
                        showToast("Check NetWork,try again");
                        dismissDialog();
                    }
                });
    }


    /**
     * Any non-null UserInfo event, delivered on the main thread, marks the language as changed and
     * redraws the screen with the same steps that end changeLanguage; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo msg) {
        if (msg != null) {
            isChange = true;
            dismissDialog();
            refresh();
            doChange();
        }

    }

    public void refresh() {
        initView();
    }

    /**
     * Only the exact text "error" closes the dialog and shows a retry toast; other texts are
     * ignored, and a null msg throws a NullPointerException from equals.
     */
    public void onMessage(String msg) {
        if (msg.equals("error")) {
            dismissDialog();
            Toast.makeText(this, "Check NetWork,try again", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does not call super: it either restarts the main screen when a language was applied or just
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (isChange) {
            doChangeLangue();
        } else {
            finish();
        }


    }

    /**
     * Opens the /appNew/MainActivity route with fromLanguageType set to 1 and NEW_TASK plus
     * CLEAR_TASK. This clears the existing task, this screen included, so every screen is rebuilt
     * in the new locale. The lint suppression covers the combined flag value passed to withFlags.
     */
    @SuppressLint("WrongConstant")
    private void doChangeLangue() {
        ARouter.getInstance().build("/appNew/MainActivity")
                .withInt("fromLanguageType", 1)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation();
    }
}
