/*
 * Shows a draggable floating overlay with the call state while a call runs in the background. The
 * constructor inflates the view and starts it at the bottom-right corner. show() builds the
 * LayoutParams, adds the view and subscribes to EventBus. String events refresh the call time
 * while the state reports a small window, and a JDRtcState with callState 0 dismisses the window.
 * Touch handling moves the window through updateViewPosition, sends a tap to WindowClickListener,
 * and after a drag animates the window to the nearer side edge.
 */
package com.jd.lib.avsdk.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.event.JDRtcState;
import com.jd.lib.avsdk.utils.DpiUtils;
import com.jd.lib.avsdk.utils.RtcUtils;

import de.greenrobot.event.EventBus;

public class JDRtcVoiceWindow {

    private final WindowManager mWindowManager;

    private WindowManager.LayoutParams mParams;

    private View mRootView;

    private Context mContext;

    /**
     * Guards show and dismiss, so the view is added to and removed from WindowManager at most once
     * per cycle.
     */
    private boolean isShowing;

    /**
     * Holds the latest edge-snap animation. A new touch-down cancels it, and so does dismiss, so
     * it never fights a drag or moves a removed view.
     */
    private ValueAnimator animator;

    private int mViewWidth;

    private int mViewHeight;

    private int mStatusBarHeight;

    /**
     * Top-left position last written to the window, in screen pixels. reset starts from it and
     * updateViewPosition compares against it.
     */
    private int currentX;

    private int currentY;

    /**
     * Where the finger first landed inside the view. Subtracting it during a drag keeps the
     * grabbed point under the finger.
     */
    private float xInView;
    private float yInView;
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;
    private int mScreenWidth;
    private int mScreenHeight;

    private TextView tvVoiceTime;
    private WindowClickListener mListener;
    private final String instanceId;


