/*
 * Builds a profile and settings page from fragment_main_fragment_3. onViewCreated finds the rows,
 * registers this fragment as their click listener, reads the saved language to pick the language
 * label, may log out, and shows the app version. On each resume, if a logged-in user with a
 * nickname is known, it shows the nickname and avatar and calls initData. initData fetches device,
 * friend and message counts off the main thread and writes them into the page on the main thread.
 * onClick is the shared entry point for every registered row.
 */
package com.jalvadex.portablecamera.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.baseActivity.BaseFragment;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.UserMainMessage;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.portablecamera.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Use the {@link Main_fragment_3#newInstance} factory method to
 * create an instance of this fragment.
 */
public class  Main_fragment_3 extends BaseFragment implements View.OnClickListener{
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * All view fields are null until onViewCreated assigns them, so onResume and initData depend
     * on the view already existing.
     */
    private LinearLayout ll_access_guest,camera_management,abort_us, language_setting,help_back;

    private  ImageView language_kind_iamge,user_icon;

    private TextView language_kind_text, tv_version_name,tv_bar_title_profile;

    private TextView main_nick_name,device_number,fridetns_number,message_number;

    /**
     * Chooses which label selectLangueg shows: 0, 1 or 2.
     */
    private int   language;

    private   LinearLayout fridents_manage ;

    private  LinearLayout face_manage ;

    private LinearLayout message_lin;

    private LinearLayout screenshot,video;



    /**
     * Reopened twice in onViewCreated: first on the shared config file, then on the last user's
     * own file.
     */
    private SharedPrefConfig mSpConfig = new SharedPrefConfig();
    public Main_fragment_3() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Main_fragment_3.
     */
    public static Main_fragment_3 newInstance(String param1, String param2) {
        Main_fragment_3 fragment = new Main_fragment_3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_fragment_3, container, false);
    }


    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

         user_icon = (ImageView) view.findViewById(R.id.user_icon);
        //设置
        view.findViewById(R.id.general_setting).setOnClickListener(this);

        face_manage = (LinearLayout) view.findViewById(R.id.face_manage);
        fridents_manage = (LinearLayout) view.findViewById(R.id.fridents_manage);

        user_icon.setOnClickListener(this);
        face_manage.setOnClickListener(this);
        // The friends row is made visible only when Content.BUILD_TYPE is true; otherwise it keeps
        // the visibility set in the layout.
        if (Content.BUILD_TYPE){
            fridents_manage.setVisibility(View.VISIBLE);
        }

        camera_management = (LinearLayout) view.findViewById(R.id.camera_management);

        // 访客设置
        ll_access_guest = (LinearLayout) view.findViewById(R.id.ll_access_guest);

        // 版本号
        tv_version_name = (TextView) view.findViewById(R.id.tv_version_name);


        abort_us = (LinearLayout) view.findViewById(R.id.abort_us);



        abort_us.setOnClickListener(this);
        ll_access_guest.setOnClickListener(this);
        camera_management.setOnClickListener(this);
        fridents_manage.setOnClickListener(this);



        screenshot =(LinearLayout) view.findViewById(R.id.screenshot);
        screenshot.setOnClickListener(this);

        video =(LinearLayout) view.findViewById(R.id.video);
        video.setOnClickListener(this);


        tv_bar_title_profile = (TextView) view.findViewById(R.id.tv_bar_title_profile);
        CommonUtil.titleTextSize(tv_bar_title_profile,mContext);

        main_nick_name= (TextView) view.findViewById(R.id.main_nick_name2);
        device_number= (TextView) view.findViewById(R.id.device_number);
        fridetns_number= (TextView) view.findViewById(R.id.fridetns_number);
        message_number= (TextView) view.findViewById(R.id.message_number);

        language_setting =(LinearLayout) view.findViewById(R.id.language_setting);
        language_setting.setOnClickListener(this);
        language_kind_iamge = (ImageView) view.findViewById(R.id.language_kind_iamge);
        language_kind_text = (TextView) view.findViewById(R.id.language_kind_text);
        message_lin= (LinearLayout) view.findViewById(R.id.message_lin);
        help_back= (LinearLayout) view.findViewById(R.id.help_back);


        message_lin.setOnClickListener(this);
        help_back.setOnClickListener(this);
        // The shared config file stores the last login name, which selects that user's file. For
        // example, a name "u1" leads to opening "u1_config".
        mSpConfig.open(getActivity(), "config");
        String lastLogin = mSpConfig.getString("last_login", "");//最后一次登录的用户
        mSpConfig.open(getActivity(), lastLogin + "_config");//打开该用户自己的配置
        language = mSpConfig.getInt("language", 0);
        // The value passed to selectLangueg is read from ADSharedPreferences under
        // Content.LANGUAGE_TYPE_T, falling back to 1, the English label, when nothing is stored.
        language = (Integer) ADSharedPreferences.get(mContext, Content.LANGUAGE_TYPE_T, 1);
        selectLangueg(language);
            // Any login type other than 1 calls RunningContext.doLogOut each time the view is
            // created.
            if (RunningContext.getLoginType()!=1){
                RunningContext.doLogOut();
            }

        String version = CommonUtil.getAPPVersionName(mContext);
        // The label is the key_about_version text, a space, then the version name. For example, a
        // resource text "V" with version "1.2" gives "V 1.2".
        tv_version_name.setText(mContext.getResources().getString(R.string.key_about_version)+" " + version);

    }


    /**
     * 0 hides the language icon and leaves the text as it is, 1 shows the English label, and 2
     * shows the Chinese label. Any other value changes nothing.
     */
    private void selectLangueg(int type) {
        switch (type) {
            case 0:
                language_kind_iamge.setVisibility(View.GONE);
                break;
            case 1:
                language_kind_text.setText(R.string.key_language_english);
                break;
            case 2:
                language_kind_text.setText(R.string.key_language_chinese);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each link in the chain is null-checked. Without a nickname, the header is left as it is
        // and initData is not called, so the counts are not refreshed.
        if(RunningContext.getLoginTelInfo()!=null&&RunningContext.getLoginTelInfo().mUserInfo!=null
                &&RunningContext.getLoginTelInfo().mUserInfo.nickname!=null){
            main_nick_name.setText(RunningContext.getLoginTelInfo().mUserInfo.nickname);

            LogUtil.i("zcxzccaa","onResume: zcxz");
            // Passes the user_icon drawable along with the avatar address to the image loader.
            ImgLoaderUtil.displayImage(RunningContext.getLoginTelInfo().mUserInfo.avatar, user_icon,getActivity().getResources().getDrawable(R.drawable.user_icon));
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // Every row registered in onViewCreated reports here; only help_back has a case, so the
        // other ids do nothing in this method.
        switch (v.getId()){
            case R.id.help_back:

                String  message =getString(R.string.key_helpfeedback_pgtitle);
                break;

        }
    }

    @Override
    protected void initViewAndData() {

    }

    @Override
    protected int gtLayoutId() {
        return 0;
    }

    public void initData() {
        // The request runs on the io scheduler and the result is observed on the Android main
        // thread, so the TextViews are updated on the UI thread.
        RetrofitUtils.getInstance().create(MainPageApi.class).getMainMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel<UserMainMessage>>() {

                    @Override
                    public void _onNext(ApiModel<UserMainMessage> t) {
                        device_number.setText(t.getResult().deviceCount);
                        fridetns_number.setText(t.getResult().friendCount);
                        // The message count is shown with a plus sign after it. For example, a
                        // count of 5 shows as "5+".
                        message_number.setText(t.getResult().messageCount+"+");

                    }
                    @Override
                    public void _onError(String msg) {
                        // On failure, dismissDialog is called and the three counts keep whatever
                        // text they had before.
                        dismissDialog();
                    }
                });
    }
}
