/*
 * Paints one filled, anti-aliased circle centred in the view and nothing else.
 */
package com.pelletia.ledo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The red dot that marks unread replies to the user's feedback.
 */
public class CustomCircle extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so a 20 by 30 view gets radius 10 and the circle
		// touches the two short sides.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
