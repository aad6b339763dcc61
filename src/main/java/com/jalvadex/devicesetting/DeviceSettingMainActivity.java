/*
 * Hosts the device list as the app's main device-setting screen, reachable through the ARouter
 * path "/deviceSetting/DeviceSettingMainActivity". onCreate inflates the layout and places a
 * single DeviceListFragment in R.id.main_fragment inside one fragment transaction. It then asks
 * for storage, camera, fine location and audio permissions. It also wires two text buttons: one
 * routes to the RPC log screen, and the other logs the user out through RunningContext.
 */
package com.jalvadex.devicesetting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.device_list.DeviceListFragment;
import com.jalvadex.common.utils.FindView;

@Route(path = "/deviceSetting/DeviceSettingMainActivity")
public class DeviceSettingMainActivity extends BaseActivity {
    private FragmentTransaction mFragmentTransaction;
    private DeviceListFragment mMain_fragment_3;
    private TextView rpc_log_bnt;
    private TextView login_bnt;
    private FragmentManager mFragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_seting_main);
        rpc_log_bnt=FindView.getView(this,R.id.rpc_log_bnt);
        login_bnt=FindView.getView(this,R.id.login_bnt);
        mFragmentManager = getSupportFragmentManager();
        // One transaction covers the hide, the optional add and the show, so they take effect
        // together at the commit below.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        HideFragment(mFragmentTransaction);
        // Reuses a DeviceListFragment restored under the tag "Main_fragment_3"; only adds a new
        // one when none exists yet.
        mMain_fragment_3 = (DeviceListFragment) mFragmentManager.findFragmentByTag("Main_fragment_3");
        if (mMain_fragment_3 == null) {
            mMain_fragment_3 = DeviceListFragment.newInstance("","");
            mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_3, "Main_fragment_3");
        }
        mFragmentTransaction.show(mMain_fragment_3);
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost that this change may be missing after a restore.
        mFragmentTransaction.commitAllowingStateLoss();
        // Asks for all five permissions in one request with request code 0x73, shown with the
        // given rationale text.
        requestFristPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO"},
                mContext.getResources().getString(R.string.toast_android_permissions_on_read), 0x73);
        rpc_log_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates by route string, so the target only has to be registered under
                // "/user/RPCLogActivity".
                ARouter.getInstance().build("/user/RPCLogActivity").navigation();

            }
        });
        login_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is handled entirely inside RunningContext; this screen does not finish
                // itself here.
                RunningContext.doLogOut();
            }
        });
    }

    /**
     * Hides the device list fragment only when it has been found or created; a null field is
     * skipped.
     */
    private void HideFragment(FragmentTransaction transaction) {
        if (mMain_fragment_3 != null)
            transaction.hide(mMain_fragment_3);
    }
}
