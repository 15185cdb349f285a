/*
 * Shows one invite bar at a time. Each show dismisses the previous popup first, and the singleton
 * keeps the popup until dismissPopWindow clears it. The bar text joins the caller name, taken from
 * the intent's INFO extra or else its PIN extra, with the SDK's connecting text.
 */
package com.jd.lib.avsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.ui.JDConferenceActivity;

/**
 * The in-app invite popup: a bar at the top of the host's activity naming the caller. A tap opens
 * the call screen with the invite's extras; the hangup dismisses it.
 */
public class JDRtcNotificationManager {
    private static final JDRtcNotificationManager INSTANCE = new JDRtcNotificationManager();
    /**
     * The popup on screen, or null once it is dismissed.
     */
    private PopupWindow popupWindow;

    public static JDRtcNotificationManager getInstance() {
        return INSTANCE;
    }

    public void showInviteNotification(final Activity activity, final Intent intent) {
        dismissPopWindow();
        UserInfo info = intent.getParcelableExtra("INFO");
        TextView view = new TextView(activity);
        // The PIN extra is used when INFO or its name is missing. When notificationConnecting is
        // null, only the name and two trailing spaces show.
        view.setText((info != null && info.getName() != null ? info.getName() : intent.getStringExtra("PIN"))
                + "  " + (JDRtcSdk.Sdk().notificationConnecting != null ? JDRtcSdk.Sdk().notificationConnecting : ""));
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setPadding(40, 40, 40, 40);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
                // A copy of the invite intent is used, so all of its extras reach
                // JDConferenceActivity and the stored intent stays unchanged.
                activity.startActivity(new Intent(intent).setClass(activity, JDConferenceActivity.class));
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed at the top of the decor view with no offset. The activity's window must already
        // be attached.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    public void dismissPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Cleared, so a second call does nothing.
            popupWindow = null;
        }
    }
}
