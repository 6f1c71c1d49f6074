/*
 * Entry screen of the setup guide for one gateway. Sync opens SyncConfigActivity and next opens
 * FreshDeviceActivity, each with the GATEWAYID extra. Skip and the back key open a confirmation
 * dialog whose only button leaves the guide. Leaving runs the static ignoreCall, which records an
 * analytics event outside debug mode and then calls ExitActivity to notify inter and finish.
 */
package com.pelletia.ledo.lead;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.tikteck.R;
import com.umeng.analytics.MobclickAgent;

public class GuidMainActivity extends Activity implements View.OnClickListener {
	private static Context context;
	private String gatewayID = "";
	/**
	 * Called with a single null argument when the guide is left. Nothing here assigns it, and when
	 * it is null, leaving only finishes the screen.
	 */
	public static CustomInterface.ICallBack inter;
	/**
	 * Replaced on every onCreate, so it refers to the most recently created instance.
	 */
	public static CustomInterface.ICallBack ignoreCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid_main_view);
		context = this;

		gatewayID = getIntent().getStringExtra("GATEWAYID");
		// 设置跳过操作,确认后离开页面
		Button skip_btn = (Button) findViewById(R.id.skip_btn);
		skip_btn.setOnClickListener(this);

		// 设置同步配置操作
		Button sync_btn = (Button) findViewById(R.id.sync_btn);
		sync_btn.setOnClickListener(this);

		// 确定按钮注册事件
		Button next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);

		// 跳过指引的回调
		ignoreCall = new IgnoreCall();

	}

	// 离开指引界面
	private void ExitActivity() {
		if (inter != null) {
			inter.CallBack((Object) null);
		}
		// Clearing the static reference stops destroyActivity from finishing this instance a
		// second time.
		context = null;
		GuidMainActivity.this.finish();
	}

	class IgnoreCall implements CustomInterface.ICallBack {

		private static final long serialVersionUID = 1L;

		@Override
		public void CallBack(Object... result) {
			if (!UserEvent.EVENT_DEBUG_MODE)
				MobclickAgent.onEvent(GuidMainActivity.this, "guid_skip");
			ExitActivity();
		}

	}

	// 页面点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip_btn:
			createIgnoreDialog();
			break;
		case R.id.sync_btn:
			Intent intent_sync = new Intent();
			intent_sync.putExtra("GATEWAYID", gatewayID);
			intent_sync.setClass(GuidMainActivity.this, SyncConfigActivity.class);
			GuidMainActivity.this.startActivity(intent_sync);
			break;
		case R.id.next_btn:
			Intent intent_fresh = new Intent();
			intent_fresh.putExtra("GATEWAYID", gatewayID);
			intent_fresh.setClass(GuidMainActivity.this,
					FreshDeviceActivity.class);
			GuidMainActivity.this.startActivity(intent_fresh);
			break;
		default:
			break;
		}
	}

	private void createIgnoreDialog() {
		// Built on the static context, which onCreate sets to this instance.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.tips));
		builder.setMessage(R.string.use_wlan_please_set_pwd);

		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ignoreCall.CallBack();
					}
				});
		builder.create();
		// The dialog has a single positive button and cannot be cancelled, so confirming is the
		// only way to close it, and confirming exits the guide.
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back opens the same confirmation dialog as the skip button, once for a press and release,
		// and leaves only through it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				createIgnoreDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Finishes the recorded instance, if any, and clears the reference.
	 */
	public static void destroyActivity() {
		if (context != null) {
			((Activity) context).finish();
			context = null;
		}
	}
}
