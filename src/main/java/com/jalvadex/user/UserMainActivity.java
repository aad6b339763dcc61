/*
 * A host screen that requests storage, camera, location and audio permissions once it is created.
 * On each resume it shows a single Profilefragment in R.id.main_fragment, reusing an existing
 * instance when it can.
 */
package com.jalvadex.user;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.common.baseActivity.BaseActivity;

@Route(path ="/user/UserMainActivity" )
public class UserMainActivity extends BaseActivity {
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private Profilefragment mMain_fragment_3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);
        requestFristPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.RECORD_AUDIO},
                mContext.getResources().getString(R.string.toast_android_permissions_on_read),
                115);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        if (mMain_fragment_3 == null) {
            // Looking the fragment up by its tag finds the instance the fragment manager restored
            // after recreation, so a second profile fragment is not added.
            mMain_fragment_3 = (Profilefragment) mFragmentManager.findFragmentByTag("Main_fragment_3");
        }
        HideFragment(mFragmentTransaction);
        // A new fragment is added under the same tag so later lookups find it.
        if (mMain_fragment_3 == null) {
            mMain_fragment_3 = Profilefragment.newInstance("", "");
            mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_3, "Main_fragment_3");
        }
        mFragmentTransaction.show(mMain_fragment_3);

        // commitAllowingStateLoss lets the commit go through even if the activity state has
        // already been saved.
        mFragmentTransaction.commitAllowingStateLoss();
    }
    private void HideFragment(FragmentTransaction ft) {
        if (mMain_fragment_3 != null) {
            ft.hide(mMain_fragment_3);
        }
    }
}
