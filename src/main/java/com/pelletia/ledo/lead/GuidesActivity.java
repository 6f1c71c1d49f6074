/*
 * Runs the first-launch guide. A launch image covers the screen for 500 ms, then six pictures are
 * paged in a square ViewPager with one dot and one tip text per page. Swiping goes through
 * MyPageChangeListener and tapping a dot goes through onClick. Both paths set currentItem, the tip
 * and the dot highlight, and change the skip button to ok on the last page. The skip button calls
 * SysTool.haveGuide, opens SplashActivity and finishes.
 */
package com.pelletia.ledo.lead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.ledo.SplashActivity;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.tikteck.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GuidesActivity extends Activity implements View.OnClickListener {

	/** 存放图片的ImageView类型数组 **/
	private List<ImageView> imageViews;

	/** 存放图片资源ID的数组 **/
	private int[] imageResId;

	/**"."标记**/
	private List<View> dots;
	private int currentItem = 0;
	
	/** 页面 :skip **/
	private Button skipBtn;
	private TextView txtTip;
	/** 自定义Vp Adapter **/
	private MyAdapter pageAdapter;
	private ViewPager viewPager;
	/**
	 * Side margin of the pager in pixels. onCreate scales it by density over 1.5, so 51 stays 51
	 * at density 1.5 and becomes 102 at density 3.0.
	 */
	private int marginLeftRight = 51;
	private float debugDensity=1.5f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guid_main_layout);
		
		// The int cast truncates, so at density 2.0 the result is 51 * 2.0 / 1.5 = 68.
		marginLeftRight = (int) (marginLeftRight
				* getResources().getDisplayMetrics().density / debugDensity);
		
		// 延时隐藏启动图
		final ImageView imgView = (ImageView) findViewById(R.id.lauch_img);
		Handler dlgHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				imgView.setVisibility(View.GONE);// 隐藏启动图
			}
		};
		// The message carries no data; any message hides the launch image.
		dlgHandler.sendEmptyMessageDelayed(0, 500);
		// 初始化显示
		txtTip = (TextView) findViewById(R.id.guide_txt_tip);
		txtTip.setText(R.string.guide1_tip);
		// 跳过按钮
		skipBtn = (Button) findViewById(R.id.guide_skip_btn);
		skipBtn.setOnClickListener(this);

		// 加载页面图片资源
		imageResId = new int[] { R.drawable.guide1, R.drawable.guide2,
				R.drawable.guide3, R.drawable.guide4, R.drawable.guide5,
				R.drawable.guide6, };
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			// 按比例居中显示图片
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(imageResId[i]);
			imageViews.add(imageView);
		}
		dots = new ArrayList<View>();
		View view0 = findViewById(R.id.v_dot0);
		View view1 = findViewById(R.id.v_dot1);
		View view2 = findViewById(R.id.v_dot2);
		View view3 = findViewById(R.id.v_dot3);
		View view4 = findViewById(R.id.v_dot4);
		View view5 = findViewById(R.id.v_dot5);

		view0.setOnClickListener(this);
		view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
		view4.setOnClickListener(this);
		view5.setOnClickListener(this);

		dots.add(view0);
		dots.add(view1);
		dots.add(view2);
		dots.add(view3);
		dots.add(view4);
		dots.add(view5);

		viewPager = (ViewPager) findViewById(R.id.page);
		pageAdapter = new MyAdapter();

		viewPager.setCurrentItem(0);

		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());


		int fitSize;
		// Makes the pager a square sized from the shorter screen side minus both margins. For
		// example, 1080 by 1920 at density 3.0 gives 1080 - 2 * 102 = 876 pixels.
		if (getResources().getDisplayMetrics().widthPixels >getResources().getDisplayMetrics().heightPixels) {
			fitSize=getResources().getDisplayMetrics().heightPixels;
		}else {
			fitSize=getResources().getDisplayMetrics().widthPixels;
		}
		Log.d("qjp",">>>>>>>>>>>>>>>>fitSize1:"+fitSize);
		fitSize=fitSize-marginLeftRight*2;
		Log.d("qjp",">>>>>>>>>>>>>>>>fitSize2:"+fitSize);
		
		// The cast needs the pager to sit in a LinearLayout; any other parent type makes it throw.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) viewPager.getLayoutParams();
		linearParams.height=fitSize;
		linearParams.width=fitSize;
		viewPager.setLayoutParams(linearParams);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_skip_btn:
			setIsGuideAndStartScan();
			break;
		case R.id.v_dot0:
			viewPager.setCurrentItem(0);
			currentItem = 0;
			this.skipBtn.setText(R.string.skip_btn_txt);
			this.txtTip.setText(R.string.guide1_tip);
			break;

		case R.id.v_dot1:
			viewPager.setCurrentItem(1);
			currentItem = 1;
			this.skipBtn.setText(R.string.skip_btn_txt);
			this.txtTip.setText(R.string.guide2_tip);
			break;

		case R.id.v_dot2:
			viewPager.setCurrentItem(2);
			currentItem = 2;
			this.skipBtn.setText(R.string.skip_btn_txt);
			this.txtTip.setText(R.string.guide3_tip);
			break;

		case R.id.v_dot3:
			viewPager.setCurrentItem(3);
			currentItem = 3;
			this.skipBtn.setText(R.string.skip_btn_txt);
			this.txtTip.setText(R.string.guide4_tip);
			break;

		case R.id.v_dot4:
			viewPager.setCurrentItem(4);
			currentItem = 4;
			this.skipBtn.setText(R.string.skip_btn_txt);
			this.txtTip.setText(R.string.guide5_tip);
			break;

		case R.id.v_dot5:
			viewPager.setCurrentItem(5);
			currentItem = 5;
			this.skipBtn.setText(R.string.ok);
			this.txtTip.setText(R.string.guide6_tip);
			break;
		default:
			break;
		}
		// Positions run from 0 to 5 and the list holds six views, so the modulo leaves the index
		// unchanged.
		changeDotsBg(currentItem % imageViews.size());
	}

	/**
	 * Finishing after starting SplashActivity takes the guide off the back stack.
	 */
	private void setIsGuideAndStartScan() {
		SysTool.haveGuide(this);
		Intent intent = new Intent();
		intent.setClass(this, SplashActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * 从新设置图标背景
	 * 
	 * @param currentitem
	 */
	private void changeDotsBg(int currentitem) {
		// Resets every dot first, so only the current one keeps the focused background.
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(R.drawable.dot_normal);
		}
		dots.get(currentitem).setBackgroundResource(R.drawable.dot_focused);
	}

	/**
	 * Serves the six fixed ImageViews. destroyItem leaves views attached, so instantiateItem
	 * detaches a view from any old parent before adding it; addView throws for a view that already
	 * has a parent.
	 */
	private class MyAdapter extends PagerAdapter {
		// 获取图片个数
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view;
			// Only a negative position gives a negative remainder. For example, -1 % 6 = -1, which
			// maps to index 6 + (-1) = 5.
			if (position % imageViews.size() < 0) {
				view = imageViews.get(imageViews.size() + position);
			} else {
				view = imageViews.get(position % imageViews.size());
			}
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			((ViewPager) container).addView(view);
			return view;
		}
	}

	/*** 滑动切换Item监听 * */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Does for a swipe what onClick does for a dot tap, except that the ok text is chosen from
		 * the list size rather than from a fixed index.
		 */
		@Override
		public void onPageSelected(int position) {
			Log.d("qjp", "L>>>>>>>>>>>>>>>position:"+position);
			currentItem = position;

			if (position == 0) {
				txtTip.setText(R.string.guide1_tip);
			} else if (position == 1) {
				txtTip.setText(R.string.guide2_tip);
			} else if (position == 2) {
				txtTip.setText(R.string.guide3_tip);
			} else if (position == 3) {
				txtTip.setText(R.string.guide4_tip);
			} else if (position == 4) {
				txtTip.setText(R.string.guide5_tip);
			} else if (position == 5) {
				txtTip.setText(R.string.guide6_tip);
			}

			changeDotsBg(currentItem % imageViews.size());
			if (currentItem == imageViews.size() - 1) {
				skipBtn.setText(R.string.ok);
			} else {
				skipBtn.setText(R.string.skip_btn_txt);
			}
		}

	}

	/**
	 * 按下返回键
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs SysTool.wantToExit on back, and the key still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SysTool.wantToExit(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
