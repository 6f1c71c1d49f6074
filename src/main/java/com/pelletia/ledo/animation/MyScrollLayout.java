/*
 * A horizontal pager. Children are measured as wide as the layout and placed one after another,
 * and the view scrolls to the current page. Touch moves drag the content; on release, a fast fling
 * goes one page back or forward, and a slow release snaps to the nearest page. The Scroller
 * animates the snap through computeScroll, and the listener is told the target page, which can be
 * one past the last.
 */
package com.pelletia.ledo.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and pages through them with a swipe.
 * The listener hears the page shown; a swipe on past the last page reports getChildCount().
 */
public class MyScrollLayout extends ViewGroup {
	/**
	 * Measured in pixels per second, because the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX;
	private int currentScreen = 0;
	private OnViewChangeListener listener;

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets the layout's own specs, so every page is as wide as the layout.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// The view re-scrolls after every layout, so the current page stays in view when the width
		// changes.
		scrollTo(currentScreen * width, 0);
	}

	/** Shows the page; a page past the last one only reports getChildCount(). */
	public void snapToScreen(int whichScreen) {
		// A request below page 0 is clamped to 0, so swiping back from the first page snaps back
		// to it.
		whichScreen = Math.max(0, whichScreen);
		if (whichScreen < getChildCount()) {
			int delta = whichScreen * getWidth() - getScrollX();
			// The duration equals the distance: 480 px of travel takes 480 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			currentScreen = whichScreen;
			invalidate();
		}
		if (listener != null) {
			// With 3 pages and a forward swipe from page 2, the request is 3. Nothing scrolls, and
			// the listener receives 3, which is getChildCount().
			listener.OnViewChange(Math.min(whichScreen, getChildCount()));
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
		}
		// Only a move more than 10 px from the down point is taken from the children, so taps
		// still reach them.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls the content right.
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, which goes to the previous page.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(currentScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(currentScreen + 1);
			} else {
				// This picks the page whose centre is nearest. With a width of 480 and scrollX of
				// 700, (700 + 240) / 480 gives page 1. Math.max keeps the divisor at least 1
				// before the first layout.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			// The tracker is returned at the end of each gesture and obtained again on the next
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
