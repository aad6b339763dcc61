/*
 * Shows the user's cameras in a pull-to-refresh list or a grid, loads them page by page from the
 * server, and sends taps on to live view, playback, settings, reconnect, sharing, or adding a
 * guest user to chosen cameras. Device data is held in two lists: list has every loaded device
 * with duplicates removed, and flist has what doRank keeps for the spinner's current choice, which
 * is what the adapter is given. initData fetches a page and merges it into list, then
 * populateSelection rebuilds the spinner and doRank recomputes flist. A tapped device may first be
 * paired, then its info is read on an IO thread before any screen opens. The view mode, tile size,
 * header pin and spinner choice are kept in shared preferences, so they survive restarts.
 */
package com.jalvadex.common.device_list;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.baseActivity.PermissionBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.mycord.MyCordActivity;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.HomeBeanContext;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.common.together.Together_look;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CammeraSetUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DialogUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.GsonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.view.MainEmptyViewWifiPairing;
import com.jalvadex.common.view.pulltorefresh.PullToRefreshBase;
import com.jalvadex.common.view.pulltorefresh.PullToRefreshListView;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceParamInfo;
import com.jalvadex.ec.device.DeviceUpdateInfo;
import com.jalvadex.ec.device.DeviceUserInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also serves as the click listener for the footer, toolbar, empty-state and selection-bar
 * buttons, and onClick tells them apart by view id.
 */
