/*
 * Draws a rounded rectangle with a white fill and a 2 pixel grey border behind the normal button
 * text; setColor changes the fill and redraws.
 */
package com.pelletia.ledo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button drawn as a rounded rectangle in a colour, with a grey border so white shows too.
 */
public class RoundRectButton extends Button {
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundRectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		fill.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2);
		border.setColor(Color.GRAY);
		// The background is cleared so that only the shape drawn in onDraw shows behind the text.
		setBackgroundDrawable(null);
	}

	public void setColor(int color) {
		fill.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by 2 so the border stroke is not clipped at the edges. The radius is a quarter of
		// the height, e.g. 12 for a button 48 pixels high.
		RectF rect = new RectF(2, 2, getWidth() - 2, getHeight() - 2);
		float radius = getHeight() / 4f;
		canvas.drawRoundRect(rect, radius, radius, fill);
		canvas.drawRoundRect(rect, radius, radius, border);
		// super.onDraw runs last so the text lands on top of the shape.
		super.onDraw(canvas);
	}
}
