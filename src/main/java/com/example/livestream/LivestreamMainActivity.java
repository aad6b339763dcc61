/*
 * Hosts a device list screen. On creation it places one DeviceListFragment in the main_fragment
 * container through a single fragment transaction, reusing any instance the fragment manager
 * already holds under the "Main_fragment_3" tag. It also wires two text buttons: one routes to the
 * RPC log screen by its ARouter path, and the other calls RunningContext.doLogOut.
 */
package com.example.livestream;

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

/**
 * The ARouter path registers this activity, so other modules can open it by string without a
 * compile-time reference.
 */
@Route(path = "/livestream/LivestreamMainActivity")
public class LivestreamMainActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private TextView rpc_log_bnt;
    private TextView login_bnt;
    private DeviceListFragment mMain_fragment_3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livestream);

        rpc_log_bnt=FindView.getView(this,R.id.rpc_log_bnt);
        login_bnt=FindView.getView(this,R.id.login_bnt);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        HideFragment(mFragmentTransaction);

        // A fragment restored by the fragment manager is reused; a new DeviceListFragment is added
        // only when none exists yet.
        mMain_fragment_3 = (DeviceListFragment) mFragmentManager.findFragmentByTag("Main_fragment_3");
        if (mMain_fragment_3 == null) {
            mMain_fragment_3 = DeviceListFragment.newInstance("", "");
            mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_3, "Main_fragment_3");
        }

        mFragmentTransaction.show(mMain_fragment_3);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost that the change may be lost if the activity is later restored.
        mFragmentTransaction.commitAllowingStateLoss();

        rpc_log_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/user/RPCLogActivity").navigation();
            }
        });


        login_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RunningContext.doLogOut();
            }
        });
    }


    /**
     * Hides the device list fragment if one is held, so the show call later in the same
     * transaction decides what is visible.
     */
    private void HideFragment(FragmentTransaction fragmentTransaction) {
        if (mMain_fragment_3 != null) {
            fragmentTransaction.hide(mMain_fragment_3);
        }
    }
}
