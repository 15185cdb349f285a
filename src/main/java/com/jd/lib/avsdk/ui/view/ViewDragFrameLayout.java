/*
 * Lets one chosen child, set by setDragChild, be dragged inside this layout with ViewDragHelper,
 * clamped to the layout's bounds. On release, a move below the edge slop triggers the child's
 * click; otherwise the child settles to the nearest edge. computeScroll drives the settle
 * animation and records the child's final bounds, and onLayout restores those bounds so a relayout
 * does not move a dragged child back.
 */
package com.jd.lib.avsdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.jd.lib.avsdk.utils.LogUtils;

public class ViewDragFrameLayout extends FrameLayout {
    private static final String TAG = "ViewDragFrameLayout";
    private final ViewDragCallback mCallback;
    private final ViewDragHelper mHelper;
    /**
     * Set after the first real drag; from then on onLayout puts the child back at the saved
     * bounds.
     */
    private boolean mDragged = false;
    /**
     * Last resting bounds of the drag child, updated whenever no settle is running.
     */
    private final Rect childRect;
    private final float scaledEdgeSlop;

    public ViewDragFrameLayout(Context context) {
        this(context, null);
    }

    public ViewDragFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaledEdgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
        mCallback = new ViewDragCallback();
        mHelper =  ViewDragHelper.create(this, mCallback);
        childRect = new Rect(0, 0, 0, 0);
    }

    @Override
    public void computeScroll() {
        // While settling, each frame redraws to request the next step; once settling stops, the
        // child's current bounds are saved for onLayout.
        if (mHelper != null && mHelper.continueSettling(true)) {
            invalidate();
        } else {
            if (mCallback.child != null) {
                childRect.set(mCallback.child.getLeft(), mCallback.child.getTop(), mCallback.child.getRight(), mCallback.child.getBottom());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        // Any touch over the drag child is taken by this layout, so the child gets clicks only
        // through performClick in onViewReleased.
        if (mHelper.findTopChildUnder((int) x, (int) y) == mCallback.child) {
            return true;
        }
        return mHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mCallback.child != null && mDragged) {
            mCallback.child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        }
    }

    public void setDragChild(View child) {
        mCallback.child = child;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event so ViewDragHelper sees the whole gesture.
        mHelper.processTouchEvent(event);
        return true;
    }

    class ViewDragCallback extends ViewDragHelper.Callback {
        View child;
        int originalTop;
        int originalLeft;
        int maxTop;
        int maxLeft;
        int left;
        int top;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Bounds and start position are recorded for any candidate, but only the child set by
            // setDragChild is captured.
            maxLeft = ViewDragFrameLayout.this.getWidth() - child.getWidth();
            maxTop = ViewDragFrameLayout.this.getHeight() - child.getHeight();
            originalLeft = child.getLeft();
            originalTop = child.getTop();

            return this.child == child;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Last clamped position, which onViewReleased uses to choose the snap edge.
            this.left = left;
            this.top = top;
            LogUtils.e(TAG,"onViewPositionChanged: left="+left+"\ttop = " +top);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewReleased(final View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            int deltaX = Math.abs(releasedChild.getLeft() - originalLeft);
            int deltaY = Math.abs(releasedChild.getTop() - originalTop);

            // Movement under the edge slop on both axes counts as a tap; the click is posted so it
            // runs after the touch event is finished.
            if (deltaX < scaledEdgeSlop && deltaY < scaledEdgeSlop) {
                if (releasedChild.getVisibility() == View.VISIBLE) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            releasedChild.performClick();
                        }
                    });
                }
                return;
            }
            mDragged = true;
            // Distances start from the left and top edges. They switch to the right or bottom edge
            // when that side is closer. With parent 1000, child 200 and left 500, 500 > 300, so
            // the distance becomes 300 and finalLeft becomes 800.
            float xDistance = left;
            float yDistance = top;
            int finalLeft = 0;
            int finalTop = 0;
            float childWidth = releasedChild.getWidth();
            float childHeight = releasedChild.getHeight();

            float layoutWidth = ViewDragFrameLayout.this.getWidth() - childWidth;
            float layoutHeight = ViewDragFrameLayout.this.getHeight() - childHeight;

            if (left > (ViewDragFrameLayout.this.getWidth() - left - childWidth)) {
                xDistance = layoutWidth - left;
                finalLeft = (int) layoutWidth;
            }
            if (top > (ViewDragFrameLayout.this.getHeight() - top - childHeight)) {
                yDistance = layoutHeight - top;
                finalTop = (int) layoutHeight;
            }
            // Snaps along the axis with the smaller distance, and a tie favours horizontal: with
            // xDistance 300 and yDistance 120, the child keeps its left and settles to finalTop.
            float minDistance = Math.min(xDistance, yDistance);

            if (minDistance == xDistance) {
                mHelper.settleCapturedViewAt(finalLeft, top);
            } else {
                mHelper.settleCapturedViewAt(left, finalTop);
            }
            // Starts the redraws that make computeScroll advance the settle.
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left within 0 to maxLeft, so the child cannot leave the layout horizontally.
            if (left > 0) {
                left = left < maxLeft ? left : maxLeft;
            } else {
                left = 0;
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Same clamp for top, bounded by maxTop.
            if (top > 0) {
                top = top < maxTop ? top : maxTop;
            } else {
                top = 0;
            }
            return top;
        }
    }
}
