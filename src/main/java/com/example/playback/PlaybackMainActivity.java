/*
 * Hosts the playback area. On creation it requests storage, camera, location and audio permissions
 * through the base class with request code 115, and wires the RPC log and log-out buttons. On
 * every resume it makes sure one AlertsMainFragment sits in the main_fragment container and is
 * shown on its alerts screen, with today's view requested.
 */
package com.example.playback;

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
import com.jalvadex.common.utils.FindView;

@Route(path = "/playback/PlaybackMainActivity")
public class PlaybackMainActivity extends BaseActivity {

   private FragmentManager mFragmentManager;
   private FragmentTransaction mFragmentTransaction;
   private AlertsMainFragment mMain_fragment_3;
   private TextView rpc_log_bnt;
   private TextView login_bnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        rpc_log_bnt=FindView.getView(this,R.id.rpc_log_bnt);
        login_bnt=FindView.getView(this,R.id.login_bnt);

        requestFristPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,}, mContext.getResources().getString(R.string.toast_android_permissions_on_read), 115);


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


    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs on each resume, returning to the activity resets the child to the
        // alerts screen rather than the screen last picked.
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        HideFragment(mFragmentTransaction);

        // The cached field is tried first, then the fragment manager by tag, so an instance
        // restored after re-creation is reused rather than added twice.
        if (mMain_fragment_3 == null) {
            mMain_fragment_3 = (AlertsMainFragment) mFragmentManager.findFragmentByTag("Main_fragment_3");
        }
        if (mMain_fragment_3 == null) {
            mMain_fragment_3 = AlertsMainFragment.newInstance("", "");
            mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_3, "Main_fragment_3");
        }
        // Both values must be set before the commit, because the child reads them in onStart or
        // onHiddenChanged when it becomes visible.
        mMain_fragment_3.setFragmentType(0);
        mMain_fragment_3.setShowAlerts(true);
        mFragmentTransaction.show(mMain_fragment_3);
        mFragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Hides the held child so the later show in the same transaction decides visibility.
     */
    private void HideFragment(FragmentTransaction fragmentTransaction) {
        if (mMain_fragment_3 != null) {
            fragmentTransaction.hide(mMain_fragment_3);
        }
    }
}
