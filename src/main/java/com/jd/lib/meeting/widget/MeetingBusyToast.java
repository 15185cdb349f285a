package com.jd.lib.meeting.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.avsdk.R;

/**
 * Tells that an invited member rejected, was busy or did not answer.
 */
public class MeetingBusyToast extends Toast {
    public MeetingBusyToast(Context context) {
        super(context);
    }

    public static void showToast(Context context, String content) {
        View view = LayoutInflater.from(context).inflate(R.layout.meeting_toast_layout, null, false);
        ((TextView) view.findViewById(R.id.meeting_toast_text)).setText(content);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.show();
    }
}
