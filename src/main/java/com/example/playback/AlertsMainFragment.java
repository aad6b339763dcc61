/*
 * Shows one of three child screens (alerts, recorded or downloads) inside a shared container,
 * under a header whose title names the current screen. setSelect is the single switch: it hides
 * every child held, creates the chosen one on first use under a fixed tag, shows it and commits.
 * onStart and onHiddenChanged rerun it with fragmentType, which the host sets beforehand through
 * setFragmentType and setShowAlerts. A selection dialog calls setSelect with the picked index, and
 * two alerts-only buttons reload data or toggle a large-view layout saved in shared preferences
 * under "videos_big".
 */
package com.example.playback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.playback.alerts.Alertsfragment;
import com.example.playback.alerts.Downloadfragment;
import com.example.playback.alerts.Recordedfragment;
import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.dialog.alerts.CommonDialogAlertsSelect;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.FindView;

public class AlertsMainFragment extends MyBaseFragment implements View.OnClickListener {
    LinearLayout ivClickFunction;
    ImageView iv_click_gengxin;
    ImageView iv_click_look_big;
    RelativeLayout rlHead;
    TextView tvVideoType;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private int who = 0;
    private boolean isvideo = false;
    private int fragmentType = 0;
    /**
     * One-shot flag: when true, the next selection of the alerts child asks it to show today and
     * then clears itself. Picking recorded or downloads sets it again, so coming back to alerts
     * shows today once more.
     */
    private boolean isShowAlerts = false;
    /**
     * Mirrors the stored "videos_big" preference, where 1 means true and any other value false. It
     * picks the zoom icon and the layout passed to the alerts child.
     */
    private boolean isLookBig = false;
    private Alertsfragment mMain_fragment_2_1;
    private Recordedfragment mMain_fragment_2_2;
    private Downloadfragment mMain_fragment_2_3;
    CommonDialogAlertsSelect mCommonDialogAlertsSelect;
    private String title_1 = "";
    private String title_2 = "";
    private String title_3 = "";
    /**
     * Index of the child last shown by setSelect, passed to the selection dialog as its current
     * choice.
     */
    private int selectType = 0;

    //标题和布局
    private void doViewUI() {
        // Views are looked up from the activity, and doViewUI runs from onViewCreated, after this
        // fragment's view has been created.
        ivClickFunction = FindView.getView(getActivity(), R.id.iv_click_function);
        iv_click_gengxin = FindView.getView(getActivity(), R.id.iv_click_gengxin);
        iv_click_look_big = FindView.getView(getActivity(), R.id.iv_click_look_big);
        // Example: a stored value of 1 sets isLookBig and shows the zoomoutblue icon; 0, or no
        // stored value, gives the zoominblue icon.
        int iBig = (int) ADSharedPreferences.get(mContext, "videos_big", 0);
        if (iBig == 1) {
            isLookBig = true;
        } else {
            isLookBig = false;
        }
        if (isLookBig) {
            iv_click_look_big.setImageResource(com.jalvadex.common.R.drawable.zoomoutblue);
        } else {
            iv_click_look_big.setImageResource(com.jalvadex.common.R.drawable.zoominblue);
        }
        rlHead = FindView.getView(getActivity(), R.id.rl_head);
        tvVideoType = FindView.getView(getActivity(), R.id.tv_video_type);
        ivClickFunction.setOnClickListener(this);
        iv_click_gengxin.setOnClickListener(this);
        iv_click_look_big.setOnClickListener(this);
    }

    public boolean isShowAlerts() {
        return isShowAlerts;
    }

    public void setShowAlerts(boolean showAlerts) {
        isShowAlerts = showAlerts;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public static AlertsMainFragment newInstance(String param1, String param2) {
        AlertsMainFragment fragment = new AlertsMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // On re-creation, the children kept by the activity's fragment manager are found again by
        // their tags before super.onCreate. setSelect then hides and reuses them instead of adding
        // duplicates.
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.alerts_main_fragment, container, false);
       
        title_1 = getActivity().getResources().getString(R.string.key_video_type_alert);
        title_2 = getActivity().getResources().getString(R.string.key_video_type_recorded);
        title_3 = getActivity().getResources().getString(R.string.key_video_type_download);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doViewUI();
    }

