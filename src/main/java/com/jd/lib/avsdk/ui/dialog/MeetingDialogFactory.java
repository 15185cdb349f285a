/*
 * A stateless singleton whose only job is to wrap the MeetingDialog constructor.
 */
package com.jd.lib.avsdk.ui.dialog;

import android.content.Context;

/**
 * Builds MeetingDialogs without showing them: callers set the listeners, then call show().
 */
public class MeetingDialogFactory {
    private static final MeetingDialogFactory INSTANCE = new MeetingDialogFactory();

    public static MeetingDialogFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Style 2: a message and two buttons, no title.
     */
    public MeetingDialog createJdDialogWithStyle2(Context context, String message, String leftText, String rightText) {
        // The arguments pass straight through, and every call returns a new dialog.
        return new MeetingDialog(context, message, leftText, rightText);
    }
}
