/*
 * Base for a draggable overlay window added straight to the WindowManager: subclasses build the
 * content view in createContent and fill it in initView, and show adds that view at
 * currentX/currentY with freshly built layout params. A touch listener on the root view tracks the
 * finger, moves the window on each move, and on release either treats the gesture as a click or
 * animates the window to the nearer left or right screen edge. show registers the window on the
 * EventBus and dismiss unregisters it, and a call-state event of 0 dismisses the window on the
 * main thread.
 */
package com.jd.lib.meeting.widget;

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

/**
 * Description：窗口基类
 */
public abstract class BaseWindow{
    /**
     * 状态栏高度
     */
    private static int statusBarHeight = 0;
    /**
     * Guards show and dismiss so the view is added at most once and removed only while it is
     * attached.
     */
    private boolean isShowing = false;

    /**
     * 应用的上下文
     */
    private Context context;
    /**
     * 用于控制在屏幕上添加或移除悬浮球
     */
    private final WindowManager windowManager;
    /**
     * 小悬浮球的布局参数
     */
    private WindowManager.LayoutParams mParams;
    /**
     * 是悬浮窗口的样式
     */
    protected final View rootView;
    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;
    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;
    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;
    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;
    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;
    /**
     * 当前view所在屏幕上y的位置
     */
    private int currentY;
    /**
     * 当前view所在屏幕上x的位置
     */
    private int currentX;
    /**
     * view宽度
     */
    private int viewWidth;
    /**
     * view高度
     */
    private int viewHeight;
    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * 屏幕高度
     */
    private int mScreenHeight;
    /**
     * 最小滑动距离
     */
    private final int scaledTouchSlop;
    /**
     * Optional; the default onClick forwards taps to it and does nothing while it is null.
     */
    private View.OnClickListener mListener;
    /**
     * Holds the latest snap animation so a new touch or dismiss can cancel it before it moves the
     * window again.
     */
    private ValueAnimator animator;

    public BaseWindow(Context context,String desc) {
        // Only the application context is stored; it serves the window service, the package name
        // and the density lookups in dip2px and px2dip.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // createContent runs inside this superclass constructor, so fields declared in a subclass
        // are not yet initialised when it is called.
        rootView = createContent(context,desc);
        rootView.setKeepScreenOn(true);

        this.viewWidth = dip2px(70);
        this.viewHeight = dip2px(80);
        // Screen size is read once here and later bounds the snap-to-edge math and the default
        // position.
        mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        mScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The touch slop is the per-axis distance under which a down/up pair counts as a click
        // instead of a drag.
        scaledTouchSlop = configuration.getScaledTouchSlop();
        initTouchEvent();
        // The default position is the bottom-right corner. For example, on a 1080x1920 screen at
        // density 3 the view is 210x240 px, giving x 870 and y 1680.
        initViewPosition();
    }

    private void initViewPosition() {
        currentX = mScreenWidth - viewWidth;
        currentY = mScreenHeight - getStatusBarHeight() - viewHeight;
    }

    /**
     * 状态栏高度，未实际获取，始终为0
     */
    private int getStatusBarHeight() {
        return statusBarHeight;
    }

