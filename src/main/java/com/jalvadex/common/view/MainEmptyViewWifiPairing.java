package com.jalvadex.common.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalvadex.common.R;

/**
 * What the home screen shows while the user has no camera: a greeting with the user's name and
 * a button that starts adding a camera over Wi-Fi (the add-camera flow).
 */
public class MainEmptyViewWifiPairing extends LinearLayout {

    private final TextView mHello;

    public MainEmptyViewWifiPairing(Activity activity, String userName) {
        super(activity);
        // With attachToRoot true, the layout's views become children of this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(activity).inflate(R.layout.view_main_empty_wifi_pairing, this, true);
        mHello = findViewById(R.id.empty_wifi_pairing_hello);
        findViewById(R.id.empty_wifi_pairing_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path must match the one registered with ARouter for the add-camera screen,
                // or the tap does nothing.
                ARouter.getInstance().build("/apPar/SelectParActivity").navigation();
            }
        });
        // Called last because mHello must already be assigned.
        setUserName(userName);
    }

    /** Puts the name in the greeting; no name gives a plain greeting. */
    public void setUserName(String userName) {
        // Both null and "" give the plain greeting.
        if (TextUtils.isEmpty(userName)) {
            mHello.setText(R.string.empty_wifi_pairing_hello_plain);
        } else {
            mHello.setText(getContext().getString(R.string.empty_wifi_pairing_hello, userName));
        }
    }
}
