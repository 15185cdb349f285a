/*
 * Shows a short toast with custom text, using the record_toast_layout view, near the bottom of the
 * screen. The static helper builds a plain Toast, so it needs no RecordToast instance.
 */
package com.jd.lib.avsdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.utils.DpiUtils;

public class RecordToast extends Toast {
    public RecordToast(Context context) {
        super(context);
    }

    /**
     * Inflates a fresh view on every call. The gravity offset of 190 dp is converted to pixels, so
     * the toast sits that far above the bottom edge on any screen density.
     */
    public static void showToast(Context context, String content) {
        View recordToastView = LayoutInflater.from(context).inflate(R.layout.record_toast_layout, null, false);
        TextView toastText = recordToastView.findViewById(R.id.record_toast_text);
        toastText.setText(content);
        Toast toast = new Toast(context);
        toast.setView(recordToastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, DpiUtils.dip2px(context, 190.0F));
        toast.show();
    }
}