    private void initTouchEvent() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //停掉之前的惯性动画
                        cancelAnim();
                        // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                        xInView = event.getX();
                        yInView = event.getY();
                        xDownInScreen = event.getRawX();
                        yDownInScreen = event.getRawY() - getStatusBarHeight();
                        // The current position starts equal to the down position, so a tap with no
                        // MOVE events still passes the slop check on ACTION_UP.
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
                        // Both axes must stay within the slop. For example, with a slop of 24, a
                        // 10 px by 5 px wobble counts as a click, while a 30 px move on either
                        // axis triggers a snap.
                        if ((Math.abs(xDownInScreen - xInScreen) <= scaledTouchSlop) && Math.abs(yDownInScreen - yInScreen) <= scaledTouchSlop) {
                            onClick(v);
                        } else {
                            //距离左右边距相等，默认吸附左边
                            reset();
                        }
                        break;
                }
                // Returning true consumes every event, including those not handled in the switch,
                // so this listener keeps receiving the rest of the gesture.
                return true;
            }
        });
    }

    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * 吸附，左右俩边进行回弹
     */
    private void reset() {
        // The window snaps to whichever side is closer; on a tie the left side wins because startX
        // is tested first. For example, with a screen width of 1080, a view width of 210 and
        // startX of 600, rightDistance is 270, so endX becomes 870. A negative startX after
        // dragging past the left edge snaps to 0.
        int startX = currentX;
        int startY = currentY;
        int endX = 0;
        int endY = startY;

        int rightDistance = mScreenWidth - startX - viewWidth;
        int shortestDistance = Math.min(startX, rightDistance);
        boolean isChangeEndX = false;
        if (shortestDistance == startX) {
            endX = 0;
            isChangeEndX = true;
        } else if (shortestDistance == rightDistance) {
            endX = mScreenWidth - viewWidth;
            isChangeEndX = true;
        }
        //吸附到距离较近的一边
        if (isChangeEndX) {
            // The animator is stored in the field so that cancelAnim can stop it from a later
            // touch or from dismiss.
            animator = ValueAnimator.ofInt(startX, endX);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int x = (int) animation.getAnimatedValue();
                    // Only x is animated; y stays at the row where the finger was lifted.
                    updateViewPosition(x, startY);
                }
            });
            animator.start();
        } else {
            animator = ValueAnimator.ofInt(startY, endY);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int y = (int) animation.getAnimatedValue();
                    updateViewPosition(startX, y);
                }
            });
            animator.start();
        }
    }

    private void updateViewPosition() {
        // Subtracting the in-view offset keeps the grabbed point under the finger. For example,
        // with a raw x of 500 and xInView of 40, the window's left edge goes to 460.
        updateViewPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
    }

    /**
     * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
     *
     * @param x 小悬浮窗的横坐标
     * @param y 小悬浮窗的纵坐标
     */
    private void updateViewPosition(int x, int y) {
        // currentX and currentY are updated along with the params, so reset starts its animation
        // from the last drawn position.
        if (currentX != x) {
            mParams.x = x;
            currentX = x;
        }

        if (currentY != y) {
            mParams.y = y;
            currentY = y;
        }

        try {
            // mParams must already exist from show or setParams. Any exception from the window
            // manager is swallowed, so a frame that arrives while the view is not attached does
            // not crash.
            windowManager.updateViewLayout(rootView, mParams);
        } catch (Exception e) {

        }
    }

    /**
     * 生成显示内容view
     */
    protected abstract View createContent(Context context,String desc);

    /**
     * 初始化显示内容view
     */
    protected abstract void initView();

    /**
     * 是否在锁屏时显示
     */
    protected boolean isShowWhenLocked() {
        // Subclasses return true to have show add FLAG_SHOW_WHEN_LOCKED.
        return false;
    }

    /**
     * dip转为PX
     */
    public int dip2px(float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 70 dp at density 2.75 gives 192.5 + 0.5, which is 193.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * PX转化为dip
     */
    public int px2dip(float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dip2px, applied after dividing by the density.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The animation is cancelled before removal so no update frames target a removed view.
     * Unregistering happens even when the window is not showing.
     */
    public void dismiss() {
        if (isShowing) {
            cancelAnim();
            windowManager.removeView(rootView);
            isShowing = false;
        }
        EventBus.getDefault().unregister(this);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Protected so subclasses can replace the tap behaviour; the default forwards the tap to the
     * registered listener.
     */
    protected void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    /**
     * Greenrobot EventBus delivers this method on the main thread by its name. A callState of 0
     * posts dismiss, so the unregister inside dismiss runs after this delivery has finished.
     */
    public void onEventMainThread(JDRtcState state) {
        if (state.callState == 0) {
            RtcUtils.getMain().post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the params that drag updates write into; a later show overwrites them with new
     * params.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * Sizes are in pixels and feed show and the snap math; the default position computed in the
     * constructor is not recalculated.
     */
    public void setLayoutParams(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Takes effect on the next show, which copies these values into the new params.
     */
    public void setPosition(int x, int y) {
        currentX = x;
        currentY = y;
    }

    /**
     * The EventBus registration and initView happen before the window is added.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        EventBus.getDefault().register(this);
        initView();
        isShowing = true;

        // 小悬浮窗的参数
        mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = viewWidth;
        mParams.height = viewHeight;
        // NOT_FOCUSABLE lets key input keep going to the windows behind this overlay.
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (isShowWhenLocked()) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        // API 26 and later requires TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_PHONE. Both types need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which matches
        // the raw touch coordinates used when dragging.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.x = currentX;
        mParams.y = currentY;
        windowManager.addView(rootView, mParams);
    }
}
