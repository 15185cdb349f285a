/*
 * Row of three dot images in which one highlighted dot steps across on a repeating one-second
 * animation. initView adds the images with 4 dp side margins and builds one infinite ValueAnimator
 * running from 0 to 100, and each update maps the value to an index and redraws every dot through
 * setSelected. The animator starts when the view is attached or made visible, and it is cancelled
 * when the view is detached or hidden.
 */
package com.jd.lib.meeting.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.jd.lib.avsdk.R;
import com.jd.lib.meeting.utils.DpiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载中指示器，几个点轮流高亮
 */
public class MeetingLoadingView extends LinearLayout {
    private final int INDICATOR_COUNT = 3;
    private static final String TAG = "MeetingLoadingView";
    private List<ImageView> mImageList = new ArrayList<>();
    private ValueAnimator valueAnimator = null;

    public MeetingLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        for (int j = 0; j < INDICATOR_COUNT; j++) {
            ImageView imageView = new ImageView(getContext());
            if (j == 0) {
                // The first dot starts highlighted before any animation frame arrives.
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.meeting_loading_move));
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.meeting_loading_base));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = DpiUtil.dip2px(getContext(), 4);
            lp.setMargins(margin, 0, margin, 0);
            addView(imageView, lp);
            mImageList.add(imageView);
            // The null check means only the first loop pass builds the animator, so one animator
            // drives all dots.
            if (valueAnimator == null) {
                valueAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Dividing by 20 maps values 0-19 to dot 0, 20-39 to dot 1 and 40-59 to
                        // dot 2. Values of 60 and above give indices 3 to 5, which match no dot,
                        // so all dots show the base image. With the accelerate curve of t squared,
                        // dot 0 is lit for about 447 ms, dot 1 for 185 ms, dot 2 for 142 ms, and
                        // none for the remaining 226 ms.
                        int position = (int) animation.getAnimatedValue() / 20;
                        setSelected(position);
                    }
                });
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.setDuration(1000);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The isStarted check keeps a re-attach from restarting a cycle already in progress.
            if (valueAnimator != null && !valueAnimator.isStarted()) {
                valueAnimator.start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (valueAnimator != null && valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Taking an int makes this an overload, not an override, of View.setSelected(boolean). Any
     * position outside 0 to 2 leaves every dot on the base image.
     */
    public void setSelected(int position) {
        for (int i = 0; i < mImageList.size(); i++) {
            ImageView img = mImageList.get(i);
            if (i == position) {
                img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.meeting_loading_move));
            } else {
                img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.meeting_loading_base));
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility drives the animation as well: VISIBLE starts it if it is not already started,
        // and any other value cancels it if it is running.
        super.setVisibility(visibility);
        try {
            if (valueAnimator != null) {
                if (visibility == VISIBLE) {
                    if (!valueAnimator.isStarted()) {
                        valueAnimator.start();
                    }
                } else {
                    if (valueAnimator.isRunning()) {
                        valueAnimator.cancel();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
