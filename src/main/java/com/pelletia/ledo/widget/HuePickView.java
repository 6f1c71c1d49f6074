/*
 * Holds a bitmap, a marker point and the last picked colour as six hex digits. initHuePickView or
 * setBitmap sets the picture and the measured size. Each touch clamps the finger into the bitmap,
 * reads that pixel, moves the marker, redraws and calls the listener with the touch action.
 * setCurrentPoint and setDefaultColor let a caller restore a saved marker and colour.
 */
package com.pelletia.ledo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelletia.ledo.util.SysTool;

/**
 * The colour picker: shows a picture, and touching it picks the colour under the finger (six hex
 * digits), marks the point and reports the colour. For a warm lamp (type 27) the colour is
 * reported as a warm colour.
 */
public class HuePickView extends View {
	private Bitmap bitmap;
	/**
	 * Only compared with 27, to set controlWarmColor in the listener call.
	 */
	private int type = 26;
	private int viewWidth, viewHeight;
	private final Point point = new Point();
	private String currentColor = "ffffff";
	private OnColorChangedListener listener;
	private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnColorChangedListener {
		void onColorChanged(int action, boolean controlWarmColor, String color);
	}

	public HuePickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		marker.setStyle(Paint.Style.STROKE);
		marker.setStrokeWidth(4);
		marker.setColor(Color.BLACK);
	}

	/** Starts with the picture drawableId, sized to the screen's width. */
	public void initHuePickView(Context context, int type, int width, int height, int drawableId) {
		this.type = type;
		viewWidth = width;
		// Half the given height is used only if the picture cannot be decoded; otherwise setBitmap
		// replaces both sizes.
		viewHeight = height / 2;
		Bitmap picture = SysTool.decodeSampledBitmapFromResource(context.getResources(), drawableId, 200, 200);
		if (picture != null) {
			// Scaled to the given width with its aspect ratio kept, e.g. a 200 by 100 picture at
			// width 1080 becomes 1080 by 540.
			setBitmap(Bitmap.createScaledBitmap(picture, width, width * picture.getHeight() / picture.getWidth(), true));
		}
	}

	/** The picture the colour is picked from. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		viewWidth = bitmap.getWidth();
		viewHeight = bitmap.getHeight();
		invalidate();
	}

	public void setCurrentPoint(int x, int y) {
		point.set(x, y);
		invalidate();
	}

	public Point getLocation() {
		return new Point(point);
	}

	public void setDefaultColor(String color) {
		// Only the stored colour changes: there is no redraw or listener call, and the marker
		// stays where it is.
		currentColor = color;
	}

	public String getCurrentColor() {
		return currentColor;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the bitmap's size unless the parent's measure spec limits it.
		setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		// The marker is drawn even without a bitmap, at 0,0 until a point is set.
		canvas.drawCircle(point.x, point.y, 12, marker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			// With no picture, touches are left to other views.
			return false;
		}
		// Clamping keeps getPixel inside the bitmap, e.g. a finger at x = -5 reads column 0.
		int x = Math.max(0, Math.min(bitmap.getWidth() - 1, (int) event.getX()));
		int y = Math.max(0, Math.min(bitmap.getHeight() - 1, (int) event.getY()));
		point.set(x, y);
		// Masking drops the alpha byte, so pixel 0xff12ab34 gives "12ab34".
		currentColor = String.format("%06x", bitmap.getPixel(x, y) & 0xffffff);
		invalidate();
		if (listener != null) {
			// Down, move and up are all reported, so the listener can tell a drag from a release.
			listener.onColorChanged(event.getAction(), type == 27, currentColor);
		}
		return true;
	}
}