public class DeviceListFragment extends MyBaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "DeviceListFragment:";
    // Value of Context.RECEIVER_NOT_EXPORTED (API 33).
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    private String mParam1;
    private String mParam2;

    private ImageView iv_shop, iv_cancel, tv_common_title_right, ivClickShare, ivClickLookBig, ivClickPin, ivGridList, iv_click_yes, iv_common_title_back;
    private TextView tv_common_title_middle, main_nick_name;
    private ImageButton ib_camera_share;
    private LinearLayout add_new_cammer1, share_new_camera1, visit_shop1,add_new_cammer, share_new_camera, visit_shop;
    private ListView actualListView;
    private View footview, headerView;
    private PullToRefreshListView main_list_view;
    private GridView main_grid_view;
    private RelativeLayout rl_select_camera;
    private LinearLayout ll_click_share,ll_empty_qrCode,llGridFooter,llGridHeader;
    /**
     * token, fingerprint and aliasId come from the query string of the first argument (see
     * onCreate); analysis needs fingerprint and aliasId when it adds a guest user.
     */
    private String token, fingerprint, aliasId, strDeviceSelection,strDeviceSelection1;

    /**
     * list is the full merged device list and flist is the filtered and ordered subset built from
     * it by doRank; each time list changes, flist must be rebuilt and passed to the adapter.
     */
    private List<HomePOJO.PageBean.DataBean> list,flist;
    private DeviceItem nmDeviceItem;
    private Spinner spSelectDevice;
    private CheckBox cb_select;
    private MainEmptyViewWifiPairing mMainEmptyView;
    private RelativeLayout rlGridView;
    private int language1;
    private DeviceUpdateInfo mDeviceUpdateInfo;
    private boolean nisline;
    /**
     * Start-up values only; initViewSettings overwrites all three from preferences, where pin
     * defaults to 1 and the other two default to 0.
     */
    private boolean isLookBig = false, isGrid = false, isPin = true;
    /**
     * Read by nothing in this class; set from outside so initData can pick the wording of the
     * access-point dialog.
     */
    public int getIsFromDeviceBack() {
        return isFromDeviceBack;
    }

    public void setIsFromDeviceBack(int isFromDeviceBack) {
        this.isFromDeviceBack = isFromDeviceBack;
    }
    /**
     * When 1, the access-point dialog in initData uses the already-connected message; tapping OK
     * in that dialog resets it to 0.
     */
    private int isFromDeviceBack = 0;
    /**
     * The page last asked for; pull-up adds one to it before calling initData, and onNext uses it
     * to decide between replacing list and appending to it.
     */
    private int mCurrentPage = 1;
    private SharedPrefConfig mSpConfig1 = new SharedPrefConfig();

    /**
     * Handles the "update_camera_image" broadcast by copying the image URL, time, response and
     * alarm type onto the device whose serial matches, then redrawing. Only the first match is
     * updated, and an unknown serial changes nothing.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imageUrl = intent.getStringExtra("imageUrl");
            String deviceSn = intent.getStringExtra("deviceSn");
            String createdTime = intent.getStringExtra("createdTime");
            String bfResponse = intent.getStringExtra("bfResponse");
            String alarmType = intent.getStringExtra("alarmType");
            for (HomePOJO.PageBean.DataBean item:list){
                if(item.getDeviceSn().equals(deviceSn)){
                    item.setImageUrl(imageUrl);
                    item.setCreatedTime(createdTime);
                    item.setBfResponse(bfResponse);
                    item.setAlarmType(alarmType);
                    mMain_listview_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Both strings go into the arguments bundle so they outlive re-creation; onCreate and onResume
     * read them back.
     */
    public static DeviceListFragment newInstance(String param1, String param2) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first argument is parsed as a URI, and its token, fingerprint and aliasId query
        // values are kept. A missing value stays null, which later turns off the guest-adding path
        // in analysis.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            if (mParam1 != null) {
                Uri uri = Uri.parse(mParam1);
                token = uri.getQueryParameter("token");
                fingerprint = uri.getQueryParameter("fingerprint");
                aliasId = uri.getQueryParameter("aliasId");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_fragment_1, container, false);
        return view;
    }

    /**
     * Coming back into view reloads page 1, so the list is fresh after another fragment was shown
     * over this one.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData(1);
        }
    }



    /**
     * Binds all views, sets up both scroll listeners, creates the adapter over flist, applies the
     * saved view settings and registers the image-update receiver. The adapter has to exist before
     * initViewSettings, which calls setView and getCount on it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        main_list_view = (PullToRefreshListView) view.findViewById(R.id.main_list_view);
        main_grid_view = (GridView) view.findViewById(R.id.main_grid_view);
        // The footer is inflated with no parent and is added later to the inner ListView of the
        // pull-to-refresh view, so its buttons show only in list mode; grid mode has its own
        // footer, llGridFooter.
        footview = LayoutInflater.from(getActivity()).inflate(R.layout.main_listview_footview, null);
        add_new_cammer = footview.findViewById(R.id.add_new_cammer);
        share_new_camera = footview.findViewById(R.id.share_new_camera);
        visit_shop = footview.findViewById(R.id.visit_shop);

        visit_shop1 = view.findViewById(R.id.visit_shop1);
        iv_shop = view.findViewById(R.id.iv_shop);

        add_new_cammer1 = view.findViewById(R.id.add_new_cammer1);
        share_new_camera1 = view.findViewById(R.id.share_new_camera1);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_header_view, null);

        tv_common_title_right = view.findViewById(R.id.tv_common_title_right);
        ivClickShare = view.findViewById(R.id.iv_click_share);
        ivClickLookBig = view.findViewById(R.id.iv_click_look_big1);
        ivClickPin = view.findViewById(R.id.iv_click_pin);
        ivGridList = view.findViewById(R.id.iv_click_grid_list);
        rl_select_camera = view.findViewById(R.id.rl_select_camera);
        ll_click_share = view.findViewById(R.id.ll_click_share);
        iv_click_yes = view.findViewById(R.id.iv_click_yes);
        ll_empty_qrCode = view.findViewById(R.id.ll_empty_qrCode);

        iv_common_title_back = view.findViewById(R.id.iv_common_title_back);
        tv_common_title_middle = view.findViewById(R.id.tv_common_title_middle);
        main_nick_name = view.findViewById(R.id.main_nick_name3);
        cb_select = view.findViewById(R.id.cb_select);
        cb_select.setChecked(false);
        iv_cancel = view.findViewById(R.id.iv_cancel);
        ib_camera_share = view.findViewById(R.id.ib_camera_share);
        spSelectDevice = (Spinner) view.findViewById(R.id.spinner_select_device1);
        llGridFooter = view.findViewById(R.id.ll_grid_footer);
        rlGridView = view.findViewById(R.id.rl_grid_view);
        llGridHeader = view.findViewById(R.id.ll_grid_header);
        add_new_cammer.setOnClickListener(this);
        share_new_camera.setOnClickListener(this);

        add_new_cammer1.setOnClickListener(this);
        share_new_camera1.setOnClickListener(this);

        visit_shop.setOnClickListener(this);
        visit_shop1.setOnClickListener(this);
        iv_shop.setOnClickListener(this);

        ivClickShare.setOnClickListener(this);
        ivClickLookBig.setOnClickListener(this);
        ivClickPin.setOnClickListener(this);
        ivGridList.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        ib_camera_share.setOnClickListener(this);

        // BOTH allows pull-down, which reloads page 1, and pull-up, which loads the next page (see
        // the refresh listener below).
        main_list_view.setMode(PullToRefreshBase.Mode.BOTH);

        // When grid scrolling stops, the grid footer shows only if the last item is on screen. For
        // example, a first visible position of 10 with 6 children gives 16, and with 16 items the
        // footer appears. The header hides once at least two items are scrolled past, unless it is
        // pinned.
        main_grid_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    int lastVisibleItemIndex = view.getFirstVisiblePosition() + view.getChildCount();
                    if ((lastVisibleItemIndex) >= mMain_listview_adapter.getCount()) {
                        llGridFooter.setVisibility(View.VISIBLE);
                    }else{
                        llGridFooter.setVisibility(View.GONE);
                    }

                    if(view.getFirstVisiblePosition()>=2&&!isPin){
                        llGridHeader.setVisibility(View.GONE);
                    }else{
                        llGridHeader.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The list view applies the same header rule as the grid, but has no footer check, because
        // its footer scrolls inside the list.
        main_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if(view.getFirstVisiblePosition()>=2&&!isPin){
                        llGridHeader.setVisibility(View.GONE);
                    }else{
                        llGridHeader.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Both lists start empty so that the receiver, the spinner listener and the checkbox can
        // iterate them before any data arrives.
        list = new ArrayList<>();
        flist = new ArrayList<>();
        mMain_listview_adapter = new Main_listview_adapter(getContext(), flist);

        initViewSettings();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Choosing a spinner entry saves the choice, rebuilds flist for it and refreshes
                // the adapter. It returns early while list is empty, as happens when
                // populateSelection sets an adapter before any device has loaded.
                spSelectDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (list.isEmpty())
                            return;
                        // Child 0 is the spinner's displayed view; a null child means it has not
                        // been laid out yet, and the selection is ignored.
                        if (parent.getChildAt(0) == null) return;
                        ((TextView) parent.getChildAt(0)).setBackgroundColor(Color.LTGRAY);
                        strDeviceSelection = (String) parent.getItemAtPosition(position);
                        ADSharedPreferences.put(mContext, "devices_selected_device", strDeviceSelection);
                        flist = doRank(list, strDeviceSelection);
                        initViewSettings();
                        mMain_listview_adapter.refresh(flist);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }).start();

        // A non-empty aliasId from the arguments starts the fragment in selection mode, with the
        // bar shown and checkboxes on each item.
        if (!(aliasId == null || aliasId.isEmpty())) {
            rl_select_camera.setVisibility(View.VISIBLE);
            mMain_listview_adapter.setShowCheckBox(true);
        }

        ll_empty_qrCode.setOnClickListener(this);
        iv_click_yes.setOnClickListener(this);

        mMainEmptyView = new MainEmptyViewWifiPairing(getActivity(), "");
        mMainEmptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // One empty view is shared by the grid and the list, so it shows in whichever one is
        // visible while the adapter has no items.
        main_grid_view.setEmptyView(mMainEmptyView);
        main_grid_view.setAdapter(mMain_listview_adapter);

        main_list_view.setEmptyView(mMainEmptyView);
        actualListView = main_list_view.getRefreshableView();
        actualListView.addFooterView(footview);

        main_list_view.setAdapter(mMain_listview_adapter);

        // Select-all marks only type 1 devices, the kind that populateSelection labels as owned,
        // and clears every other one. The share button is then enabled exactly when the box is
        // checked.
        cb_select.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getType()==1){
                    list.get(i).setSelected(isChecked);
                }else{
                    list.get(i).setSelected(false);
                }
            }
            // Reads the spinner's current item. Before the spinner has an adapter there is none,
            // and the whole list is used.
            Object selectedItem = spSelectDevice.getSelectedItem();
            flist = doRank(list, selectedItem == null ? null : selectedItem.toString());
            mMain_listview_adapter.notifyDataSetChanged();
            ib_camera_share.setClickable(isChecked);
            ib_camera_share.setEnabled(isChecked);
        });

        // Pull-down always restarts at page 1. Pull-up moves mCurrentPage forward first, so onNext
        // sees a page greater than 1 and appends instead of replacing.
        main_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                mCurrentPage = mCurrentPage + 1;
                initData(mCurrentPage);
            }
        });

        // The receiver is registered on the activity and unregistered in onDestroy. From API 33
        // the not-exported flag is passed so only this app's broadcasts reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_camera_image");
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mBroadcastReceiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, filter);
        }
    }
    /**
     * Reads the three saved view settings and applies them: which of grid or list is visible, the
     * toggle icons, and the grid column width. A width of 1080 px gives 1080/2-30 = 510 px for big
     * tiles or 1080/3-30 = 330 px for small ones.
     */
    private void initViewSettings(){
        int iGrid = (int) ADSharedPreferences.get(mContext, "devices_grid", 0);
        int iBig = (int) ADSharedPreferences.get(mContext, "devices_big", 0);
        int iPin = (int) ADSharedPreferences.get(mContext, "devices_pin", 1);
        isGrid = (iGrid == 1) ? true : false;
        isLookBig = (iBig == 1) ? true : false;
        isPin = (iPin == 1) ? true : false;
        mMain_listview_adapter.setView(isGrid, isLookBig);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        if (isGrid) {
            ivGridList.setImageResource(R.drawable.list);
            main_grid_view.setVisibility(View.VISIBLE);
            main_list_view.setVisibility(View.GONE);
            rlGridView.setVisibility(View.VISIBLE);

            // The same footer check the grid scroll listener makes, repeated here because
            // switching to grid does not trigger a scroll event.
            int lastVisibleItemIndex = main_grid_view.getFirstVisiblePosition() + main_grid_view.getChildCount();
            if ((lastVisibleItemIndex) >= mMain_listview_adapter.getCount()) {
                llGridFooter.setVisibility(View.VISIBLE);
            }else{
                llGridFooter.setVisibility(View.GONE);
            }

        } else {
            ivGridList.setImageResource(R.drawable.grid);
            main_grid_view.setVisibility(View.GONE);
            main_list_view.setVisibility(View.VISIBLE);
            llGridFooter.setVisibility(View.GONE);
            rlGridView.setVisibility(View.GONE);

        }

        if(isLookBig){
            main_grid_view.setColumnWidth(dm.widthPixels / 2 - 30);
            ivClickLookBig.setImageResource(R.drawable.zoomoutblue);
        }else{
            main_grid_view.setColumnWidth(dm.widthPixels / 3 - 30);
            ivClickLookBig.setImageResource(R.drawable.zoominblue);
        }

        if(isPin){
            ivClickPin.setImageResource(R.drawable.pin);
        }else{
            ivClickPin.setImageResource(R.drawable.unpin);
        }
    }
    //Fills the spinner with "all", then "owned" and "guest" where present, then the sorted device names.
    private void populateSelection() {
        // A first pass records whether owned (type 1) and other devices both exist, and stops as
        // soon as both have been seen.
        boolean boOwned = false, boGuest = false;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == 1) {
                boOwned = true;
            } else {
                boGuest = true;
            }
            if (boOwned && boGuest)
                break;
        }

        List<String> mlist = new ArrayList<>();
        int insertPos = 0;

        for (int i = 0; i < list.size(); i++) {
            mlist.add(list.get(i).getNickname());
        }
        // Nicknames are sorted without regard to case, and the labels are inserted in front
        // afterwards, so the labels always stay on top. For example, nicknames b, A, c with both
        // kinds present become all, owned, guest, A, b, c.
        Collections.sort(mlist, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        int allPos=0;
        mlist.add(allPos++, getActivity().getResources().getString(R.string.key_device_name_all));
        insertPos=allPos;
        if (boOwned) {
            mlist.add(insertPos++, getActivity().getResources().getString(R.string.key_device_name_owned));
        }

        if (boGuest) {
            mlist.add(insertPos, getActivity().getResources().getString(R.string.key_device_name_guest));
        }

        ArrayAdapter aa = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, mlist);
        spSelectDevice.setAdapter(aa);

        // The saved choice is looked up by its text. If it no longer appears, for example because
        // the device was renamed or removed, index 0 ("all") is selected.
        strDeviceSelection = (String) ADSharedPreferences.get(mContext, "devices_selected_device", getActivity().getResources().getString(R.string.key_device_name_all));
        insertPos = mlist.indexOf(strDeviceSelection);
        if (insertPos == -1)
            insertPos = 0;
        spSelectDevice.setSelection(insertPos);
    }

    /**
     * Returns the devices matching strFilter, which is a spinner entry. A null or empty filter
     * returns the given list itself, not a copy.
     */
    private List<HomePOJO.PageBean.DataBean> doRank(List<HomePOJO.PageBean.DataBean> mlist, String strFilter) {
        // Filter by device.
        if (( ( strFilter != null) && (!strFilter.isEmpty()) ) ) {
            List<HomePOJO.PageBean.DataBean> mDeviceItem = new ArrayList<>();
            List<HomePOJO.PageBean.DataBean> mZDeviceItemLine = new ArrayList<>();
            List<HomePOJO.PageBean.DataBean> mCDeviceItemLine = new ArrayList<>();
            List<HomePOJO.PageBean.DataBean> mZDeviceItemOff = new ArrayList<>();
            List<HomePOJO.PageBean.DataBean> mCDeviceItemOff = new ArrayList<>();

            // A device whose nickname equals the filter is returned on its own, at its first
            // match. This check runs for each item before the label comparisons below, so a
            // nickname match takes precedence over them.
            for (int i = 0; i < mlist.size(); i++) {
                if (mlist.get(i).getNickname().equals(strFilter)) {
                    mDeviceItem.add(mlist.get(i));
                    return mDeviceItem;
                }
                // Devices are sorted into four groups: status 1 or other, crossed with type 1 or
                // other. The owned and guest results list the status 1 devices first, and
                // otherwise keep the input order.
                if( mlist.get(i).getStatus()==1 ){
                    if(mlist.get(i).getType()==1){
                        mZDeviceItemLine.add(mlist.get(i));
                    }else{
                        mCDeviceItemLine.add(mlist.get(i));
                    }
                }else{
                    if(mlist.get(i).getType()==1){
                        mZDeviceItemOff.add(mlist.get(i));
                    }else{
                        mCDeviceItemOff.add(mlist.get(i));
                    }
                }
            }
            // For the owned label with A(type 1, status 0), B(type 2, status 1) and C(type 1,
            // status 1), the result is C then A. A filter that matches no nickname and no label
            // gives an empty list.
            if (strFilter.equals(getActivity().getResources().getString(R.string.key_device_name_all))){
                return mlist;
            }else if(strFilter.equals(getActivity().getResources().getString(R.string.key_device_name_owned))){
                mDeviceItem.addAll(mZDeviceItemLine);
                mDeviceItem.addAll(mZDeviceItemOff);
                return mDeviceItem;
            }else if(strFilter.equals(getActivity().getResources().getString(R.string.key_device_name_guest))){
                mDeviceItem.addAll(mCDeviceItemLine);
                mDeviceItem.addAll(mCDeviceItemOff);
                return mDeviceItem;
            }
            return mDeviceItem;
        }
        return mlist;
    }

    /**
     * Returns 0; this fragment inflates its own layout in onCreateView.
     */
    @Override
    protected int gtLayoutId() {
        return 0;
    }

    @Override
    public void onResume() {
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        HomePOJO mHomeBean = RunningContext.getUserHome(mContext);
        if (mHomeBean != null) {
            if(mHomeBean.getPage().getData().size()!=0){
                list.addAll(mHomeBean.getPage().getData());
                list = CommonUtil.removeDuplicate(list);
                populateSelection();
                // populateSelection always puts at least the "all" entry into the spinner and
                // selects something, so getSelectedItem is not null here.
                flist = doRank(list, spSelectDevice.getSelectedItem().toString());
                initViewSettings();
                if(mMain_listview_adapter!=null){
                    mMain_listview_adapter.refresh(flist);
                }else{
                    showDialog("");
                }
                String mainNickname;
                // The header text is the "no device" string for zero or fewer online devices;
                // otherwise it is the count, a space and the active label, for example "3 "
                // followed by that label.
                if (mHomeBean.getTotalOnline() <= 0) {
                    mainNickname = getActivity().getString(R.string.key_device_nodevice);
                } else if (mHomeBean.getTotalOnline() == 1) {
                    mainNickname = mHomeBean.getTotalOnline() + " " + getActivity().getString(R.string.key_device_active);
                } else {
                    mainNickname = mHomeBean.getTotalOnline() + " " + getActivity().getString(R.string.key_device_active);
                }
                main_nick_name.setText(mainNickname);
                doListendJump();
            }
        } else {
            showDialog("");
        }

        initData(1);
        super.onResume();
    }

    /**
     * Taken from the last page response and passed on to the live view and settings screens.
     */
    private int faceCount;

    /**
     * Number of devices in list after the last merge.
     */
    private int eyecloudSise = 0;

    /**
     * When Wi-Fi and location permissions are granted, location is on and the phone is joined to a
     * camera's own access point, this shows a dialog that opens Wi-Fi settings and returns without
     * loading. Otherwise it closes any such dialog and requests the given page, 40 devices per
     * page.
     */
    public void initData(int page) {
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION) &&
                CommonUtil.isLocationEnabled(mContext)
        ) {
            if (CommonUtil.isCameraWIfiSSID(CammeraSetUtil.getConnectWifiSsid(getActivity(), mContext))) {
                // isShow keeps the dialog from stacking while one is already open; the
                // double-click guard drops rapid repeat calls.
                if (NoDoubleClickUtils.isDoubleClick() || isShow)
                    return;
                String contTr = mContext.getResources().getString(R.string.toast_yellow_ap_to_WiFi);
                if(isFromDeviceBack==1){
                    contTr = mContext.getResources().getString(R.string.toast_yellow_ap_connected);
                }
                mCommonDialogConfirm = CommonDialogConfirm.create(contTr,
                        mContext.getResources().getString(R.string.alert_common_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCommonDialogConfirm.dismiss();
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivityForResult(intent, 0);
                                isShow = false;
                                isFromDeviceBack = 0;
                            }
                        }, 1);
                mCommonDialogConfirm.show(getFragmentManager(), mCommonDialogConfirm.getTag());
                isShow = true;
                return;
            } else {
                if (mCommonDialogConfirm != null)
                    mCommonDialogConfirm.dismiss();
            }
        }

        // The page is recorded before the request, so onNext can decide between replacing and
        // appending once the response arrives.
        mCurrentPage = page;
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .getDeviceAll(page, "40")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomePOJO>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable msg) {
                        dismissDialog();
                        main_list_view.onRefreshComplete();
                        if (!CommonUtil.isNetworkConnected(mContext)) {
                            PermissionBaseActivity.instanced.showToast(mContext.getString(R.string.toast_common_networkerror));
                        }
                    }

                    @Override
                    public void onNext(HomePOJO apiModel) {
                        dismissDialog();
                        faceCount = apiModel.getFaceCount();
                        main_list_view.onRefreshComplete();
                        // Page 1 replaces list with the response's own list object. A later page
                        // is appended, and an empty later page leaves list unchanged.
                        if (mCurrentPage == 1) {
                            main_list_view.setMode(PullToRefreshBase.Mode.BOTH);
                            list.clear();
                            flist.clear();
                            list = apiModel.getPage().getData();
                        } else if(mCurrentPage>1){
                            if(apiModel.getPage().getData().size()==0){

                            }else{
                                if(apiModel.getPage().getData().size()>0){
                                    list.addAll(apiModel.getPage().getData());
                                }
                            }
                        }
                        // After the merge, the result is published to HomeBeanContext, and the raw
                        // response is saved as JSON under "home".
                        list = CommonUtil.removeDuplicate(list);
                        HomeBeanContext.mHomeBean = list;
                        ADSharedPreferences.put(mContext, "home", GsonUtil.convertObjToJson(apiModel));
                        eyecloudSise = list.size();
                        // Checked after the shared state is updated and before any view work,
                        // because getActivity is needed for string lookups and may be null once
                        // the fragment is detached.
                        if (getActivity() == null) {
                            return;
                        }
                        // With select-all checked, newly loaded devices come in selected too,
                        // including ones that are not type 1.
                        if (cb_select.isChecked()) {
                            for (HomePOJO.PageBean.DataBean item:list){
                                item.setSelected(true);
                            }
                        }
                        populateSelection();
                        flist = doRank(list, spSelectDevice.getSelectedItem().toString());
                        mMain_listview_adapter.refresh(flist);
                        doListendJump();
                        int countNum = apiModel.getTotalOnline();
                        String mainNickname;
                        if (countNum <= 0) {
                            mainNickname = getActivity().getString(R.string.key_device_nodevice);
                        } else if (countNum == 1) {
                            mainNickname = countNum + " " + getActivity().getString(R.string.key_device_active);
                        } else {
                            mainNickname = countNum + " " + getActivity().getString(R.string.key_device_active);
                        }
                        main_nick_name.setText(mainNickname);
                    }
                });
    }

    //Listening to iTem clicks separately.

    private void doListendJump() {

        // The codes 1, 2 and 3 stand for live view, settings and playback; doJumpToActivity turns
        // them into the JUMP_* targets.
        mMain_listview_adapter.setOnItemlineClickListener(new Main_listview_adapter.OnItemlineClickListener() {
            @Override
            public void onItemlineClickListener(boolean isline, DeviceItem mDeviceItem) {
                doCheckJump(1, isline, mDeviceItem);
            }
        });
        mMain_listview_adapter.setOnItemSetingClickListener(new Main_listview_adapter.OnItemSetingClickListener() {
            @Override
            public void onItemSetingClickListener(boolean isline, DeviceItem mDeviceItem) {
                doCheckJump(2, isline, mDeviceItem);
            }
        });
        mMain_listview_adapter.setOnItemPlaybackClickListener(new Main_listview_adapter.OnItemPlaybackClickListener() {
            @Override
            public void onItemPlaybackClickListener(boolean isline, DeviceItem mDeviceItem) {
                doCheckJump(3, isline, mDeviceItem);
            }
        });

        mMain_listview_adapter.setOnItemScanClickListener(new Main_listview_adapter.OnItemScanClickListener() {
            @Override
            public void onItemScanClickListener(boolean isline, DeviceItem mDeviceItem) {
                doJumpReConnect(mDeviceItem);
            }
        });

        mMain_listview_adapter.setOnItemScanqrClickListener(new Main_listview_adapter.OnItemScanqrClickListener() {
            @Override
            public void onItemScanqrClickListener(boolean isline, DeviceItem mDeviceItem) {
                startActivity(new Intent(mContext, Together_look.class).putExtra("DeviceItem", mDeviceItem));
            }
        });

        // Shares the last notification image saved for this device under "last_notification" plus
        // its serial. createdTime there is parsed as epoch milliseconds and formatted with the
        // pattern below. Missing or bad JSON leaves the URL empty, and doShare then does nothing.
        mMain_listview_adapter.setOnItemShareClickListener(new Main_listview_adapter.OnItemShareClickListener() {
            @Override
            public void onItemShareClickListener(boolean isline, DeviceItem mDeviceItem) {
                String imageUrl = "";
                String createdTime = "";
                String last_notification = (String) ADSharedPreferences.get(mContext, "last_notification" + mDeviceItem.deviceSn,"");
                try {
                    JSONObject json = new JSONObject(last_notification);
                    imageUrl = json.getString("imageUrl");
                    createdTime = json.getString("createdTime");
                    Long urlTime = Long.valueOf(createdTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
                        createdTime =  sdf.format(Long.valueOf(urlTime));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                doShare(imageUrl,mDeviceItem.nickname,createdTime);
            }
        });

        // After a deselect, the share button stays enabled while any device in list is still
        // selected.
        mMain_listview_adapter.setOnItemSelectClickListener((isSelected, position) -> {
            boolean isSelected1 = isSelected;
            // position is used as an index into flist, the list the adapter shows.
            flist.get(position).setSelected(isSelected);
            if (!isSelected) {
                for (HomePOJO.PageBean.DataBean item : list) {
                    if (item.getSelected()) {
                        isSelected1 = true;
                        break;
                    }
                }
                ib_camera_share.setEnabled(isSelected1);
                ib_camera_share.setClickable(isSelected1);
            } else {
                ib_camera_share.setEnabled(isSelected1);
                ib_camera_share.setClickable(isSelected);
            }
        });
    }

    private static final long MIN_DELAY_MS = 0;
    private long mLastScrollTime;

    private Main_listview_adapter mMain_listview_adapter;

    /**
     * One pairing attempt on an IO thread: opening a session, then pairing with the logged-in
     * user's alias. cni counts the attempts, so failures retry every 3 s up to six tries in total
     * (cni 1 to 6) before the dialog is dismissed.
     */
    private void addFactionCheck(int type, boolean isline, DeviceItem mDeviceItem) {
        cni++;
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        // A non-zero pair status counts as a failure, and so does a session that
                        // does not open.
                        if (status == 0) {
                            DeviceUserInfo deviceUserInfo = new DeviceUserInfo();
                            int pairStatus = ECDeviceApiHelpUitls.pair(mDeviceItem.deviceSn, RunningContext.getLoginTelInfo().mUserInfo.aliasId, deviceUserInfo);
                            if (pairStatus != 0) {
                                LogUtil.d("Equipment", "pair failed " + pairStatus);
                                errorMessage = "pair failed,status = " + pairStatus;
                                return false;
                            }
                        } else {
                            errorMessage = "open session failed,status = " + status;
                            return false;
                        }
                        return true;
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
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Success hands over to addDeviceNew, which registers the device with the
                        // server before any screen opens.
                        if (aBoolean) {
                            addDeviceNew(type, isline, mDeviceItem);
                        } else {
                            if(cni<6){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addFactionCheck(type,  isline, mDeviceItem);
                                    }
                                }, 3*1000);
                            }else{
                                dismissDialog();
                            }
                        }
                    }
                });
    }

    /**
     * Reports the newly paired device's serial to the server. An error code of 0 continues to the
     * chosen screen; anything else, or a failed call, only dismisses the dialog.
     */
    private void addDeviceNew(int type, boolean isline, DeviceItem mDeviceItem) {
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class).
                addupdateDevice(mDeviceItem.deviceSn).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {

                    @Override
                    public void _onNext(ApiModel apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            doJumpToActivity(type, isline, mDeviceItem);
                        } else {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }

                });
    }

    /**
     * A pairStatus of -1 sends the device through pairing first and resets the retry counter. Any
     * other value goes straight to the jump.
     */
    private void doCheckJump(int type, boolean isline, DeviceItem mDeviceItem) {
        if (mDeviceItem.pairStatus == -1) {
            cni=0;
            showDialog("");
            addFactionCheck(type, isline, mDeviceItem);
        } else {
            doJumpToActivity(type, isline, mDeviceItem);
        }
    }

    private void doJumpToActivity(int type, boolean isline, DeviceItem mDeviceItem) {
        switch (type) {
            case 1:
                getSoftVersion(mDeviceItem, JUMP_VIDEO_PLAY, isline);
                break;
            case 2:
                getSoftVersion(mDeviceItem, JUMP_BACK_SET, isline);
                break;
            case 3:
                getSoftVersion(mDeviceItem, JUMP_BACK_PLAY, isline);
                break;
        }
    }

    /**
     * Does nothing when the model is empty. One specific model string opens the reconnect screen
     * with jumpType 1, and every other model opens the add-device screen with jumpType 0.
     */
    private void doJumpReConnect(DeviceItem mDeviceItem){
        if(!TextUtils.isEmpty(mDeviceItem.deviceModel)) {
            int jumpType ;
            if (mDeviceItem.deviceModel.equals("EYECLOUD-CAM")) {
                jumpType =1;
                ARouter.getInstance().build("/apPar/ReConnectActivity").withInt("jumpType",jumpType).navigation();
            } else {
                jumpType =0;
                ARouter.getInstance().build("/apPar/AddDeviceNewParActivity").withInt("jumpType",jumpType).navigation();
            }
        }
    }

    /**
     * The device API from the application object. Every call here opens a session before its work
     * and closes it after.
     */
    ECDeviceApi mECDeviceApi = PTCApplication.deviceApi;
    /**
     * Written on the IO thread in getSoftVersion, then read on the main thread in doJump once
     * onNext has been delivered.
     */
    private DeviceInfo deviceInfo;
    private DeviceParamInfo paramInfo;
    private int JUMP_VIDEO_PLAY = 1001, JUMP_BACK_PLAY = 1002, JUMP_BACK_SET = 1003;


    /**
     * Reads the device's info over a fresh session before opening any screen. On success it stores
     * the info in DeviceStaustContext and jumps. On failure, the settings target still opens the
     * offline settings screen; other targets show an abnormal or offline toast, chosen by isline.
     */
    public void getSoftVersion(DeviceItem mDeviceItem, int onClickItem, boolean isline) {
        if (!CommonUtil.isNetworkConnected(mContext)) {
            showToast(mContext.getResources().getString(R.string.toast_device_error_connection_checkwifi));
        } else {
            showDialog("");
            Observable.just("")
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            int status = ECDeviceApiHelpUitls.openSession();
                            if (status == 0) {
                                deviceInfo = new DeviceInfo();
                                int deviceInfoStatus = ECDeviceApiHelpUitls.getDeviceInfoExt(mDeviceItem, deviceInfo);
                                // The session is closed before the status is checked, so it is
                                // closed on both outcomes once it has opened.
                                deviceBattery = (deviceInfo.deviceBattery);
                                mECDeviceApi.closeSession();
                                if (deviceInfoStatus == 0) {
                                    return true;
                                } else {
                                    errorMessage = "get device info failed,status = " + deviceInfoStatus;
                                    return false;
                                }
                            } else {
                                errorMessage = "open session failed,status = " + status;
                                return false;
                            }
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
                            dismissDialog();
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            dismissDialog();
                            if (aBoolean) {
                                DeviceStaustContext.mDeviceInfo = deviceInfo;
                                doJump(onClickItem, mDeviceItem, isline);
                            } else {
                                String mCont;
                                if (isline) {
                                    mCont = mContext.getResources().getString(R.string.toast_device_common_abnormal);
                                } else {
                                    mCont = mContext.getResources().getString(R.string.toast_device_common_offline);
                                }
                                if (onClickItem == JUMP_BACK_SET) {
                                    ARouter.getInstance().build("/deviceSetting/DeviceSettingsOffLineActivity").withInt("faceCount", faceCount).withSerializable("DeviceItem", mDeviceItem).withBoolean("isline", isline).navigation();
                                } else {
                                    showToast(mCont);
                                }
                                LogUtil.d("errorMessage", errorMessage);
                            }
                        }
                    });
        }
    }

    /**
     * A version whose first four characters are "0000" always opens settings, whatever was tapped.
     * softVersion needs at least four characters for this check.
     */
    private void doJump(int onClickItem, DeviceItem mDeviceItem, boolean isline) {
        if (deviceInfo.softVersion.substring(0, 4).equals("0000")) {
            DeviceStaustContext.mDeviceInfo = null;
            ARouter.getInstance().build("/deviceSetting/DeviceSettingsActivity").withInt("faceCount", faceCount)
                    .withSerializable("DeviceItem", mDeviceItem).withBoolean("isline", isline).navigation();
        } else {
            switch (onClickItem) {
                // Live view is refused below 15% battery with a dialog. Otherwise the local ports
                // are cleared and the stream path is built from the device serial.
                case 1001:
                    if (deviceInfo != null && deviceInfo.deviceBattery < 15) {
                        DialogUtil.showCanDissmDialog(mContext.getResources().getString(R.string.toast_common_battery_15_stop), mContext.getResources().getString(R.string.key_cache_clear_yes), getFragmentManager());
                        return;
                    }
                    Content.clearLocalPorts();
                    ARouter.getInstance().build("/livestream/VideoPlayActivity")
                            .withString("video_path", Content.getPlayHost(mDeviceItem.deviceSn))
                            .withBoolean("cache_save_enable", false)
                            .withBoolean("cache_play_cached_enable", false)
                            .withString("audiomute", "false")
                            .withInt("faceCount", faceCount)
                            .withSerializable("DeviceItem", mDeviceItem)
                            .withBoolean("isline", isline).navigation();
                    break;
                case 1002:
                    ARouter.getInstance().build("/playback/NewPlaybackActivity").withSerializable("DeviceItem", mDeviceItem).withBoolean("isline", isline).navigation();
                    break;
                case 1003:
                    DeviceStaustContext.mDeviceInfo = null;
                    ARouter.getInstance().build("/deviceSetting/DeviceSettingsActivity").withInt("faceCount", faceCount).withSerializable("DeviceItem", mDeviceItem).withBoolean("isline", isline).navigation();
                    break;
            }
        }
    }

    /**
     * IDs are grouped, so the footer, empty-state and toolbar versions of the same action share
     * one branch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_new_cammer1 || id == R.id.add_new_cammer || id == R.id.iv_click_yes) {
            doJumpAdd();
        } else if (id == R.id.share_new_camera1 || id == R.id.share_new_camera || id == R.id.iv_click_share) {
            getActivity().startActivity(new Intent(getActivity(),MyCordActivity.class));
        } else if (id == R.id.visit_shop1 || id == R.id.visit_shop || id == R.id.iv_shop) {
            jumpBrowser("http://www.amazon.com/portablecamera");
        } else if (id == R.id.iv_cancel) {
            rl_select_camera.setVisibility(View.GONE);
            mMain_listview_adapter.setShowCheckBox(false);
        } else if (id == R.id.ib_camera_share) {
            // Each selected device is handled by its own analysis call, and each one shows the
            // progress dialog. Selection mode closes right away, without waiting for the results.
            for(HomePOJO.PageBean.DataBean item:list){
                if(item.getSelected()){
                    analysis(item.getDeviceSn());
                }
            }
            rl_select_camera.setVisibility(View.GONE);
            mMain_listview_adapter.setShowCheckBox(false);
        } else if (id == R.id.iv_click_look_big1) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The icon and width are set from the old value before it flips, so big tiles use
            // width/2-30 and small tiles width/3-30.
            if (isLookBig) {
                ivClickLookBig.setImageResource(R.drawable.zoominblue);
                main_grid_view.setColumnWidth(dm.widthPixels / 3 - 30);
            } else {
                ivClickLookBig.setImageResource(R.drawable.zoomoutblue);
                main_grid_view.setColumnWidth(dm.widthPixels / 2 - 30);
            }
            isLookBig = !isLookBig;
            ADSharedPreferences.put(mContext, "devices_big", isLookBig ? 1 : 0);
            mMain_listview_adapter.setBigView(isLookBig);
        } else if (id == R.id.iv_click_pin) {
            if (isPin) {
                ivClickPin.setImageResource(R.drawable.unpin);
            } else {
                ivClickPin.setImageResource(R.drawable.pin);
            }
            isPin = !isPin;
            ADSharedPreferences.put(mContext, "devices_pin", isPin ? 1 : 0);
        } else if (id == R.id.iv_click_grid_list) {
            if (isGrid) {
                main_list_view.setVisibility(View.VISIBLE);
                main_grid_view.setVisibility(View.GONE);
                ivGridList.setImageResource(R.drawable.grid);
                llGridFooter.setVisibility(View.GONE);
                rlGridView.setVisibility(View.GONE);
            } else {
                main_list_view.setVisibility(View.GONE);
                main_grid_view.setVisibility(View.VISIBLE);
                ivGridList.setImageResource(R.drawable.list);

                rlGridView.setVisibility(View.VISIBLE);
                // As in initViewSettings, the footer is checked on switch because no scroll event
                // follows it.
                int lastVisibleItemIndex = main_grid_view.getFirstVisiblePosition() + main_grid_view.getChildCount();
                if ((lastVisibleItemIndex) >= mMain_listview_adapter.getCount()) {
                    llGridFooter.setVisibility(View.VISIBLE);
                }else{
                    llGridFooter.setVisibility(View.GONE);
                }

            }
            isGrid = !isGrid;
            ADSharedPreferences.put(mContext, "devices_grid", isGrid ? 1 : 0);
            mMain_listview_adapter.setGridView(isGrid);
        }
    }

    private void doJumpAdd() {
        ARouter.getInstance().build("/apPar/SelectParActivity").navigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void initViewAndData() {

    }

    /**
     * mMainEmptyView is created in onViewCreated, so this must not be called before that.
     */
    public void setEmptName(String name){
        mMainEmptyView.setUserName(name);
    }

    /**
     * On an IO thread: devices that isThirdNewDevice accepts go straight to addFamily. Others need
     * both aliasId and fingerprint. The device's users are fetched, and addFamily runs if one of
     * them already has this fingerprint; otherwise the user is added first.
     */
    private void analysis(String deviceSn) {
        showDialog("");
        Observable.just(deviceSn)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String deviceSn) {
                        // The version is read from this camera, not from the one opened last.
                        DeviceInfo sharedInfo = new DeviceInfo();
                        ECDeviceApiHelpUitls.openSession();
                        ECDeviceApiHelpUitls.getDeviceInfo(deviceSn, sharedInfo);
                        mECDeviceApi.closeSession();
                        // addFamily is called from this worker thread, but its callback is
                        // delivered on the main thread, and that callback dismisses the dialog. A
                        // true result therefore leaves the dialog for addFamily to close.
                        if (CommonUtil.isThirdNewDevice(sharedInfo)) {
                            addFamily(deviceSn);
                            return true;
                        }
                        if (aliasId == null) return false;
                        if (fingerprint == null) return false;

                        List<DeviceUserInfo> uflist = new ArrayList<DeviceUserInfo>();
                        ECDeviceApiHelpUitls.openSession();
                        int status = mECDeviceApi.getAllUsers(deviceSn, 10000, 0, uflist);
                        mECDeviceApi.closeSession();

                        if (status != 0) {
                            return false;
                        } else {
                            // This local flist hides the field of the same name and holds only
                            // fingerprint strings.
                            List<String> flist = new ArrayList<>();
                            for (DeviceUserInfo mDeviceUserInfo : uflist) {
                                flist.add(mDeviceUserInfo.fingerprintHex);
                            }
                            if (flist.contains(fingerprint)) {
                                addFamily(deviceSn);
                            } else {
                                // Adding a user opens the session with the logged-in user's alias
                                // and device password, not with the plain openSession helper used
                                // above.
                                mECDeviceApi.openSession(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);
                                DeviceUserInfo mDeviceUserInfo_new = new DeviceUserInfo();
                                mDeviceUserInfo_new.fingerprintHex = fingerprint;
                                mDeviceUserInfo_new.name = aliasId;
                                mDeviceUserInfo_new.permissions = 13;
                                int st = mECDeviceApi.addUser(deviceSn, mDeviceUserInfo_new);
                                mECDeviceApi.closeSession();
                                // Statuses 0 and 5 both count as success and lead on to addFamily;
                                // any other value is reported as a failure.
                                if (st != 0 && st != 5) {
                                    return false;
                                } else {
                                    addFamily(deviceSn);
                                }
                            }
                            return true;
                        }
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

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only a false result is handled here; a true result leaves addFamily to
                        // dismiss the dialog and show the outcome.
                        if (!aBoolean) {
                            dismissDialog();
                            showToast(getString(R.string.toast_device_family_fail));
                        }
                    }
                });
    }

    /**
     * On success this shows a toast. Every path dismisses the progress dialog.
     */
    public void addFamily(String deviceSn) {
        // Posts aliasId with the device serial; an error code of 0 counts as success.
        RetrofitUtils.getInstance().create(MainPageApi.class).
                addFamily_Together(aliasId, deviceSn).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {

                    @Override
                    public void _onNext(ApiModel t) {
                        if (t.getErr_code() == 0) {
                            dismissDialog();
                            showToast(getString(R.string.toast_addcamera_success));
                        } else {
                            dismissDialog();
                            showToast(getString(R.string.toast_device_family_fail));
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        showToast(getString(R.string.toast_device_family_fail));

                    }

                });

    }

    /**
     * The image is loaded as a bitmap and written to the media store, and that content URI is
     * shared. A null or empty URL, or a failed write, shares nothing.
     */
    private void doShare(String imageUrl, String deviceName, String createTime) {
        // Glide loads the image asynchronously, and the share sheet opens only once the bitmap is
        // ready.
        if(imageUrl!=null&&!imageUrl.isEmpty()){
            Glide.with(mContext).
                    asBitmap().
                    load(new MyGlideUrl(imageUrl)).
                    into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Portable-Cam " + deviceName +" picture notification "+createTime);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey see this image from my Portable-Cam camera app. https://play.google.com/store/apps/details?id=com.jalvadex.EyeCloud");
                            // The file name includes the current time in milliseconds, so each
                            // share is saved under its own name; a null path means the insert
                            // failed.
                            String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), resource, "IMG_" + System.currentTimeMillis(), "From Camera");
                            if (path == null) {
                                return;
                            }
                            Uri bmpUri = Uri.parse(path);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri); // bmpUri is where your iamge is stored
                            sendIntent.setType("image/*");
                            Intent shareIntent = Intent.createChooser(sendIntent, "Share image via ...");
                            startActivity(shareIntent);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }
    /**
     * The last pairing or device-info failure text, written on the IO thread and logged when
     * getSoftVersion fails.
     */
    private String errorMessage = "";
    /**
     * Copied from the device info on each read; the battery check in doJump reads deviceInfo
     * directly.
     */
    private byte deviceBattery = 0;

    /**
     * Opens the URL with an implicit VIEW intent, so whichever app handles it on the device is
     * used.
     */
    public void jumpBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    /**
     * Attempt counter for addFactionCheck; doCheckJump resets it to 0 before each new pairing run.
     */
    int cni = 0;
    CommonDialogConfirm mCommonDialogConfirm = null;
    /**
     * True while the access-point dialog is open; it makes initData return early until the user
     * taps OK.
     */
    private boolean isShow = false;

    Handler mHandler = new Handler();
    Runnable r = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 602000);
        }
    };
}
