/*
 * A variant that shows the shared toast layout near the top of the screen instead of centered.
 */
package com.jd.lib.meeting.widget;

import android.content.Context;
import android.view.Gravity;

/**
 * Tells that an invited member rejected, was busy or did not answer.
 */
public class MeetingBusyToast extends MeetingToast {
    public MeetingBusyToast(Context context) {
        super(context);
    }

    public static void showToast(Context context, String content) {
        // The y offset of 200 is in pixels below the top edge, as Toast.setGravity takes it.
        show(context, content, Gravity.TOP, 200);
    }
}
