/*
 * Reads the active network from ConnectivityManager, both on each broadcast and when a caller asks
 * directly.
 */
package com.jd.lib.avsdk.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.lib.avsdk.utils.LogUtils;

/**
 * Registered by JDRtcSdk.init for CONNECTIVITY_ACTION; logs each change. isNetworkAvailable is the
 * network guard before a call or an answer.
 */
public class JDRtcNetReceiver extends BroadcastReceiver {
    private static final String TAG = "JDRtcNetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "network available " + isNetworkAvailable(context));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The network must be connected. A network that is still connecting gives false.
        return info != null && info.isConnected();
    }
}
