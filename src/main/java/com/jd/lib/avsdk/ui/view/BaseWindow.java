/*
 * Shows a small draggable overlay window through WindowManager, whose content view comes from a
 * subclass's createContent. The constructor builds the view, measures the screen and places the
 * window at the bottom-right corner. show() adds the window and registers with EventBus, and
 * dismiss() removes it. Touch handling moves the window with the finger, treats a release within
 * the touch slop as a click, and otherwise animates the window to the nearest left or right edge.
 * A JDRtcState event with callState 0 closes the window.
 */
package com.jd.lib.avsdk.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.jd.lib.avsdk.event.JDRtcState;
import com.jd.lib.avsdk.utils.RtcUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseWindow {

    private final WindowManager windowManager;

    /**
     * Layout params of the live window, rebuilt by each show(); drag and snap updates write x and
     * y here before calling updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;

    //全局变量
    protected final View rootView;
    /**
     * Guards show() and dismiss() so the view is added or removed at most once per cycle.
     */
    private boolean isShowing = false;

    //控制变量
    private Context context;
    private View.OnClickListener mListener;

    private ValueAnimator animator;

    private static int statusBarHeight;

    //位置变量
    private float xInView;
    private float yInView;
    /**
     * Screen positions of the finger at ACTION_DOWN and at the latest event; ACTION_UP compares
     * them to tell a tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;
    /**
     * Top-left pixel offset of the window, copied into the params by show() and kept in step with
     * every drag or animation frame.
     */
    private int currentX;
    private int currentY;

    //触摸范围变量
    private int viewWidth;
    private int viewHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Largest finger travel, in pixels, that still counts as a tap.
     */
    private final int scaledTouchSlop;


    public BaseWindow(Context context, String instanceId) {
        // Only the application context is stored; createContent still receives the caller's
        // context for inflating and theming.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Runs during the superclass constructor, so fields a subclass assigns in its own
        // constructor or initializers are not set yet.
        rootView = createContent(context, instanceId);
        rootView.setKeepScreenOn(true);
        viewWidth = dip2px(70f);
        viewHeight = dip2px(80f);
        // Screen size is read once here; later rotation does not update the bounds used for
        // snapping.
        mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        mScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initTouchEvent();
        // Needs viewWidth, viewHeight and the screen size set above.
        initViewPosition();
    }


    protected abstract View createContent(Context context, String instanceId);

    protected abstract void initView();


    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void initTouchEvent() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action makes the window receive the full gesture, so
                // clicks reach callers only through onClick.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对View的坐标，即以此View左上角为原点
                        cancelAnim();
                        xInView = event.getX();
                        yInView = event.getY();
                        xDownInScreen = event.getRawX();
                        yDownInScreen = event.getRawY() - getStatusBarHeight();
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        // 手指移动的时候更新小悬浮窗的位置
                        updateViewPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 如果手指离开屏幕时，按下和离开在误差范围内，则视为点击事件，进行回调
                        // 否则视为拖动事件，回位
                        if (Math.abs(xDownInScreen - xInScreen) <= scaledTouchSlop && Math.abs(yDownInScreen - yInScreen) <= scaledTouchSlop) {
                            // Gap is measured in screen coordinates: a 5px wobble with slop 8 is a
                            // click, while a 20px move is a drag and snaps back.
                            onClick(v);
                        } else {
                            reset();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void initViewPosition() {
        // Bottom-right corner; with a 1080x1920 screen and a 210x240 view this gives x 870 and y
        // 1680.
        currentX = mScreenWidth - viewWidth;
        currentY = mScreenHeight - getStatusBarHeight() - viewHeight;
    }

    private void reset() {
        final int startX = currentX;
        final int startY = currentY;
        boolean isX = false;
        // 回位置
        int minDistance = Math.min(startX, mScreenWidth - startX - viewWidth);
        final int endX;
        final int endY;
        // Chooses the closer side, and a tie goes left: at x 400 on a 1080 screen with a 210 view,
        // the distances are 400 and 470, so the window slides to 0.
        if (minDistance == startX) {
            // 向左移动
            endX = 0;
            endY = startY;
            isX = true;
        } else if (minDistance == (mScreenWidth - startX - viewWidth)) {
            // 向右移动
            endX = mScreenWidth - viewWidth;
            endY = startY;
            isX = true;
        } else {
            endX = startX;
            endY = startY;
        }

        // Only x is animated for an edge snap; y stays where the drag ended.
        if (isX) {
            animator = ValueAnimator.ofInt(startX, endX);
            // 300 ms; a new ACTION_DOWN cancels it so the finger takes over mid-slide.
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int step = (int) animation.getAnimatedValue();
                    updateViewPosition(step, endY);
                }
            });
            animator.start();
        } else {
            animator = ValueAnimator.ofInt(startY, endY);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int step = (int) animation.getAnimatedValue();
                    updateViewPosition(startX, step);
                }
            });
            animator.start();
        }
    }

    /**
     * 定义一个回调接口给点击事件，由外面处理回调事宜
     */
    protected void onClick(View v) {
        // A null listener makes taps do nothing beyond ending the gesture.
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    /**
     * Keeps the touch point at the same spot inside the window by subtracting the offset captured
     * at ACTION_DOWN.
     */
    private void updateViewPosition() {
        // 更新View在屏幕上的位置
        updateViewPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
    }

    // 设置回调函数
    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Rounds to the nearest pixel: 70dp at density 2.75 is 192.5, and adding 0.5 gives 193.
     */
    public int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Cancels any snap animation first so no frame updates a window that has been removed.
     */
    public void dismiss() {
        if (isShowing) {
            cancelAnim();
            windowManager.removeView(rootView);
            isShowing = false;
        }
       // Unregisters even when the window was not showing.
       EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses return true to add FLAG_SHOW_WHEN_LOCKED in show().
     */
    protected boolean isShowWhenLocked() {
        return false;
    }

    /**
     * Calls initView each time the window becomes visible, then builds new params, so any set
     * through setParams are replaced.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        initView();
        mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        // 设置布局参数
        mParams.width = this.viewWidth;
        mParams.height = this.viewHeight;
        // 设置悬浮窗属性
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath.
        if (isShowWhenLocked()) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 适配高版本
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置背景
        mParams.format = PixelFormat.RGBA_8888;
        // 设置位置
        mParams.x = currentX;
        mParams.y = currentY;
        windowManager.addView(rootView, mParams);
        // Only a window that was added counts as showing and takes events.
        isShowing = true;
       EventBus.getDefault().register(this);
    }

    /**
     * Replaced by the new params the next time show() runs.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * Takes effect at the next show(); the starting position computed from the default size is not
     * recalculated.
     */
    public void setLayoutParams(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Read by the next show(); does not move a window that is already visible.
     */
    public void setPosition(int x, int y) {
        this.currentX = x;
        this.currentY = y;
    }

    /**
     * Writes a coordinate only when it changed, then pushes the params to the window manager.
     */
    private void updateViewPosition(int currentX, int currentY) {
        if (this.currentX != currentX) {
            mParams.x = currentX;
            this.currentX = currentX;
        }
        if (this.currentY != currentY) {
            mParams.y = currentY;
            this.currentY = currentY;
        }

        try {
            // Exceptions are swallowed, so a call while the view is not attached has no effect.
            windowManager.updateViewLayout(rootView, mParams); // 刷新显示
        } catch (Exception ignore) {
        }
    }

    private int getStatusBarHeight() {
        // Always 0, so the y values used by touch handling equal the raw screen y.
        return 0;
    }

    /**
     * 判断是否show
     */
    public boolean isShowing() {
        return isShowing;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(JDRtcState jdState) {
        // A callState of 0 posts dismiss() to the handler from RtcUtils.getMain() instead of
        // calling it inline.
        if (jdState.callState == 0) {
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }
}