    /**
     * Runs on hiding as well as on showing, and each time re-applies fragmentType, so a type the
     * host set while this fragment was hidden takes effect when it is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setSelect(fragmentType);
         
    }

    @Override
    public void onStart() {
        super.onStart();
        setSelect(fragmentType);
    }

    @Override
    protected int gtLayoutId() {
        return 0;
    }

    @Override
    protected void initViewAndData() {

    }

    // 0 = alerts, 1 = recorded, 2 = downloads
    private void setSelect(int id) {
        // Each call builds a fresh transaction from the activity's fragment manager, hides all
        // held children, then shows only the chosen one. An id outside 0 to 2 leaves every child
        // hidden and the title unchanged.
        fragmentType = id;
        mFragmentManager = getActivity().getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        HideFragment(mFragmentTransaction);
        switch (id) {
            case 0:
                iv_click_gengxin.setVisibility(View.VISIBLE);
                iv_click_look_big.setVisibility(View.VISIBLE);
                // Created once per tag and kept in the field; later calls only show it.
                if (mMain_fragment_2_1 == null) {
                    mMain_fragment_2_1 = Alertsfragment.newInstance("", "");
                    mFragmentTransaction.add(R.id.main_fragment_2_fra, mMain_fragment_2_1, "Main_fragment_2_1");
                }
                // Example: the host calls setShowAlerts(true), then onStart selects 0, so true is
                // passed to setShowToday and the flag returns to false. A second selection of 0
                // without leaving the screen passes false.
                if (isShowAlerts) {
                    mMain_fragment_2_1.setShowToday(true);
                    isShowAlerts = false;
                } else {
                    mMain_fragment_2_1.setShowToday(false);
                }
                mFragmentTransaction.show(mMain_fragment_2_1);
                selectType = 0;
                tvVideoType.setText(title_1);
                break;
            case 1:
                // The reload and large-view buttons act only on the alerts child, so they are made
                // invisible for the other two screens while keeping their layout space.
                iv_click_gengxin.setVisibility(View.INVISIBLE);
                iv_click_look_big.setVisibility(View.INVISIBLE);
                if (mMain_fragment_2_2 == null) {
                    mMain_fragment_2_2 = Recordedfragment.newInstance("", "");
                    mFragmentTransaction.add(R.id.main_fragment_2_fra, mMain_fragment_2_2, "Main_fragment_2_2");
                }
                selectType = 1;
                isShowAlerts = true;
                mFragmentTransaction.show(mMain_fragment_2_2);
                tvVideoType.setText(title_2);
                break;
            case 2:
                iv_click_gengxin.setVisibility(View.INVISIBLE);
                iv_click_look_big.setVisibility(View.INVISIBLE);
                if (mMain_fragment_2_3 == null) {
                    mMain_fragment_2_3 = Downloadfragment.newInstance("", "");
                    mFragmentTransaction.add(R.id.main_fragment_2_fra, mMain_fragment_2_3, "Main_fragment_2_3");
                } else {
                    // An existing downloads child is asked to initData again each time it is
                    // selected; a newly created one is only added.
                    mMain_fragment_2_3.initData();
                }
                selectType = 2;
                isShowAlerts = true;
                mFragmentTransaction.show(mMain_fragment_2_3);
                tvVideoType.setText(title_3);
                break;
        }
        // commitAllowingStateLoss lets this run from onStart or onHiddenChanged even after state
        // is saved, but the change is not kept across a restore.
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
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_click_function) {
            // The dialog opens on the current selectType. The callback's selectType argument
            // shadows the field and goes to setSelect, and faceType is not used.
            mCommonDialogAlertsSelect = CommonDialogAlertsSelect.create(selectType);
            mCommonDialogAlertsSelect.show(getFragmentManager(), mCommonDialogAlertsSelect.getTag());

            mCommonDialogAlertsSelect.setOnItemSetingClickListener(new CommonDialogAlertsSelect.OnItemSetingClickListener() {
                @Override
                public void onItemSetingClickListener(int selectType, int faceType) {
                    setSelect(selectType);
                    mCommonDialogAlertsSelect.dismiss();
                }
            });
        } else if (id == R.id.iv_click_gengxin) {
            // The reload reaches the alerts child only if it has been created; initGetData is
            // called with 1.
            if (mMain_fragment_2_1 != null) {
                mMain_fragment_2_1.initGetData(1);
            }
        } else if (id == R.id.iv_click_look_big) {
            // The icon flips before the flag. While large view is on, the icon switches to
            // zoominblue, then isLookBig turns false and 0 is saved, so the next doViewUI starts
            // from the same state.
            if (isLookBig) {
                iv_click_look_big.setImageResource(R.drawable.zoominblue);
            } else {
                iv_click_look_big.setImageResource(R.drawable.zoomoutblue);
            }
            isLookBig = !isLookBig;
            ADSharedPreferences.put(getContext(), "videos_big", isLookBig ? 1 : 0);
            // The alerts child is told about the new layout only if it exists; a child created
            // later gets no call from here.
            if (mMain_fragment_2_1 != null) {
                mMain_fragment_2_1.updateLayout(isLookBig);
            }
        }
    }
}
