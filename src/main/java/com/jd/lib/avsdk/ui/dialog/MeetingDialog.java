/*
 * Inflates its layout in the constructor, sets the message and both button texts, and exposes one
 * click setter per button.
 */
package com.jd.lib.avsdk.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.jd.lib.avsdk.R;

/**
 * A message with a left (secondary) and a right (primary) button. The buttons do not dismiss the
 * dialog: every caller does that itself, so a touch outside does not cancel it either.
 */
public class MeetingDialog extends AppCompatDialog {
    /**
     * Kept so listeners can be attached after construction.
     */
    private final TextView mLeftButton;
    private final TextView mRightButton;

    public MeetingDialog(Context context, String message, String leftText, String rightText) {
        super(context, R.style.AVSDKDialogTheme);
        setContentView(R.layout.avsdk_meeting_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.avsdk_meeting_dialog_message)).setText(message);
        // findViewById finds these views only because setContentView ran just before. Called
        // earlier, it would return null.
        mLeftButton = findViewById(R.id.avsdk_meeting_dialog_left);
        mRightButton = findViewById(R.id.avsdk_meeting_dialog_right);
        mLeftButton.setText(leftText);
        mRightButton.setText(rightText);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }
}
