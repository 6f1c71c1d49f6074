/*
 * Keeps one value, position, from 0 at WARM to 1 at COOL, starting at 0.5. Touches set it from the
 * finger's x, and initColorPickerView sets it from a lamp colour. getCurrentColor blends WARM and
 * COOL channel by channel at that position, and onDraw shows the gradient, a circle in that colour
 * and a marker line.
 */
package com.pelletia.ledo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The warm lamp's colour temperature picker: a bar from warm white (left, 2700 K, "ffb45a") to
 * cool white (right, 6500 K, "e6f0ff"); the colour picked mixes the two, and is also the colour
 * shown for it (fake colour).
 */
public class WarmPickerView extends View {
	private static final int WARM = 0xffb45a, COOL = 0xe6f0ff;
	private float position = 0.5f;
	private OnColorPositionChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnColorPositionChangeListener {
		void onColorPositionChanged(int action, String hexStr, String fakeColor, float temperature, float tint);
	}

	public WarmPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorPostionChangeListener(OnColorPositionChangeListener listener) {
		this.listener = listener;
	}

	/** Puts the marker where the lamp colour hexStr stands. */
	public void initColorPickerView(String hexStr) {
		if (hexStr != null && hexStr.matches("[0-9a-fA-F]{6}")) {
			int blue = Integer.parseInt(hexStr.substring(4, 6), 16);
			// Only the blue byte is used: position = (blue − 0x5a) / (0xff − 0x5a), clamped to
			// 0..1. "f3d2ad" has blue 173, giving (173 − 90) / 165 ≈ 0.50. A string that fails the
			// six-hex-digit check leaves position unchanged.
			position = Math.max(0, Math.min(1, (blue - (WARM & 0xff)) / (float) ((COOL & 0xff) - (WARM & 0xff))));
		}
		invalidate();
	}

	/** Shows the lamp colour hexStr in the middle of the bar. */
	public void initCenterViewColor(String hexStr) {
		// Same as initColorPickerView, since the centre circle already takes its colour from
		// position.
		initColorPickerView(hexStr);
	}

	public String getCurrentColor() {
		int c = 0;
		// Blends blue, then green, then red. At 0.5, blue is 90 + 165 × 0.5 = 172.5 → 173, green
		// 180 + 60 × 0.5 = 210, red 255 − 25 × 0.5 = 242.5 → 243, giving "f3d2ad".
		for (int shift = 0; shift <= 16; shift += 8) {
			int w = (WARM >> shift) & 0xff, k = (COOL >> shift) & 0xff;
			c |= Math.round(w + (k - w) * position) << shift;
		}
		return String.format("%06x", c);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, 0xff000000 | WARM, 0xff000000 | COOL, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		// Full alpha is added because the hex string has none; the circle's radius is a quarter of
		// the shorter side.
		center.setColor(0xff000000 | Integer.parseInt(getCurrentColor(), 16));
		float r = Math.min(getWidth(), getHeight()) / 4f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, center);
		center.setColor(Color.BLACK);
		// A 6 pixel wide black line at position × width marks the pick.
		canvas.drawRect(position * getWidth() - 3, 0, position * getWidth() + 3, getHeight(), center);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Math.max(1, …) avoids dividing by a width of 0; position is x over the width, clamped to
		// 0..1.
		position = Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth())));
		invalidate();
		if (listener != null) {
			// The same colour goes out as hexStr and fakeColor. temperature is 2700 + position ×
			// 3800, so 0.5 gives 4600, and tint is always 0.
			listener.onColorPositionChanged(event.getAction(), getCurrentColor(), getCurrentColor(), 2700 + position * 3800, 0);
		}
		return true;
	}
}
