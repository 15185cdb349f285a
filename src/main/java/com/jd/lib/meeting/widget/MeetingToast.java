/*
 * Shows a short toast with a custom layout. show inflates the layout, sets the text, then applies
 * the given gravity and vertical offset; showToast centers it, and the busy subclass places it at
 * the top.
 */
package com.jd.lib.meeting.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.avsdk.R;

public class MeetingToast extends Toast {
    public MeetingToast(Context context) {
        super(context);
    }

    public static void showToast(Context context, String content) {
        show(context, content, Gravity.CENTER, 0);
    }

    /**
     * Package-private, so only toasts in this widget package call it.
     */
    static void show(Context context, String content, int gravity, int yOffset) {
        // Inflated with a null root and attachToRoot false, so the view has no parent when
        // Toast.setView takes it.
        View view = LayoutInflater.from(context).inflate(R.layout.meeting_toast_layout, null, false);
        ((TextView) view.findViewById(R.id.meeting_toast_text)).setText(content);
        Toast toast = new MeetingToast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
