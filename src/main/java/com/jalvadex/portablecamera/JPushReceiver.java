/*
 * Receives broadcasts, but onReceive is empty, so each delivered intent is ignored.
 */
package com.jalvadex.portablecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
