/*
 * Maps the active connection to a short type name by reading ConnectivityManager's network info
 * and, for mobile data, the telephony subtype.
 */
package com.weltetia.jdma.entrance;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {

    /**
     * @return "wifi" (any link that is not mobile data), "2g", "3g", "4g" (LTE and newer) or "none": the
     * connection names the upload strategy keys on
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Ethernet, Bluetooth or VPN links also count as "wifi", since only TYPE_MOBILE is split
        // further.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "4g";
            // Every other subtype, including unknown ones, falls through here: for example,
            // NETWORK_TYPE_HSPA returns "3g".
            default:
                return "3g";
        }
    }
}
