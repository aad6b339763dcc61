/*
 * Declares a broadcast receiver whose onReceive ignores the received intent and takes no action.
 */
package com.jalvadex.portablecamera.google_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent mIntent) {
    }

}
