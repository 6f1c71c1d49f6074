/*
 * Lists the known gateways, merged from the live gateway list and the database, and switches the
 * app to the one the user taps. An online gateway tapped in intranet mode over Wi‑Fi goes through
 * a sync: SysTool.switchGatewaySync reports through GuidCallBack, sync data arrives as a broadcast
 * to syncReceiver, and a one-second Timer gives up after Parameter.SYNC_TIMEOUT ticks. Any other
 * tap shows a progress dialog and runs WlanServerConnection, whose integer result drives the
 * handler's switch. chooseGwID is set on each tap and read later by the handler, the worker
 * threads, the receiver and the callbacks.
 */
package com.pelletia.ledo.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface.ICallBack;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.WlanServerConnection;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.GateWayInfo;
import com.pelletia.viwa.LightReciver;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.GateWayManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint( { "NewApi", "HandlerLeak" })
public class OpitionSelectDialog extends Activity {
	private AlertDialog mProgress;
	// Starts empty rather than null so the adapter's equals check never throws; reread in onResume
	// and used only to highlight the current gateway's row.
	private String mGateWayId = "";
	private String chooseGwID;// 选择的网关ID
	private SelectAdapter mAdapter;
	// Replaced as a whole in onResume and on gateway updates, and always handed to the adapter
	// too, so a tapped position indexes the same list the rows show.
	private ArrayList<GateWayInfo> allGwList = new ArrayList<GateWayInfo>();
	private IntentFilter filterSync;
	private ListView mListView;
	private ICallBack interBack;
	private SyncTimerTask syncTask;
	// 用作终止UDP线程的定时器
	private Timer syncTimer;
	// Seconds elapsed in the current sync, counted on the Timer thread.
	private int syncTime = 0;
	// These codes share the handler's what values with codes 1 to 3, which come from
	// WlanServerConnection and switchToWlan results.
	private final int SWITCH_WLAN_SUCCESS = 4;
	private final int SHOW_SWITCH_WLAN_DIALOG = 5;
	private final int DISMISS_DIALOG = 6;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opition_select_rssi_dialog);
		filterSync = new IntentFilter();
		filterSync.addAction("lightserver.get.sync.update");
		filterSync.addAction("lightserver.gateway.update");
		// Registered here and unregistered in onDestroy; one receiver serves both sync data and
		// gateway-list updates.
		registerReceiver(syncReceiver, filterSync);
		// Built before the click listener exists, so a tap always has a callback to pass along.
		interBack = new GuidCallBack();
		TextView title = (TextView) findViewById(R.id.titleName);
		title.setText(R.string.option_select);
		mListView = (ListView) findViewById(R.id.optionList);
		mAdapter = new SelectAdapter(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				chooseGwID = allGwList.get(position).getGateWayID();
				// Only an online gateway (state 1), in intranet mode, with Wi‑Fi up, takes the
				// sync path; everything else tries the WLAN connection.
				if (allGwList.get(position).getState() == 1
						&& ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel
						&& SysTool.isWifiConnected(OpitionSelectDialog.this)) {
					SysTool.switchGatewaySync(OpitionSelectDialog.this,
							chooseGwID, interBack);
				} else {
					// mProgress is created in onResume, so it is null only if a tap could come
					// before the first resume.
					if (mProgress != null) {
						mProgress.show();
					}
					new WlanServerConnection(chooseGwID, new ICallBack() {
						private static final long serialVersionUID = 1L;

						@Override
						public void CallBack(Object... arg) {
							// arg[0] is the integer result code. The handler was created on the
							// main thread, so sending the code moves its handling there whatever
							// thread calls back.
							handler.sendEmptyMessage((Integer) arg[0]);
						}
					}).start();
				}
			}
		});

	}

	private void startSyncTimer() {
		// Reset so each sync gets the full timeout, not what is left from an earlier one.
		syncTime = 0;
		syncTask = new SyncTimerTask();
		syncTimer = new Timer();
		// 60s终止该任务
		syncTimer.scheduleAtFixedRate(syncTask, 0L, 1 * 1000L);
	}

	// 同步结束后的操作
	private void killSyncTimer() {
		// Both fields are nulled, so a later call from the receiver, the timeout task or onDestroy
		// does nothing. onDestroy also reads a non-null syncTimer as "sync still running".
		if (syncTask != null) {
			syncTask.cancel();
			syncTask = null;
		}
		if (syncTimer != null) {
			syncTimer.cancel();
			syncTimer = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity are reported as unhandled.
		return false;
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mGateWayId = SysTool.getCurrentGatewayID(this);
		// A new progress dialog and a fresh gateway list are built on every resume, so returning
		// to the screen shows current gateways.
		mProgress = SysTool.CreateDialog(this,getString(R.string.choosing_gateway_wait));
		allGwList = SysTool.getAllGwList(ViwaHandle.getGateWayList(),
				GateWayManager.getGateWayFromDB(this));
		mAdapter.setData(allGwList);
		mAdapter.notifyDataSetChanged();
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (syncReceiver != null) {
			unregisterReceiver(syncReceiver);
			// Cleared after unregistering so a second onDestroy pass cannot unregister it twice.
			syncReceiver = null;
		}
		// A sync still waiting ends with the screen: no more waiting for the shared setup.
		if (syncTimer != null) {
			killSyncTimer();
			ViwaHandle.stopSyncUdpServer(this);
		}
	}

	/**
	 * 重写handleMessage
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Code 1 means the gateway can be reached over WLAN. switchToWlan runs off the
				// main thread, and its return code comes back here as the next message.
				SwitchGatewayThread mThread = new SwitchGatewayThread();
				mThread.start();
				break;
			case 2:
				// Codes 2 and 3 are failures: drop the progress dialog and explain with a
				// five-second toast.
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				CustomToast.showToast(OpitionSelectDialog.this,
						R.string.need_open_wlan_mode, 5000);
				break;
			case 3:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				CustomToast.showToast(OpitionSelectDialog.this,
						R.string.can_not_search_internet, 5000);
				break;
			case SWITCH_WLAN_SUCCESS:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				// Success: make the chosen gateway the default, tell listeners via
				// "switch.net.mode", and close the list.
				SysTool.saveDefaultGateway(OpitionSelectDialog.this, chooseGwID);
				sendBroadcast(new Intent("switch.net.mode"));
				finish();
				break;
			case SHOW_SWITCH_WLAN_DIALOG:
				// The gateway wants a password. The dialog's callback passes a Boolean in
				// result[0]: true takes the success path (4), false just dismisses the progress
				// dialog (6).
				SysTool.SwitchWlanNeedPasswdDialog(OpitionSelectDialog.this,
						chooseGwID, new ICallBack() {
							private static final long serialVersionUID = 1L;

							@Override
							public void CallBack(Object... result) {
								boolean taken = (Boolean) result[0];
								if (taken) {
									handler.sendEmptyMessage(SWITCH_WLAN_SUCCESS);
								} else {
									handler.sendEmptyMessage(DISMISS_DIALOG);
								}
							}

						});
				break;
			case DISMISS_DIALOG:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				break;
			default:
				break;

			}

		}

	};

	/**
	 * 切换wlan线程
	 * 
	 */
	class SwitchGatewayThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Whatever switchToWlan returns becomes a message. For example, 4 saves the gateway
			// and finishes, and 5 asks for a password.
			handler.sendEmptyMessage(SysTool.switchToWlan(OpitionSelectDialog.this, chooseGwID));
		}

	}

	class SelectAdapter extends BaseAdapter {
		private ArrayList<GateWayInfo> mInfo;
		/**
		 * Keeps one inflated row per position instead of recycling convertView. setData clears it
		 * so rows are rebuilt when the list is replaced.
		 */
		private HashMap<Integer, View> mHash;
		private Context mContext;

		public SelectAdapter(Context context) {
			mContext = context;
		}

		public void setData(ArrayList<GateWayInfo> info) {
			mHash = new HashMap<Integer, View>();
			mInfo = info;
		}

		@Override
		public int getCount() {
			return mInfo == null ? 0 : mInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; a row is reused only from mHash for this same position.
			View myView = mHash.get(position);
			ViwaHolder holder = null;
			if (myView == null) {
				holder = new ViwaHolder();
				myView = LayoutInflater.from(mContext).inflate(
						R.layout.gateway_list_item, null);
				holder.gatewayItem = (RelativeLayout) myView
						.findViewById(R.id.gatewayItem);
				holder.itemImage = (ImageView) myView
						.findViewById(R.id.itemImage);
				holder.itemContent = (TextView) myView
						.findViewById(R.id.itemContent);
				holder.itemContentMac = (TextView) myView
						.findViewById(R.id.itemContentMac);
				holder.itemStatus = (TextView) myView
						.findViewById(R.id.itemStatus);
				myView.setTag(holder);
				mHash.put(position, myView);
			} else {
				holder = (ViwaHolder) myView.getTag();
			}
			// Every field is set again on each call, so a cached row shows the current data for
			// its position.
			holder.itemImage.setImageResource(R.drawable.option_select);
			holder.itemContent.setText(mInfo.get(position).getGateWayID());
			holder.itemContentMac.setText(mInfo.get(position).getMacAddress());
			if (mInfo.get(position).getState() == 1) {
				holder.itemStatus.setText(R.string.online);
			} else {
				holder.itemStatus.setText(R.string.outline);
			}

			// In extranet mode the online/offline text is hidden.
			if (ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel) {
				holder.itemStatus.setVisibility(View.GONE);
			}

			// The current gateway gets the "chosen" background, shifted 15 px from the left; other
			// rows get the normal selector.
			if (mGateWayId.equals(mInfo.get(position).getGateWayID())) {
				holder.gatewayItem
						.setBackgroundResource(R.drawable.choose_item_right);
				holder.gatewayItem.setPadding(15, 0, 0, 0);
			} else {
				holder.gatewayItem
						.setBackgroundResource(R.drawable.choose_eara_item_selector);
			}
			return myView;
		}

		class ViwaHolder {
			RelativeLayout gatewayItem;
			ImageView itemImage;
			TextView itemContent;
			TextView itemContentMac;
			TextView itemStatus;
		}
	}

	private LightReciver syncReceiver = new LightReciver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if (intent.getAction().equals("lightserver.get.sync.update")) {
				String data = intent.getStringExtra("lightserver.sync.data");

				Log.d("qjp", "-----------UDP_DATA--data:" + data);
				// Only data that parses as JSON and is saved to the database ends the sync.
				// Anything else is logged and the timer keeps running until a good packet or the
				// timeout.
				if (ViwaHandle.isRightJsonFormat(data)) {
					// 收到的UDP组播可以解析
					boolean result = ViwaHandle.saveSyncDataToDatabase(
							OpitionSelectDialog.this, data);
					Log.d("qjp", "--------------result:" + result);
					if (result) {
						// Stop counting and the UDP server first, so the timeout task cannot also
						// fire its failure dialog.
						killSyncTimer();
						ViwaHandle.stopSyncUdpServer(OpitionSelectDialog.this);
						SysTool.addGuidConfig(OpitionSelectDialog.this,chooseGwID);
						SysTool.saveDefaultGateway(OpitionSelectDialog.this,chooseGwID);
						SysTool.setKeyForGateway(OpitionSelectDialog.this, "","");
						SysTool.DissmissSyncDialog(OpitionSelectDialog.this);
						// The sync dialog is replaced by one built with code 7; the timeout path
						// builds it with code 6.
						SysTool.CreateSyncDialog(OpitionSelectDialog.this,interBack, 7);
					} else {
						Log.d("qjp", "-----------not Right DataFormat---");
					}
				} else {
					Log.d("qjp", "-----------not Right DataFormat---");
				}

			} else if (intent.getAction().equals("lightserver.gateway.update")) {
				// A gateway-list change rebuilds the rows and resets the adapter, which also
				// clears its row cache.
				allGwList = SysTool.getAllGwList(ViwaHandle.getGateWayList(),
						GateWayManager.getGateWayFromDB(OpitionSelectDialog.this));
				mAdapter.setData(allGwList);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 60s后取消UDP线程的定时器
	 * 
	 */
	class SyncTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread, not the UI thread.
			syncTime++;
			if (syncTime >= Parameter.SYNC_TIMEOUT) {
				killSyncTimer();
				ViwaHandle.stopSyncUdpServer(OpitionSelectDialog.this);
				// Dialog work must run on the UI thread, so it is posted there after the timer is
				// already stopped.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (SysTool.alertDailag != null
								&& SysTool.alertDailag.isShowing()) {
							SysTool.alertDailag.dismiss();
							SysTool.alertDailag = null;
						}
						SysTool.CreateSyncDialog(OpitionSelectDialog.this,interBack, 6);
					}

				});

			}
		}

	}

	class SetPwThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Runs the key check off the main thread; checkGatewayKey gets interBack to report its
			// outcome.
			SysTool.checkGatewayKey(OpitionSelectDialog.this, chooseGwID, interBack);
		}

	}

	/**
	 * 同步返回的回调
	 * 
	 */
	class GuidCallBack implements ICallBack {
		private static final long serialVersionUID = 1L;

		@Override
		public void CallBack(Object... result) {
			// result[0] selects the step: 5 starts the sync timeout, 6 is ignored, 7 records the
			// gateway and checks its key. Any other value, null included, closes the guide
			// screens, records the gateway and finishes.
			if (result[0] != null && (Integer) result[0] == 5) {
				// 开始同步计时
				startSyncTimer();
			} else if (result[0] != null && (Integer) result[0] == 6) {
				// 不做处理
			} else if (result[0] != null && (Integer) result[0] == 7) {
				SysTool.destroAllGuidActivity();
				SysTool.addGuidConfig(OpitionSelectDialog.this,chooseGwID);
				SysTool.saveDefaultGateway(OpitionSelectDialog.this,chooseGwID);
				SetPwThread mThread = new SetPwThread();
				mThread.start();
				
			} else {
				SysTool.destroAllGuidActivity();
				SysTool.addGuidConfig(OpitionSelectDialog.this,chooseGwID);
				finish();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the list but is still passed on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
