/*
 * Draws an image clipped to a rectangle with rounded corners. The radius comes from the
 * avs_sdk_roundedCorner attribute and defaults to 0. The size used for the clip is taken from the
 * last layout pass.
 */
package com.jd.lib.avsdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jd.lib.avsdk.R;

public class RoundedImageView extends ImageView {

    private final Path mPath = new Path();
    private float mRoundedCorner;
    private float mWidth, mHeight;

    public RoundedImageView(Context context) {
        this(context, null);
    }


    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        // Read in pixels; 0 means the clip is a plain rectangle.
        mRoundedCorner = ta.getDimension(R.styleable.RoundedImageView_avs_sdk_roundedCorner, 0);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips clipping when the view is smaller than the radius, such as before the first
        // layout.
        if (mWidth < mRoundedCorner || mHeight <= mRoundedCorner) {
            super.onDraw(canvas);
        } else {
            // Each corner is a quadratic curve through the real corner: for width 100 and radius
            // 10, the top edge runs from x 10 to 90 and then curves through (100,0) to (100,10).
            mPath.reset();
            mPath.moveTo(mRoundedCorner, 0);
            mPath.lineTo(mWidth - mRoundedCorner, 0);
            mPath.quadTo(mWidth, 0, mWidth, mRoundedCorner);
            mPath.lineTo(mWidth, mHeight - mRoundedCorner);
            mPath.quadTo(mWidth, mHeight, mWidth - mRoundedCorner, mHeight);
            mPath.lineTo(mRoundedCorner, mHeight);
            mPath.quadTo(0, mHeight, 0, mHeight - mRoundedCorner);
            mPath.lineTo(0, mRoundedCorner);
            mPath.quadTo(0, 0, mRoundedCorner, 0);
            canvas.clipPath(mPath);
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored for onDraw, which needs the full size to build the clip path.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }
}
