/*
 * Runs a full-screen welcome pager of scrolling pages, with a row of dot indicators that track the
 * current page. MyScrollLayout reports each page change through OnViewChange, which moves the dot,
 * or leaves for SplashActivity when the index passes the last page. Leaving always follows the
 * same steps: store the "animation" flag as true in the "viwalamp" preferences, start
 * SplashActivity, then finish. The skip buttons and the start button take that same exit at once.
 * Tapping a dot snaps the pager to that dot's page.
 */
package com.pelletia.ledo.animation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelletia.ledo.util.SysTool;
import com.pelletia.tikteck.R;

public class AnimationActivity extends Activity implements View.OnClickListener,
		MyScrollLayout.OnViewChangeListener {

	private MyScrollLayout mScrollLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	private Button startBtn;
	/**
	 * Set on every exit path, so a repeated page-change callback cannot start SplashActivity
	 * twice.
	 */
	private boolean startSplashView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.animation);

		initView();

	}

	private void initView() {

		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		startBtn = (Button) findViewById(R.id.startMainBtn);
		startBtn.setOnClickListener(this);
		
		Button tv1 = (Button) findViewById(R.id.first_escape_btn);
		Button tv2 = (Button) findViewById(R.id.second_escape_btn);
		Button tv3 = (Button) findViewById(R.id.third_escape_btn);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		
		RelativeLayout layout_welcome1 = (RelativeLayout)findViewById(R.id.layout_welcome1);
		layout_welcome1.setBackgroundDrawable(SysTool.compressResIDToDrawable(this, R.drawable.welcome1));
		
		RelativeLayout layout_welcome2 = (RelativeLayout)findViewById(R.id.layout_welcome2);
		layout_welcome2.setBackgroundDrawable(SysTool.compressResIDToDrawable(this, R.drawable.welcome2));
		
		RelativeLayout layout_welcome3 = (RelativeLayout)findViewById(R.id.layout_welcome3);
		layout_welcome3.setBackgroundDrawable(SysTool.compressResIDToDrawable(this, R.drawable.welcome3));
		
		RelativeLayout layout_welcome4 = (RelativeLayout)findViewById(R.id.layout_welcome4);
		layout_welcome4.setBackgroundDrawable(SysTool.compressResIDToDrawable(this, R.drawable.welcome4));
				
		// The dot row must hold at least as many ImageView children as the pager has pages, or the
		// cast or the array fill below fails.
		count = mScrollLayout.getChildCount();

		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setOnClickListener(this);
			// The boxed index is read back in onClick and passed to snapToScreen.
			imgs[i].setTag(Integer.valueOf(i));
		}

		currentItem = 0;
		// A disabled dot marks the current page. With zero pages, the array is empty and this
		// index throws.
		imgs[currentItem].setEnabled(false);

		mScrollLayout.SetOnViewChangeListener(this);

	}

	public void OnViewChange(int view) {

		// An index equal to count is one past the last page (with 4 pages, index 4), which ends
		// the tour.
		if (view == count) {
			if (startSplashView == false) {
				startSplashView = true;
				SharedPreferences mPreferences = getSharedPreferences("viwalamp",
						MODE_PRIVATE);
				SharedPreferences.Editor editor;
				editor = mPreferences.edit();
				editor.putBoolean("animation", true);
				// commit() writes synchronously, so the flag is stored before the activity
				// finishes.
				editor.commit();
				final Intent intent = new Intent(AnimationActivity.this,
						com.pelletia.ledo.SplashActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			setcurrentPoint(view);
		}

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.first_escape_btn:
		case R.id.second_escape_btn:
		case R.id.third_escape_btn:
		{
			startSplashView = true;
			SharedPreferences mPreferences = getSharedPreferences("viwalamp",
					MODE_PRIVATE);
			SharedPreferences.Editor editor;
			editor = mPreferences.edit();
			editor.putBoolean("animation", true);
			editor.commit();
			final Intent intent = new Intent(AnimationActivity.this,
					com.pelletia.ledo.SplashActivity.class);
			startActivity(intent);
			finish();
		}
		break;
		case R.id.startMainBtn:
			startSplashView = true;
			SharedPreferences mPreferences = getSharedPreferences("viwalamp",
					MODE_PRIVATE);
			SharedPreferences.Editor editor;
			editor = mPreferences.edit();
			editor.putBoolean("animation", true);
			editor.commit();
			final Intent intent = new Intent(AnimationActivity.this,
					com.pelletia.ledo.SplashActivity.class);
			startActivity(intent);
			finish();
		break;

		case R.id.animation_point_1:
		case R.id.animation_point_2:
		case R.id.animation_point_3:
		case R.id.animation_point_4:

			// The tag set in initView gives the page index of the dot that was tapped.
			mScrollLayout.snapToScreen((Integer) (v.getTag()));
			break;
		}
	}

	/**
	 * A negative index, or the page already shown, changes nothing. Otherwise the old dot is
	 * re-enabled, the new one disabled, and currentItem is updated.
	 */
	private void setcurrentPoint(int position) {

		if (position < 0 || currentItem == position) {
			return;
		}

		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);

		currentItem = position;
	}
}
