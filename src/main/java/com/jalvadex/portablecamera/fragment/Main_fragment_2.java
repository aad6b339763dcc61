/*
 * Shows one of three child screens (alerts, recorded, download) at a time inside the
 * main_fragment_2_fra container, with the header text naming the current one. setSelect does the
 * switching: it hides every child created so far, creates and adds the requested one under a fixed
 * tag the first time it is needed, shows it, updates the title and commits. onStart,
 * onHiddenChanged and the header's selection dialog all route through setSelect. Across
 * recreation, onCreate finds the children again by those same tags. The isShowAlerts flag carries
 * a one-shot request to the alerts child.
 */
package com.jalvadex.portablecamera.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.dialog.alerts.CommonDialogAlertsSelect;
import com.jalvadex.portablecamera.R;
import com.jalvadex.portablecamera.fragment.alerts.Alertsfragment;
import com.jalvadex.portablecamera.fragment.alerts.Downloadfragment;
import com.jalvadex.portablecamera.fragment.alerts.Recordedfragment;

/**
 * 我的报警
 */
public class Main_fragment_2 extends MyBaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Filled in by the generated binding, which also routes clicks on this view to onViewClicked.
     */
    @BindView(R.id.iv_click_function)
    LinearLayout ivClickFunction;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.tv_video_type)
    TextView tvVideoType;


    /**
     * Both are fetched again on every setSelect call, so each selection builds and commits its own
     * fresh transaction.
     */
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    /**
     * Child screens are null until setSelect first adds them, or until onCreate recovers them by
     * tag. HideFragment skips any that are still null.
     */
    private Recordedfragment mMain_fragment_2_2;
    private Downloadfragment mMain_fragment_2_3;

    private int who = 0;
    private boolean isvideo = false;

    /**
     * 0 means alerts, 1 recorded and 2 download. setSelect stores its argument here, so onStart
     * and onHiddenChanged reopen the last chosen screen.
     */
    private int fragmentType = 0;//默认跳转页面
    /**
     * Set by setShowAlerts or by switching to screen 1 or 2. The next setSelect(0) passes it to
     * Alertsfragment.setShowToday and then clears it.
     */
    private boolean isShowAlerts=false;

    /**
     * Empty until onCreateView loads them from string resources; setSelect writes one of them into
     * tvVideoType.
     */
    private String title_1 = "";
    private String title_2 = "";
    private String title_3 = "";

    /**
     * Index handed to the selection dialog so it opens on the screen currently shown.
     */
    private int selectType = 0;//select 默认选中哪一项

    public boolean isShowAlerts() {
        return isShowAlerts;
    }

    /**
     * Has effect only when setSelect(0) next runs, for example from onStart or onHiddenChanged.
     */
    public void setShowAlerts(boolean showAlerts) {
        isShowAlerts = showAlerts;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    /**
     * Only stores the value; the switch happens on the next onStart or onHiddenChanged.
     */
    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public Main_fragment_2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Main_fragment_2.
     */
    public static Main_fragment_2 newInstance(String param1, String param2) {
        Main_fragment_2 fragment = new Main_fragment_2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private Alertsfragment mMain_fragment_2_1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


        // After recreation the manager restores the children itself. Looking them up by the tags
        // used in setSelect lets this instance reuse them instead of adding second copies to the
        // container.
        if (savedInstanceState != null) {
            mFragmentManager = getActivity().getSupportFragmentManager();
            mMain_fragment_2_1 = (Alertsfragment) mFragmentManager.findFragmentByTag("Main_fragment_2_1");
            mMain_fragment_2_2 = (Recordedfragment) mFragmentManager.findFragmentByTag("Main_fragment_2_2");
            mMain_fragment_2_3 = (Downloadfragment) mFragmentManager.findFragmentByTag("Main_fragment_2_3");

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_fragment_2, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Titles are resolved on each view creation, before onStart calls setSelect and reads
        // them.
        title_1 =   getActivity().getResources().getString(R.string.key_video_type_alert);
        title_2 =   getActivity().getResources().getString(R.string.key_video_type_recorded);
        title_3 =   getActivity().getResources().getString(R.string.key_video_type_download);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 切换fragment时会调用的方法 1
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hide and show, so the stored screen is re-applied in either direction.
        setSelect(fragmentType);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-applies the stored screen each time the fragment starts; this is the first point at
        // which a child is created.
        setSelect(fragmentType);

    }

    @Override
    protected int gtLayoutId() {
        return 0;
    }

    @Override
    protected void initViewAndData() {

    }


    //根据类型显示Fragment
    private void setSelect(int id) {
        fragmentType=id;
        // Hiding every existing child first leaves exactly the requested one visible. For example,
        // going from 0 to 2 hides alerts and then shows download.
        mFragmentManager = getActivity().getSupportFragmentManager();
        // 开启一个Fragment事务
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // 隐藏所有Fragment
        HideFragment(mFragmentTransaction);

        // Any id other than 0, 1 or 2 matches no case, so the transaction only hides the children.
        switch (id) {
            case 0:

                if (mMain_fragment_2_1 == null) {
                    mMain_fragment_2_1 = Alertsfragment.newInstance("", "");
                    // The tag must match the one searched for in onCreate, or a restored child
                    // would be added again.
                    mFragmentTransaction.add(R.id.main_fragment_2_fra, mMain_fragment_2_1, "Main_fragment_2_1");

                }


                // Consumes the one-shot request, so only the first alerts showing after it was set
                // gets true.
                if(isShowAlerts){
                    mMain_fragment_2_1.setShowToday(true);
                    isShowAlerts=false;
                }else {
                    mMain_fragment_2_1.setShowToday(false);
                }

                mFragmentTransaction.show(mMain_fragment_2_1);
                selectType=0;
                tvVideoType.setText(title_1);
                break;
            case 1:
                if (mMain_fragment_2_2 == null) {
                    mMain_fragment_2_2 = Recordedfragment.newInstance("", "");
                    mFragmentTransaction.add(R.id.main_fragment_2_fra, mMain_fragment_2_2, "Main_fragment_2_2");
                }
                selectType=1;

                // Leaving alerts for this screen means the next return to alerts will pass true to
                // setShowToday.
                isShowAlerts=true;

                mFragmentTransaction.show(mMain_fragment_2_2);
                tvVideoType.setText(title_2);


                break;
            case 2:
                if (mMain_fragment_2_3 == null) {
                    mMain_fragment_2_3 = Downloadfragment.newInstance("", "");
                    mFragmentTransaction.add(R.id.main_fragment_2_fra, mMain_fragment_2_3, "Main_fragment_2_3");
                }

                selectType=2;

                isShowAlerts=true;

                mFragmentTransaction.show(mMain_fragment_2_3);
                tvVideoType.setText(title_3);
                break;
        }
        // Allowing state loss lets a switch from the dialog callback or onHiddenChanged commit
        // even after state has been saved, at the cost that such a switch may not survive a
        // restore.
        mFragmentTransaction.commitAllowingStateLoss();
    }


    private void HideFragment(FragmentTransaction fragmentTransaction) {
        if (mMain_fragment_2_1 != null) {
            fragmentTransaction.hide(mMain_fragment_2_1);
        }

        if (mMain_fragment_2_2 != null) {
            fragmentTransaction.hide(mMain_fragment_2_2);
        }
        if (mMain_fragment_2_3 != null) {
            fragmentTransaction.hide(mMain_fragment_2_3);
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @OnClick(R.id.iv_click_function)
    public void onViewClicked() {

        // The dialog is opened on selectType. Its callback forwards only the chosen type to
        // setSelect, ignoring faceType, and then closes the dialog.
        mCommonDialogAlertsSelect = CommonDialogAlertsSelect.create(selectType);
        mCommonDialogAlertsSelect.show(getFragmentManager(),
                mCommonDialogAlertsSelect.getTag());

        mCommonDialogAlertsSelect.setOnItemSetingClickListener(new CommonDialogAlertsSelect.OnItemSetingClickListener() {
            @Override
            public void onItemSetingClickListener(int type,int faceType) {

                setSelect(type);
                mCommonDialogAlertsSelect.dismiss();
            }
        });
    }


    /**
     * Held as a field so the click callback can dismiss the same dialog it came from.
     */
    CommonDialogAlertsSelect mCommonDialogAlertsSelect;

}
