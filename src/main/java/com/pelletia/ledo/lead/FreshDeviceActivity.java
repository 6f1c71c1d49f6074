/*
 * Lets the user put a gateway into add mode and watch the count of lamps it reports. On start the
 * gateway's lamp list is loaded once, and if it is empty FressDeviceThread polls the gateway
 * directly up to ten times until onPause. Confirming the add dialog runs FreshDeviceThread, which
 * turns add mode and auto detect on and starts a one-second Timer. That Timer's task reloads the
 * list and posts messages to handler. On the main thread, handler shows the progress dialog and
 * refreshes the counts, and on STOP_DETETE it cancels the timer and turns both modes off.
 */
package com.pelletia.ledo.lead;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.LampProgressDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FreshDeviceActivity extends Activity implements View.OnClickListener {
	private static Context context;
	private ArrayList<ViwaInfo> mLampList;
	/**
	 * True while an add session runs. FreshDeviceThread sets it and STOP_DETETE clears it, so a
	 * second confirmation during a session starts nothing new.
	 */
	private boolean isEnableButton = false;
	/**
	 * Set in onPause, and checked by the polling thread after each gateway query to end its loop.
	 */
	private boolean isExitThread = false;
	private Dialog mProgressDialog;
	private TextView text;
	private String mGateWayID;
	private Dialog tipDialog;
	private Thread fressThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fresh_device_tip_view);
		context = this;
		mGateWayID = getIntent().getStringExtra("GATEWAYID");
		// 添加设备按钮注册事件
		Button AddDevice_btn = (Button) findViewById(R.id.add_device_btn);
		AddDevice_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog = createAddDevTipDialog();
				tipDialog.show();
			}
		});

		// 确定按钮注册事件
		Button next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		ImageButton return_button = (ImageButton) findViewById(R.id.free_device_return);
		return_button.setOnClickListener(this);

		mProgressDialog = LampProgressDialog.create(this, getResources()
				.getString(R.string.add_devices));
		mProgressDialog.setCancelable(false);

		text = (TextView) findViewById(R.id.fresh_device_detail);
		// 查看是否有设备
		mLampList = ViwaHandle.getLampInfoWithGateWayID(mGateWayID);
		setText();
		// A null or empty list is the only case that starts polling; when lamps are already known,
		// the count stays as loaded here.
		if (mLampList == null || mLampList.size() == 0) {
			// 轮询网关的设备列表
			fressThread = new FressDeviceThread();
			fressThread.start();
		}
	}

	/**
	 * Writes the lamp count into the detail text, using 0 for a null list. The plural word is used
	 * only above one, so 0 and 1 both take the singular, while 3 lamps gives device_detail
	 * formatted with 3 and devices.
	 */
	private void setText() {
		int fressDevNum = 0;
		if (mLampList != null && mLampList.size() != 0) {
			fressDevNum = mLampList.size();
		}
		String txt = String.format(getResources().getString(
				R.string.device_detail), fressDevNum,
				fressDevNum > 1 ? getString(R.string.devices)
						: getString(R.string.device));
		text.setText(txt);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The interrupt cuts the thread's one-second sleep short, and the flag then stops its loop
		// at the next check.
		if (fressThread != null) {
			fressThread.interrupt();
		}
		isExitThread = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An add session still running ends as its last tick would end it, and nothing posted for
		// this screen is handled after it.
		if (isEnableButton) {
			handler.handleMessage(handler.obtainMessage(STOP_DETETE));
		}
		// Drops any messages the timer task posted after the stop above, and turns auto detect off
		// even if no session ran.
		handler.removeCallbacksAndMessages(null);
		ViwaHandle.SetViwaAutoDetect(mGateWayID, false);
	}

	public static void destroyActivity() {
		if (context != null) {
			((Activity) context).finish();
			context = null;
		}

	}

	// 页面点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			Intent intent = new Intent();
			intent.putExtra("GATEWAYID", mGateWayID);
			intent.setClass(FreshDeviceActivity.this,
					RenameDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.free_device_return:
			context = null;
			FreshDeviceActivity.this.finish();
			break;
		default:
			break;
		}
	}

	// 创建添加设备Dialog
	private Dialog createAddDevTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FreshDeviceActivity.this);
		builder.setTitle(R.string.open_dev_for_add);
		View mView = LayoutInflater.from(FreshDeviceActivity.this).inflate(
				R.layout.guid_add_dev_view, null);
		builder.setView(mView);

		builder.setPositiveButton(R.string.add_device,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Starts a new thread for each confirmation; if a session is still
						// running, that thread returns without doing anything.
						new FreshDeviceThread().start();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog mDialog = builder.create();
		return mDialog;
	}

	// 执行添加设备操作
	class FreshDeviceThread extends Thread {
		@Override
		public void run() {
			// 调用网关api接口
			super.run();
			if (!isEnableButton) {
				isEnableButton = true;
				// 这里要先将网管的密钥恢复
				SysTool.setKeyForGateway(FreshDeviceActivity.this, "", "");
				// Turns add mode on with 1 here; STOP_DETETE turns it off again with 0.
				ViwaHandle.AddViwaIntoDevice(mGateWayID, 1);
				ViwaHandle.SetViwaAutoDetect(mGateWayID, true);
				// This runs off the main thread, so the dialog is created and shown through
				// handler.
				handler.sendEmptyMessage(SHOW_DIALOG);
				mTimer = new Timer(true);
				mTask = new task();
				// The first tick runs at once, then every 1000 ms on the Timer's daemon thread.
				mTimer.schedule(mTask, 0, 1000);
			}
		}
	}

	Timer mTimer;
	task mTask;

	class task extends TimerTask {
		@Override
		public void run() {
			mLampList = ViwaHandle.getLampInfoWithGateWayID(mGateWayID);
			handler.sendEmptyMessage(FRESH_TEXT);
			// The counter is checked before it is incremented, so the first tick to see 16 is the
			// 17th, about 16 seconds after the start.
			if (ScanTimoutCount > DETECT_TIME) {
				handler.sendEmptyMessage(STOP_DETETE);
			}
			ScanTimoutCount++;
		}
	}

	private int ScanTimoutCount = 0;
	private final int SHOW_DIALOG = 0;
	private final int FRESH_TEXT = 1;
	private final int STOP_DETETE = 2;
	private final int DETECT_TIME = 15;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				// Makes a fresh dialog for each session, because the stop case sets this field to
				// null.
				mProgressDialog = LampProgressDialog.create(
						FreshDeviceActivity.this, getResources().getString(
								R.string.add_devices));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				break;
			case FRESH_TEXT:
				setText();
				// Updates the dialog text only while the dialog is showing, using the same plural
				// rule as setText.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					TextView tx = LampProgressDialog.getTextView();
					if (tx != null) {
						int devCount = 0;
						if (mLampList != null) {
							devCount = mLampList.size();
						}
						String str = null;
						if (devCount > 1) {
							str = getString(R.string.devices);
						} else {
							str = getString(R.string.device);
						}
						tx.setText(String.format(
								getString(R.string.add_devices_result),
								devCount, str));
					}
				}
				break;
			case STOP_DETETE:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
				if (mTask != null) {
					mTask.cancel();
				}
				// Undoes what FreshDeviceThread turned on and resets the counter and the flag, so
				// the add dialog can start a new session.
				ViwaHandle.AddViwaIntoDevice(mGateWayID, 0);
				ViwaHandle.SetViwaAutoDetect(mGateWayID, false);
				ScanTimoutCount = 0;
				isEnableButton = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 在没有设备的时候关闭自动检测，轮询网关的设备列表并刷新显示
	 */
	class FressDeviceThread extends Thread {
		@Override
		public void run() {
			// 调用网关api接口
			super.run();
			// Keeps auto detect off while polling. Each pass replaces mLampList with the gateway's
			// direct list, including the pass that notices the exit flag.
			ViwaHandle.SetViwaAutoDetect(mGateWayID, false);
			for (int i = 0; i < 10; i++) {
				mLampList = ViwaHandle.getViwaListDirect(mGateWayID);
				if (isExitThread) {
					break;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setText();
					}
				});
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
