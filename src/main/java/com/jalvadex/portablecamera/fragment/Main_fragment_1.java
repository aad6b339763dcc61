/*
 * Shows the user's devices in a pull-to-refresh list with pages loaded from MainPageApi, a header
 * showing how many devices are online, and a footer button for adding a camera. Each load first
 * checks whether the phone is joined to a camera's own WiFi. If it is, a dialog sends the user to
 * WiFi settings instead of fetching. Each result page replaces or extends the shared list, is
 * published to HomeBeanContext and cached as JSON under "home". Row taps go through doCheckJump:
 * devices that are not yet paired are paired with retries and registered with the server first,
 * and live view reads device info on an IO thread before it opens the player.
 */
package com.jalvadex.portablecamera.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.baseActivity.PermissionBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.HomeBeanContext;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CammeraSetUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DialogUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.GsonUtil;
import com.jalvadex.common.utils.LogUtil;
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
import com.jalvadex.portablecamera.R;
import com.jalvadex.portablecamera.fragment.adapter.Main_listview_adapter;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 类描述：设备列表
 */
public class Main_fragment_1 extends MyBaseFragment
    implements View.OnClickListener {

  // TODO: Rename parameter arguments, choose names that match
  // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  /**
   * Backing list for the adapter; the first page replaces this reference outright and later pages
   * append to it.
   */
  private List<HomePOJO.PageBean.DataBean> list;
  private boolean nisline;
  private ListView actualListView;
  private Main_listview_adapter mMain_listview_adapter;
  private PullToRefreshListView main_list_view;
  private View footview;
  /**
   * Page most recently requested; onNext reads it to choose between replacing the list and
   * appending to it.
   */
  private int mCurrentPage = 1;
  private SharedPrefConfig mSpConfig1 = new SharedPrefConfig();
  private LinearLayout ll_common_title_back, ll_empty_qrCode;
  private ImageView tv_common_title_right, iv_common_title_back, ivClickShare;
  private int eyecloudSise = 0;
  private MainEmptyViewWifiPairing mMainEmptyView;
  CommonDialogConfirm mCommonDialogConfirm = null;
  /**
   * True while the join-WiFi dialog is up, so repeated loads do not stack a second dialog.
   */
  private boolean isShow = false;
  /**
   * Counts pairing attempts for one tap; doCheckJump resets it to 0 and addFactionCheck raises it
   * on each try.
   */
  int cni = 0;
  /**
   * Written on the IO thread when a device call fails and only logged on the main thread.
   */
  private String errorMessage = "";
  ECDeviceApi mECDeviceApi = PTCApplication.deviceApi;
  private int JUMP_VIDEO_PLAY = 1001;
  private int JUMP_BACK_PLAY = 1002;
  private byte deviceBattery = 0;
  private DeviceUpdateInfo mDeviceUpdateInfo;
  private DeviceParamInfo paramInfo;
  private View headerView;
  private TextView main_nick_name, tv_common_title_middle;
  private int faceCount;
  /**
   * Filled by getSoftVersion on the IO thread and read by doJump and the battery check afterwards.
   */
  private DeviceInfo deviceInfo;
  private DeviceItem nmDeviceItem;
  /**
   * When this is 1, the WiFi dialog uses the already-connected message; pressing OK sets it back
   * to 0.
   */
  private int isFromDeviceBack=0;
  private int language1;

  public int getIsFromDeviceBack() {
    return isFromDeviceBack;
  }

  public void setIsFromDeviceBack(int isFromDeviceBack) {
    this.isFromDeviceBack = isFromDeviceBack;
  }

  // TODO: Rename and change types of parameters
  private String mParam1;
  private String mParam2;
  Handler mHandler = new Handler();
  /**
   * Reposts itself every 602000 ms once it runs.
   */
  Runnable r = new Runnable() {
    @Override public void run() {
      mHandler.postDelayed(this, 602000);
    }
  };

  public Main_fragment_1() {
    // Required empty public constructor
  }

  /**
   * The two strings travel in the arguments Bundle and are read back in onCreate, so they survive
   * the fragment being recreated.
   */
  public static Main_fragment_1 newInstance(String param1, String param2) {
    Main_fragment_1 fragment = new Main_fragment_1();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_main_fragment_1, container, false);
  }

  /**
   * Showing the fragment again reloads page 1 so the list reflects changes made on other screens.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      //刷新设备列表
      initData(1);
    }
  }

  /**
   * Builds the list chrome. The header, footer and empty view are attached to the inner ListView,
   * and the adapter starts on an empty list until initData or onResume fills it.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    main_list_view = (PullToRefreshListView) view.findViewById(R.id.main_list_view);
    footview = LayoutInflater.from(getActivity()).inflate(R.layout.main_listview_footview, null);
    LinearLayout add_new_cammer = (LinearLayout) footview.findViewById(R.id.add_new_cammer);
    headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_header_view, null);
    tv_common_title_right = (ImageView) headerView.findViewById(R.id.tv_common_title_right);
    ll_common_title_back = (LinearLayout) headerView.findViewById(R.id.ll_common_title_back);
    ll_empty_qrCode = (LinearLayout) headerView.findViewById(R.id.ll_empty_qrCode);
    ivClickShare = (ImageView) headerView.findViewById(R.id.iv_click_share);

    iv_common_title_back = (ImageView) headerView.findViewById(R.id.iv_common_title_back);
   tv_common_title_middle = (TextView) headerView.findViewById(R.id.tv_common_title_middle);
    main_nick_name = (TextView) headerView.findViewById(R.id.main_nick_name2);
    add_new_cammer.setOnClickListener(this);
    // BOTH enables pull-down (reload page 1) and pull-up (next page).
    main_list_view.setMode(PullToRefreshBase.Mode.BOTH);
    list = new ArrayList<>();
    mMain_listview_adapter  = new Main_listview_adapter(getContext(), list);
    ivClickShare.setOnClickListener(this);
    ll_empty_qrCode.setOnClickListener(this);
    ll_common_title_back.setOnClickListener(this);
    mMainEmptyView = new MainEmptyViewWifiPairing(getActivity(), "");
    // -1 is MATCH_PARENT in both directions, and weight 1 lets the empty view fill the space left
    // over.
    mMainEmptyView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
    main_list_view.setEmptyView(mMainEmptyView);
    actualListView = main_list_view.getRefreshableView();
    // Footer and header are added before setAdapter, as older ListView versions require headers
    // and footers to be present before the adapter is set.
    actualListView.addFooterView(footview);
    actualListView.addHeaderView(headerView);
    main_list_view.setAdapter(mMain_listview_adapter);
    main_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        initData(1);
      }

      // Advances the page before requesting it, so onNext sees a page above 1 and appends.
      @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage++;
        initData(mCurrentPage);
      }
    });
  }

  /**
   * Orders devices in three groups while keeping their original order within each group: online of
   * type 1, then other online, then offline. For example, statuses and types (0,1),(1,2),(1,1)
   * come out as (1,1),(1,2),(0,1).
   */
  private List<HomePOJO.PageBean.DataBean> doRank(List<HomePOJO.PageBean.DataBean> mlist) {
    List<HomePOJO.PageBean.DataBean> mDeviceItem = new ArrayList<>();
    List<HomePOJO.PageBean.DataBean> mZDeviceItemLine = new ArrayList<>();
    List<HomePOJO.PageBean.DataBean> mCDeviceItemLine = new ArrayList<>();
    List<HomePOJO.PageBean.DataBean> mDeviceItemOff = new ArrayList<>();
    for (int i = 0; i < mlist.size(); i++) {
      if (mlist.get(i).getStatus() == 1) {
        if (mlist.get(i).getType() == 1) {
          mZDeviceItemLine.add(mlist.get(i));
        } else {
          mCDeviceItemLine.add(mlist.get(i));
        }
      } else {
        mDeviceItemOff.add(mlist.get(i));
      }
    }
    mDeviceItem.addAll(mZDeviceItemLine);
    mDeviceItem.addAll(mCDeviceItemLine);
    mDeviceItem.addAll(mDeviceItemOff);
    return mDeviceItem;
  }

  /**
   * Draws the cached home data from RunningContext straight away, showing a loading dialog when
   * there is no cache, and then always fetches page 1. The network reply later overwrites what was
   * drawn from the cache.
   */
  @Override public void onResume() {
    HomePOJO mHomeBean = RunningContext.getUserHome(mContext);
    if (mHomeBean != null) {
      if (mHomeBean.getPage().getData().size() != 0) {
        mMain_listview_adapter.refresh(list);
        if (mMain_listview_adapter != null) {
          mMain_listview_adapter.refresh(mHomeBean.getPage().getData());
        } else {
          showDialog("");
        }

        String mainNickname;
        // Zero or fewer online devices shows the no-device text; any other count is prefixed to
        // the active text, for example 3 gives "3 " followed by key_device_active.
        if (mHomeBean.getTotalOnline() <= 0) {
          mainNickname = getActivity().getString(R.string.key_device_nodevice);
        } else {
          if (mHomeBean.getTotalOnline() == 1) {
            mainNickname = mHomeBean.getTotalOnline() + " " + getActivity().getString(R.string.key_device_active);
          } else {
            mainNickname = mHomeBean.getTotalOnline() + " " + getActivity().getString(R.string.key_device_active);
          }
        }
        main_nick_name.setText(mainNickname);
        doListendJump();
      }
    } else {
      showDialog("");
    }
    //初始化数据刷新列表
    initData(1);
    super.onResume();
  }

  /**
   * The view is inflated in onCreateView, not through this hook.
   */
  @Override protected int gtLayoutId() {
    return 0;
  }

  @Override protected void initViewAndData() {
  }

  /**
   * With WiFi and location permissions granted and location services on, a connected camera SSID
   * stops the load and shows a dialog leading to WiFi settings. When a permission is missing or
   * location is off, that check is skipped and the fetch always runs. The fetch asks for 20
   * devices per page.
   */
  public void initData(final int page) {
    if (EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {
      if (CommonUtil.isLocationEnabled(mContext)) {

        String mSSid = CammeraSetUtil.getConnectWifiSsid(getActivity(), mContext);
        if (CommonUtil.isCameraWIfiSSID(mSSid)) {
          // A call that NoDoubleClickUtils reports as a double click ends here without a dialog or
          // a fetch.
          if (NoDoubleClickUtils.isDoubleClick()) {
            return;
          }
          if (isShow) return;
          String contTr = mContext.getResources().getString(R.string.toast_yellow_ap_to_WiFi);

          if(isFromDeviceBack==1){
            contTr = mContext.getResources().getString(R.string.toast_yellow_ap_connected);
          }

          mCommonDialogConfirm = CommonDialogConfirm.create(contTr,
              mContext.getResources().getString(R.string.alert_common_ok),

              new View.OnClickListener() {
                @Override public void onClick(View v) {
                  mCommonDialogConfirm.dismiss();
                  Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                  startActivityForResult(intent, 0);
                  // Cleared only when OK is pressed, so the dialog can appear again on the next
                  // load.
                  isShow = false;
                  //每次跳转后重置
                  isFromDeviceBack = 0;
                }
              }, 1);
          mCommonDialogConfirm.show(getFragmentManager(), mCommonDialogConfirm.getTag());
          isShow = true;
          return;
        }
        // The phone is no longer on a camera network, so any dialog still open from an earlier
        // load is dismissed before fetching.
        if (mCommonDialogConfirm != null) {
          mCommonDialogConfirm.dismiss();
        }
      }
    }
    // Stored before the request so onNext and pull-up paging agree on the current page; on error
    // it keeps the requested value.
    mCurrentPage = page;
    RetrofitUtils.getInstance()
        .create(MainPageApi.class)
        .getDeviceAll(page, "20")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<HomePOJO>() {
          @Override public void onCompleted() {
          }

          // Stops the spinner and loading dialog on every failure, but shows a toast only when the
          // device has no network at all.
          @Override public void onError(Throwable msg) {
            dismissDialog();
            main_list_view.onRefreshComplete();
            if (!CommonUtil.isNetworkConnected(mContext)) {
              PermissionBaseActivity.instanced.showToast(mContext.getString(R.string.toast_common_networkerror));
            }
          }

          @Override public void onNext(HomePOJO apiModel) {
            dismissDialog();
            faceCount = apiModel.getFaceCount();
            main_list_view.onRefreshComplete();
            // Page 1 swaps in the response list as the new backing list; later pages append only
            // when the response has data, so an empty last page leaves the list unchanged.
            if (mCurrentPage == 1) {
              main_list_view.setMode(PullToRefreshBase.Mode.BOTH);
              list.clear();
              list = apiModel.getPage().getData();
            } else if (mCurrentPage > 1) {
              if (apiModel.getPage().getData().size() != 0) {
                if (apiModel.getPage().getData().size() > 0) {
                  list.addAll(apiModel.getPage().getData());
                }
              }
            }
            // Deduplicated after appending, since paging can return rows that are already held.
            list = CommonUtil.removeDuplicate(list);
            // Shared with other screens through a static field and persisted so onResume can draw
            // this state before the next fetch.
            HomeBeanContext.mHomeBean = list;   //赋值给公共变量
            ADSharedPreferences.put(mContext, "home", GsonUtil.convertObjToJson(apiModel));
            eyecloudSise = list.size();
            mMain_listview_adapter.refresh(list);
            doListendJump();
            int countNum = apiModel.getTotalOnline();
            // The reply can arrive after the fragment is detached; the label needs the activity's
            // strings, so it is skipped then.
            if (getActivity() == null) {
              return;
            }
            String mainNickname;
            if (countNum <= 0) {
              mainNickname = getActivity().getString(R.string.key_device_nodevice);
            } else {
              if (countNum == 1) {
                mainNickname = countNum + " " + getActivity().getString(R.string.key_device_active);
              } else {
                mainNickname = countNum + " " + getActivity().getString(R.string.key_device_active);
              }
            }

            main_nick_name.setText(mainNickname);
          }
        });
  }

  /**
   * Attaches the row callbacks to the adapter. The live-view, settings and playback taps map to
   * jump types 1, 2 and 3, and the scan tap goes to the reconnect flow. It runs after each
   * refresh, and each run sets the callbacks again.
   */
  private void doListendJump() {

    mMain_listview_adapter.setOnItemlineClickListener(new Main_listview_adapter.OnItemlineClickListener() {
      @Override public void onItemlineClickListener(boolean isline,DeviceItem mDeviceItem) {
        doCheckJump(1,isline,mDeviceItem);
      }
    });
    mMain_listview_adapter.setOnItemSetingClickListener(new Main_listview_adapter.OnItemSetingClickListener() {
      @Override public void onItemSetingClickListener(boolean isline,DeviceItem mDeviceItem) {
        doCheckJump(2,isline,mDeviceItem);
      }
    });
    mMain_listview_adapter.setOnItemPlaybackClickListener(new Main_listview_adapter.OnItemPlaybackClickListener() {
      @Override public void onItemPlaybackClickListener(boolean isline,DeviceItem mDeviceItem) {
        doCheckJump(3,isline,mDeviceItem);
      }
    });
    mMain_listview_adapter.setOnItemScanClickListener(new Main_listview_adapter.OnItemScanClickListener() {
      @Override public void onItemScanClickListener(boolean isline,DeviceItem mDeviceItem) {
        doJumpReConnect(mDeviceItem);
      }
    });
  }

  /**
   * Opens a device session and pairs with the user's aliasId on an IO thread. On success the
   * device is registered with the server. On failure it retries after 3000 ms while cni is below
   * 6, so one tap makes at most 6 attempts: cni runs 1 to 5 with retries and gives up at 6 with
   * the dialog dismissed.
   */
  private void addFactionCheck(final int type, final boolean isline, final DeviceItem mDeviceItem){
    cni++;
    Observable
        .just("")
        .map(new Func1<String, Boolean>() {
          @Override public Boolean call(String s) {
            int status = ECDeviceApiHelpUitls.openSession();
            if (status == 0) {
              DeviceUserInfo deviceUserInfo = new DeviceUserInfo();
              int pairStatus = ECDeviceApiHelpUitls.pair(mDeviceItem.deviceSn, RunningContext.getLoginTelInfo().mUserInfo.aliasId, deviceUserInfo);
              if (pairStatus != 0) {
                LogUtil.d("Equipment", "pair failed " + pairStatus);
                errorMessage = "pair failed,status = " + pairStatus;
                return false;
              }
              return true;
            }
            // A failed session open counts as a failed pair, so the retry path runs instead of
            // adding the device.
            return false;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Boolean>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            dismissDialog();
          }

          @Override public void onNext(Boolean aBoolean) {
            if (aBoolean) {
              addDeviceNew(type, isline, mDeviceItem);
            } else {
              if (cni < 6) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                  @Override public void run() {
                    addFactionCheck(type, isline, mDeviceItem);
                  }
                }, 3000);
              } else {
                dismissDialog();
              }
            }
          }
        });
  }
  /**
   * Registers the paired device with the server by serial number; only err_code 0 goes on to the
   * requested screen, and any other code or a network error just closes the dialog.
   */
  private void addDeviceNew(final int type, final boolean isline, final DeviceItem mDeviceItem) {
    showDialog("");
    RetrofitUtils.getInstance()
        .create(MainPageApi.class)
        .addupdateDevice(mDeviceItem.deviceSn)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseCallback<ApiModel>() {
          @Override public void _onNext(ApiModel apiModel) {
            if (apiModel.getErr_code() == 0) {
              doJumpToActivity(type,isline,mDeviceItem);
            } else {
              dismissDialog();
            }
          }

          @Override public void _onError(String msg) {
            dismissDialog();
          }
        });
  }

  /**
   * pairStatus -1 marks an unpaired device, which must pair and be registered before any screen
   * opens; the retry counter is reset here so each tap gets its own attempts.
   */
  private void doCheckJump(int type, boolean isline, DeviceItem mDeviceItem){
    if(mDeviceItem.pairStatus==-1){  //未配对时先配对再跳转
      cni = 0;
      showDialog("");
      addFactionCheck(type, isline, mDeviceItem);
    }else{
      doJumpToActivity(type, isline, mDeviceItem);
    }
  }

  /**
   * Type 1 opens live view via getSoftVersion and type 2 opens device settings with the face
   * count, device and online flag; any other type does nothing here.
   */
  private void doJumpToActivity(int type, boolean isline, DeviceItem mDeviceItem){
    switch (type) {
      case 1:
        getSoftVersion(mDeviceItem, JUMP_VIDEO_PLAY,isline);
        break;
      case 2:
        ARouter.getInstance().build("/deviceSetting/DeviceSettingsActivity")
            .withInt("faceCount", faceCount)
            .withSerializable("DeviceItem", mDeviceItem)
            .withBoolean("isline", isline)
            .navigation();
        break;
      default:
        break;
    }
  }

  /**
   * Devices with no model do nothing. "EYECLOUD-CAM" opens the reconnect screen with jumpType 1,
   * and any other model opens the new pairing screen with jumpType 0.
   */
  private void doJumpReConnect(DeviceItem mDeviceItem) {
    if (!TextUtils.isEmpty(mDeviceItem.deviceModel)) {
      int jumpType;
      if (mDeviceItem.deviceModel.equals("EYECLOUD-CAM")) {
        jumpType = 1;
        ARouter.getInstance().build("/apPar/ReConnectActivity").withInt("jumpType", jumpType).navigation();
      } else {
        jumpType = 0;
        ARouter.getInstance().build("/apPar/AddDeviceNewParActivity").withInt("jumpType", jumpType).navigation();
      }
    }
  }

  /**
   * Needs a network, otherwise it shows a toast and returns before any dialog opens. On an IO
   * thread it opens a session, reads device info into the deviceInfo field and closes the session.
   * On success the info is shared through DeviceStaustContext and doJump runs; on failure the
   * toast depends on isline, giving the abnormal text for online devices and the offline text
   * otherwise.
   */
  public void getSoftVersion(final DeviceItem mDeviceItem, final int onClickItem,final boolean isline) {
    if (!CommonUtil.isNetworkConnected(mContext)) {
      showToast(mContext.getResources().getString(R.string.toast_device_error_connection_checkwifi));
      return;
    }
    showDialog("");
    Observable
        .just("")
        .map(new Func1<String, Boolean>() {
          @Override public Boolean call(String s) {
            int status = ECDeviceApiHelpUitls.openSession();
            if (status == 0) {
              deviceInfo = new DeviceInfo();
              int deviceInfoStatus = ECDeviceApiHelpUitls.getDeviceInfo(mDeviceItem, deviceInfo);
              deviceBattery = deviceInfo.deviceBattery;
              // Closed right after the read, so the session is released before the result reaches
              // the main thread.
              mECDeviceApi.closeSession();
              if (deviceInfoStatus == 0) {
                return true;
              } else {
                errorMessage = "get device info failed,status = " + deviceInfoStatus;
                return false;
              }
            }else{
              errorMessage = "open session failed,status = " + status;
              return false;
            }
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Boolean>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            dismissDialog();
          }

          @Override public void onNext(Boolean aBoolean) {
            dismissDialog();
            if (aBoolean) {
              DeviceStaustContext.mDeviceInfo = deviceInfo;
              doJump(onClickItem, mDeviceItem,isline);
            } else {
              String mCont;
              if(isline){
                mCont = mContext.getResources().getString(R.string.toast_device_common_abnormal);
              }else{
                mCont = mContext.getResources().getString(R.string.toast_device_common_offline);
              }
              showToast(mCont);
              LogUtil.d("errorMessage", errorMessage);
            }
          }
        });
  }

  /**
   * Runs only after getSoftVersion has filled deviceInfo. A softVersion beginning with "0000" ends
   * silently, and only 1001 (JUMP_VIDEO_PLAY) has an action.
   */
  private void doJump(final int onClickItem, DeviceItem mDeviceItem,boolean isline) {
    if (deviceInfo.softVersion.substring(0, 4).equals("0000")) { //版本号以0000开头时不处理
      return;
    }

    switch (onClickItem) {
      case 1001:
        // A battery level below 15 shows a dismissible dialog instead of starting the stream; for
        // example, 14 blocks and 15 proceeds.
        if (deviceInfo != null && deviceInfo.deviceBattery < 15) {
          DialogUtil.showCanDissmDialog(mContext.getResources().getString(R.string.toast_common_battery_15_stop),
              mContext.getResources().getString(R.string.key_cache_clear_yes), getFragmentManager());
          return;
        }
        // Local ports are cleared before getPlayHost builds the stream address for this serial
        // number.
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
      default:
        break;
    }
  }
  /**
   * The share icon, the header title area and the footer's add-camera row all lead to the same
   * device-adding screen.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_click_share:
        doJumpAdd();
        break;
      case R.id.ll_common_title_back:
        doJumpAdd();
        break;
      case R.id.add_new_cammer:
        doJumpAdd();
        break;

    }
  }

  private void doJumpAdd(){
    ARouter.getInstance().build("/apPar/SelectParActivity").navigation();
  }
  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * mMainEmptyView is created in onViewCreated, so this must not be called before the view exists.
   */
  public void setEmptName(String name){
    mMainEmptyView.setUserName(name);
  }
}
