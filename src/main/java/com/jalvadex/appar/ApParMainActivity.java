/*
 * Routed activity that shows a device list fragment, asks for runtime permissions on creation and
 * wires two text buttons. One button opens the RPC log screen through ARouter and the other logs
 * out through RunningContext. The fragment is hidden and then shown within one transaction, so
 * after all steps it is always visible.
 */
package com.jalvadex.appar;

import android.Manifest;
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

@Route(path = "/apPar/ApParMainActivity")
public class ApParMainActivity extends BaseActivity {
    private DeviceListFragment mMain_fragment_3;
    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;
    private TextView rpc_log_bnt;
    private TextView login_bnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_par_main);
        rpc_log_bnt = FindView.getView(this, R.id.rpc_log_bnt);
        login_bnt = FindView.getView(this, R.id.login_bnt);
        // 得到Fragment事务管理器
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // On a new instance the field is still null here, so this hides nothing until the fragment
        // has been assigned.
        HideFragment(mFragmentTransaction);

        // A fragment restored after recreation is looked up by its tag; a new one is added
        // only when none exists yet.
        mMain_fragment_3 = (DeviceListFragment) mFragmentManager.findFragmentByTag("Main_fragment_3");
        if (mMain_fragment_3 == null) {
            mMain_fragment_3 = DeviceListFragment.newInstance("", "");
            mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_3, "Main_fragment_3");
        }
        // Showing in the same transaction undoes any hide applied above.
        mFragmentTransaction.show(mMain_fragment_3);
        // Commits even if the activity state has already been saved; the change may then be lost
        // on restore.
        mFragmentTransaction.commitAllowingStateLoss();
        // Asks for storage, camera, fine location and audio recording together, with a rationale
        // string and request code 115.
        requestFristPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO},
                mContext.getResources().getString(R.string.toast_android_permissions_on_read), 115);

        rpc_log_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target activity must be registered under this route path, or navigation
                // finds no destination.
                ARouter.getInstance().build("/user/RPCLogActivity").navigation();
            }
        });

        login_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the field name login_bnt, this button logs the user out.
                RunningContext.doLogOut();
            }
        });
    }


    /**
     * Safe to call before the fragment exists; it acts only when mMain_fragment_3 is non-null.
     */
    private void HideFragment(FragmentTransaction fragmentTransaction) {
        if (mMain_fragment_3 != null) {
            fragmentTransaction.hide(mMain_fragment_3);
        }
    }
}