    /**
     * 会议浮框
     *
     * @param context
     * @param viewWidth
     * @param viewHeight
     * @param instanceId
     */
    public JDRtcVoiceWindow(Context context, int viewWidth, int viewHeight, String instanceId) {
        // The view is inflated with the application context so the overlay does not hold on to an
        // Activity. The WindowManager comes from the context that was passed in.
        this.instanceId = instanceId;
        //1.初始化
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mRootView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.window_rtc_voice_call, null, false);
        mRootView.setKeepScreenOn(true);
        tvVoiceTime = mRootView.findViewById(R.id.call_state_tv);
        tvVoiceTime.setText(getInitContent());
        //2.初始化滑动操作
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        // Screen size is read once here and used both for the starting corner and for edge
        // snapping.
        mScreenWidth = DpiUtils.screenWidth();
        mScreenHeight = DpiUtils.screenHeight();
        initTouchEvent();
        //3.初始化位置
        initViewPosition(mScreenWidth, mScreenHeight, mViewWidth, mViewHeight);
    }

    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * callState 1 shows the formatted elapsed callTime. Any other state shows the
     * waiting-for-answer text.
     */
    private String getInitContent() {
        String stateInfo;
        if (JDConferenceManager.getInstance(instanceId).getState().callState == 1) {
            stateInfo = RtcUtils.formatTime(JDConferenceManager.getInstance(instanceId).getState().callTime);
        } else {
            stateInfo = "等待接听";
        }
        return stateInfo;
    }

    /**
     * Always 0, so the Y subtractions in the touch and position code leave their values unchanged.
     */
    private int getStatusBarHeight() {
        return 0;
    }

    /**
     * 初始化触摸操作事件
     */
    private void initTouchEvent() {
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelAnim();
                        // 手指按到view的X坐标
                        xInView = event.getX();
                        // 手指按到view的Y坐标
                        yInView = event.getY();
                        // Down sets the current and the down coordinates to the same values, so a
                        // tap with no MOVE still passes the equality test on UP.
                        xInScreen = xDownInScreen = event.getRawX();
                        yInScreen = yDownInScreen = event.getRawY() - getStatusBarHeight();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 手指移动的时候更新小悬浮窗的位置
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        // Window top-left is the raw finger position minus the offset inside the
                        // view. Example: finger at (500, 800) after pressing at (20, 30) gives
                        // (480, 770).
                        updateViewPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
                        break;

                    case MotionEvent.ACTION_UP:
                        // 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件。
                        if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                            onClick();
                        } else {
                            reset();
                        }
                        break;
                }
                return true;
            }
        });
    }


    /**
     * Places the window at the bottom-right corner. Example: a 1080x1920 screen and a 200x300 view
     * give (880, 1620).
     */
    private void initViewPosition(int mScreenWidth, int mScreenHeight, int mViewWidth, int mViewHeight) {
        currentX = mScreenWidth - mViewWidth;
        currentY = mScreenHeight - getStatusBarHeight() - mViewHeight;
    }

    private void onClick() {
        if (mListener != null) {
            mListener.onClick(mContext, mRootView);
        }
    }

    /**
     * 把悬浮球恢复到靠近左边或者右边，当前点的附近
     */
    private void reset() {
        int startX = currentX;
        int startY = currentY;

        int rightX = mScreenWidth - startX - mViewWidth;
        int minX = Math.min(startX, rightX);

        boolean isChangeX = true;

        int endX;
        int endY = startY;
        if (minX == startX) {
            endX = 0;
        } else if (minX == rightX) {
            endX = mScreenWidth - mViewWidth;
        } else {
            endX = startX;
            isChangeX = false;
        }

        if (isChangeX) {
            // Each 300 ms frame moves only X and holds startY, so the window slides horizontally
            // at the height where the drag ended.
            animator = ValueAnimator.ofInt(startX, endX);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    updateViewPosition(value, startY);
                }
            });
            animator.start();
        } else {
            animator = ValueAnimator.ofInt(startY, endY);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    updateViewPosition(startX, value);
                }
            });
            animator.start();
        }
    }

    /**
     * 悬浮球的位移
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    private void updateViewPosition(int x, int y) {
        // Only coordinates that changed are copied into mParams. This relies on mParams already
        // being set by show or setParams.
        if (currentX != x) {
            mParams.x = x;
            currentX = x;
        }
        if (currentY !=  y) {
            mParams.y = y;
            currentY =  y;
        }
        // updateViewLayout fails if the view is no longer attached, for example after dismiss
        // during an animation frame; that error is ignored here.
        try {
            mWindowManager.updateViewLayout(mRootView, mParams);

        }catch (Exception e){

        }
    }

    /**
     * 销毁悬浮窗
     */
    public void dismiss() {
        // Removes the view only while it is showing. Unregistering is checked separately, so
        // repeated calls have no further effect.
        if (isShowing) {
            cancelAnim();
            mWindowManager.removeView(mRootView);
            isShowing = false;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers every posted String here on the main thread, not only time updates. The
     * text is refreshed only while the conference state says the small window is active.
     */
    public void onEventMainThread(String str) {
        if (JDConferenceManager.getInstance(instanceId).getState().isSmallWindow) {
            updateAudioTime();
        }
    }

    /**
     * 设置WindowManager.LayoutParams参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        // Replaces the params that updateViewPosition writes to. show() creates fresh params, so a
        // value set before show is overwritten.
        mParams = params;
    }

    public void setWindowClickListener(WindowClickListener listener) {
        mListener = listener;
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        if (isShowing) {
            return;
        }
        // Subscribes before the view is added, so time updates and end-of-call events reach the
        // window as soon as it appears.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        isShowing = true;

        // 设置LayoutParams(全局变量）相关参数
        mParams = new WindowManager.LayoutParams();
        mParams.packageName = mContext.getPackageName();
        mParams.width = mViewWidth;
        mParams.height = mViewHeight;
        // Not focusable, so key input goes to the windows behind it. LAYOUT_IN_SCREEN makes x and
        // y relative to the whole screen.
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // The overlay type needs the draw-over-other-apps permission. Without it addView throws
        // and nothing is shown, although isShowing is already true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Top-left gravity makes params.x and params.y plain offsets from the screen corner, which
        // matches the currentX and currentY arithmetic.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.format = PixelFormat.RGBA_8888;

        // 设置悬浮窗口位置
        mParams.x = currentX;
        mParams.y = currentY;

        mWindowManager.addView(mRootView, mParams);
    }

    public void updateAudioTime() {
        if (tvVoiceTime != null) {
            tvVoiceTime.setText(RtcUtils.formatTime(JDConferenceManager.getInstance(instanceId).getState().callTime));
        }
    }

    /**
     * Only callState 0 closes the window. dismiss is posted rather than called, so removal and
     * unregistering happen after this EventBus delivery returns.
     */
    public void onEventMainThread(JDRtcState event) {
        if (event.callState == 0) {
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    /**
     * Called on a tap with the application context and the overlay's root view.
     */
    public interface WindowClickListener {
        void onClick(Context context, View view);
    }

}
