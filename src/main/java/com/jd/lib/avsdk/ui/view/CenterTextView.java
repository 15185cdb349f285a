/*
 * Draws the view's text as fake-bold and horizontally centred, using a StaticLayout rebuilt
 * whenever the view size changes.
 */
package com.jd.lib.avsdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView {
	private TextPaint tp;
	private StaticLayout myStaticLayout;

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes text, size and colour as they are at that moment, so later changes show only after the
	 * next size change.
	 */
	private void initView() {
		tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		tp.setTextSize(getTextSize());
		tp.setColor(getCurrentTextColor());
		tp.setFakeBoldText(true);
		myStaticLayout = new StaticLayout(getText(), tp, getWidth(),
				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Replaces TextView drawing; relies on onSizeChanged having run first.
		myStaticLayout.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initView();
	}

}
