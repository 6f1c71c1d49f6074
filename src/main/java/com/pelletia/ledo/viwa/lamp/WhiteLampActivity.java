/*
 * Runs the control screen for a white lamp, either a single device, a scene entry or a group, with
 * a brightness bar, a flicker bar and an on/off switch. Each user action stores the chosen level
 * as a two-digit hex string, puts it in the shared SendQueue (first_buffer for brightness,
 * second_buffer for flicker) and starts a LooperThread that empties those buffers through
 * ViwaHandle. The mode string from the intent sets the title, which controls are visible and where
 * saveViwaConfig writes the final state on return or back. Send errors reach the UI thread through
 * the handler as messages 3 and 4.
 */
package com.pelletia.ledo.viwa.lamp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface.ICallBack;
import com.pelletia.ledo.setting.ExpandTabView;
import com.pelletia.ledo.setting.ExpandTabView.OnButtonClickListener;
import com.pelletia.ledo.timetask.TimeTaskListActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SendQueue;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UpdateDevStateListener;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class WhiteLampActivity extends Activity implements OnSeekBarChangeListener, OnClickListener {

	private SeekBar flickerSeek, brightSeek;
	private ImageView switchBtn, brightIcon, flickerIcon;
	private TextView whiteTitle;
	private ImageButton retBtn, timeTask;
	/**
	 * Device ids from the intent. The first entry supplies the title, the device type code (its
	 * first two characters) and the id that is saved, so the list must not be empty.
	 */
	private ArrayList<String> mViwaList = null;
	/**
	 * mBrightValue and mFlickerValue are two-digit lowercase hex levels, for example progress 128
	 * becomes "80". mFlickerValue stays null until the switch or the flicker bar sets it.
	 */
	private String mBrightValue, mFlickerValue, mGateWayID, model;
	private boolean isMaster;
	private SendQueue sendMsg;
	public static ICallBack callBack;
	/**
	 * groupID stays -1 unless the mode is neither scene nor light. exceptionTimeout is how many
	 * error-4 results one drain counts before it posts message 4.
	 */
	private int groupID = -1, secondBuf, exceptionTimeout = 3;
	private LampDataInfo dataInfo;
	/**
	 * Set when message 4 arrives. onDestroy then broadcasts "switch.net.mode" if the net mode is
	 * ExtraNetModel.
	 */
	private boolean fressDevListForNetworkException = false;
	public static UpdateDevStateListener updateStateListener;
	/**
	 * The last levels the user chose. Switching the lamp off leaves them untouched so switching it
	 * on again can restore them.
	 */
	private String mRecordFlicker = Parameter.LAMP_OFF, mRecordBright = Parameter.LAMP_ON;
	private ExpandTabView rename;

	/**
	 * Created on the UI thread, so the sender thread's messages run here. Message 3 opens the key
	 * dialog unless one is already flagged as showing. Message 4 shows a network toast for 3000 ms
	 * and marks the device list for refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (!SysTool.showPwdDialog) {
					SysTool.showSetKeyDialog(WhiteLampActivity.this, mGateWayID, false, false, false, false);
				}
				break;
			case 4:
				CustomToast.showToast(WhiteLampActivity.this, R.string.net_exception, 3000);
				fressDevListForNetworkException = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.white_lamp);
		flickerSeek = (SeekBar) this.findViewById(R.id.white_lamp_flicker_seekbar);
		flickerSeek.setOnSeekBarChangeListener(this);
		brightSeek = (SeekBar) this.findViewById(R.id.white_lamp_bright_seekbar);
		brightSeek.setOnSeekBarChangeListener(this);
		switchBtn = (ImageView) this.findViewById(R.id.white_lamp_switch);
		switchBtn.setOnClickListener(this);
		brightIcon = (ImageView) this.findViewById(R.id.white_lamp_bright_icon);
		flickerIcon = (ImageView) this.findViewById(R.id.white_lamp_flicker_icon);
		whiteTitle = (TextView) this.findViewById(R.id.white_lamp_title);
		retBtn = (ImageButton) this.findViewById(R.id.white_lamp_return);
		retBtn.setOnClickListener(this);
		timeTask = (ImageButton) this.findViewById(R.id.white_timer_btn);
		timeTask.setOnClickListener(this);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Extras must be present and must carry the mode and the id list, or the lines below
		// throw.
		isMaster = bundle.getBoolean(Parameter.IS_MASTER);
		model = bundle.getString(Parameter.DRAG_MODEL);
		mViwaList = bundle.getStringArrayList("viwaid_list");
		rename =(ExpandTabView) this.findViewById(R.id.white_lamp_rename);
		mGateWayID = SysTool.getCurrentGatewayID(this);
		dataInfo = (LampDataInfo) bundle.getSerializable(Parameter.LAMP_DATA_INFO);
		// Scene mode hides renaming and timers. Light mode titles by the device name. Any other
		// mode is treated as a group and reads its name and id.
		if (model.equals("scene model")) {
			rename.setVisibility(View.GONE);
			whiteTitle.setText(ViwaManager.getViwaNameWithID(this, mViwaList.get(0)));
			timeTask.setVisibility(View.GONE);
		} else if (model.equals("light model")) {
			whiteTitle.setText(ViwaManager.getViwaNameWithID(this, mViwaList.get(0)));
		} else {
			whiteTitle.setText(bundle.getString(Parameter.GROUP_NAME));
			groupID = bundle.getInt(Parameter.GROUP_ID);
		}
		// The first two characters of the first id are parsed as a decimal number, for example
		// "25..." gives 25.
		rename.setCtlModeAndDevType(groupID, model, Integer.parseInt(mViwaList.get(0).substring(0, 2)), SysTool.getCurrentGatewayID(this), mViwaList, isMaster);
		rename.setOnButtonClickListener(new OnButtonClickListener() {
			@Override
			public void onClick(int selectPosition) {
				// Renaming passes the current brightness followed by the "ffffff" colour, so a
				// brightness of "80" sends "80ffffff".
				rename.setContentValue(model, mGateWayID, mViwaList, mRecordBright + "ffffff", whiteTitle);
			}
		});
		// The gateway id must be a decimal number for parseLong to succeed.
		ViwaLib.ViwaAutoDetect(Long.parseLong(mGateWayID), false);
		sendMsg = new SendQueue();
		// With saved data, the icons and bars start from the stored hex levels, for example
		// flicker "0a" sets progress 10.
		if (dataInfo != null) {
			mBrightValue = dataInfo.getLampBright();
			if (mBrightValue.equals(Parameter.LAMP_OFF)) {
				switchBtn.setBackgroundResource(R.drawable.white_lamp_off);
				brightIcon.setBackgroundResource(R.drawable.sun_off);
			} else {
				switchBtn.setBackgroundResource(R.drawable.white_lamp_on);
				brightIcon.setBackgroundResource(R.drawable.sun_on);
			}
			mRecordFlicker = dataInfo.getLampFlicker();
			if (mRecordFlicker.equals(Parameter.LAMP_OFF))
				flickerIcon.setBackgroundResource(R.drawable.thunder_off);
			else
				flickerIcon.setBackgroundResource(R.drawable.thunder_on);
			flickerSeek.setProgress(Integer.valueOf(mRecordFlicker, 16));
			mRecordBright = mBrightValue;
			brightSeek.setProgress(Integer.valueOf(mBrightValue, 16));
		} else {
			switchBtn.setBackgroundResource(R.drawable.white_lamp_on);
			mBrightValue = Parameter.LAMP_ON;
			brightIcon.setBackgroundResource(R.drawable.sun_on);
			mRecordBright = mBrightValue;
			brightSeek.setProgress(Integer.valueOf(mBrightValue, 16));
		}
		// Starts a drain. It sends nothing unless a buffer already holds a value.
		new LooperThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.white_timer_btn:
			Intent mintent = new Intent();
			mintent.putExtra("GATEWAY_ID", mGateWayID);
			mintent.putExtra("VIWA_LIST", mViwaList);
			// Only group mode passes a group name to the timer list.
			if (model.equals("group model"))
				mintent.putExtra(Parameter.GROUP_NAME, whiteTitle.getText().toString());
			mintent.putExtra("FLICKER", mRecordFlicker);
			mintent.putExtra(Parameter.TIME_TASK_MODE, model);
			mintent.setClass(this, TimeTaskListActivity.class);
			this.startActivity(mintent);
			break;
		case R.id.white_lamp_return:
			saveViwaConfig();
			finish();
			break;
		case R.id.white_lamp_switch:
			// When the lamp is on, both levels are set to LAMP_OFF. When it is off, the recorded
			// brightness is restored (LAMP_ON if the record was off) along with the recorded
			// flicker, and a nonzero flicker is queued so it is resent after the brightness.
			if (!mBrightValue.equals(Parameter.LAMP_OFF)) {
				mBrightValue = Parameter.LAMP_OFF;
				mFlickerValue = Parameter.LAMP_OFF;
				switchBtn.setBackgroundResource(R.drawable.white_lamp_off);
			} else {
				if (mRecordBright.equals(Parameter.LAMP_OFF))
					mRecordBright = Parameter.LAMP_ON;
				mBrightValue = mRecordBright;
				mFlickerValue = mRecordFlicker;
				if (!mFlickerValue.equals(Parameter.LAMP_OFF)) {
					sendMsg.second_buffer = mFlickerValue;
				}
			}
			if (!mBrightValue.equals(Parameter.LAMP_OFF)) {
				switchBtn.setBackgroundResource(R.drawable.white_lamp_on);
			} else {
				switchBtn.setBackgroundResource(R.drawable.white_lamp_off);
			}
			if (mFlickerValue.equals(Parameter.LAMP_OFF)) {
				flickerIcon.setBackgroundResource(R.drawable.thunder_off);
			} else {
				flickerIcon.setBackgroundResource(R.drawable.thunder_on);
			}
			if (mBrightValue.equals(Parameter.LAMP_OFF)) {
				brightIcon.setBackgroundResource(R.drawable.sun_off);
			} else {
				brightIcon.setBackgroundResource(R.drawable.sun_on);
			}

			if (!UserEvent.EVENT_DEBUG_MODE) {
				if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel)
					MobclickAgent.onEvent(this, "whitelamp_lan_status_control");
				else
					MobclickAgent.onEvent(this, "whitelamp_wlan_status_control");
			}
			// The bars follow the new state, for example "ff" sets progress 255, and flicker off
			// resets the flicker bar to 0.
			brightSeek.setProgress(Integer.parseInt(mBrightValue, 16));
			if (!mFlickerValue.equals(Parameter.LAMP_OFF))
				flickerSeek.setProgress(Integer.parseInt(mFlickerValue, 16));
			else
				flickerSeek.setProgress(0);
			// A queued brightness is sent together with the flicker bar's current progress, so the
			// switch takes effect in a single drain.
			sendMsg.first_buffer = mBrightValue;
			new LooperThread().start();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a LampInfo for the listeners and a LampDataInfo for storage, both with type 25 and
	 * colour ffffff. Scene mode returns the data as the activity result, light mode updates the
	 * stored device, and any other mode updates the group. It then finishes the activity.
	 */
	private void saveViwaConfig() {
		LampInfo lampInfo = new LampInfo();
		lampInfo.setViwaID(mViwaList.get(0));
		lampInfo.setGateWayID(mGateWayID);
		lampInfo.setLampBright(mBrightValue);
		lampInfo.setLampColor("ffffff");
		lampInfo.setViwaType(25);
		LampDataInfo tInfo = new LampDataInfo();
		tInfo.setViwaid(mViwaList.get(0));
		tInfo.setLampBright(mBrightValue);
		// The flicker is taken from the bar rather than from mFlickerValue, so it is set even when
		// the bar was never moved, for example progress 10 becomes "0a".
		tInfo.setLampFlicker(String.format("%02x", flickerSeek.getProgress()));
		if (model.equals("scene model")) {
			tInfo.setViwatype(25);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(Parameter.LAMP_DATA_INFO, tInfo);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		} else if (model.equals("light model")) {
			ViwaManager.updateViwaNameOrAdd(this, mGateWayID, mViwaList.get(0), ViwaManager.getViwaNameWithID(this, mViwaList.get(0)), tInfo, SysTool.getViwaTypeWithID(mViwaList.get(0)));
			if (updateStateListener != null)
				updateStateListener.onUpdateViwaState(lampInfo);
		} else {
			// Keeps the image path, colour and position that came with the group data, so only the
			// levels change.
			if (dataInfo != null) {
				tInfo.setImagePath(dataInfo.getImagePath());
				tInfo.setLampColor(dataInfo.getLampColor());
				tInfo.setLampX(dataInfo.getLampX());
				tInfo.setLampY(dataInfo.getLampY());
			}
			LampGroupManager.updataLampGroup(this, groupID, tInfo, 25);
			if (updateStateListener != null)
				updateStateListener.onUpdateGroupState(groupID, lampInfo);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The static callback gets type 25, the first id and the brightness on every pause.
		if (callBack != null)
			callBack.CallBack(25, mViwaList.get(0), mBrightValue);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the gateway id so that later sends target the current gateway.
		mGateWayID = SysTool.getCurrentGatewayID(this);
		new LooperThread().start();
	}

	@Override
	protected void onDestroy() {
		if (fressDevListForNetworkException && ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel) {
			Intent intent = new Intent("switch.net.mode");
			this.sendBroadcast(intent);
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back saves the settings once, on its down event, before the default handling runs.
			saveViwaConfig();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Only reacts to changes the user makes. The level is sent live only in IntraNetModel; in
	 * other modes onStopTrackingTouch sends it when the finger lifts.
	 */
	@Override
	public void onProgressChanged(SeekBar seek, int pos, boolean isChanged) {
		if (isChanged) {
			switch (seek.getId()) {
			case R.id.white_lamp_bright_seekbar:
				mBrightValue = String.format("%02x", seek.getProgress());
				mRecordBright = mBrightValue;
				if (mBrightValue.equals(Parameter.LAMP_OFF)) {
					brightIcon.setBackgroundResource(R.drawable.sun_off);
				} else {
					brightIcon.setBackgroundResource(R.drawable.sun_on);
				}
				if (mBrightValue.equals("00")) {
					switchBtn.setBackgroundResource(R.drawable.white_lamp_off);
				} else {
					switchBtn.setBackgroundResource(R.drawable.white_lamp_on);
				}

				if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
					sendMsg.first_buffer = mBrightValue;
					new LooperThread().start();
				}
				break;
			case R.id.white_lamp_flicker_seekbar:
				mFlickerValue = String.format("%02x", seek.getProgress());
				mRecordFlicker = mFlickerValue;
				if (mFlickerValue.equals(Parameter.LAMP_OFF)) {
					flickerIcon.setBackgroundResource(R.drawable.thunder_off);
				} else {
					flickerIcon.setBackgroundResource(R.drawable.thunder_on);
				}

				if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
					sendMsg.second_buffer = mFlickerValue;
					new LooperThread().start();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Sends the final level on release in every net mode and records an analytics event that names
	 * the net mode and the control.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		switch (seek.getId()) {
		case R.id.white_lamp_bright_seekbar:
			mBrightValue = String.format("%02x", seek.getProgress());
			mRecordBright = mBrightValue;
			if (mBrightValue.equals(Parameter.LAMP_OFF)) {
				brightIcon.setBackgroundResource(R.drawable.sun_off);
			} else {
				brightIcon.setBackgroundResource(R.drawable.sun_on);
			}

			if (mBrightValue.equals("00")) {
				switchBtn.setBackgroundResource(R.drawable.white_lamp_off);
			} else {
				switchBtn.setBackgroundResource(R.drawable.white_lamp_on);
			}

			if (!UserEvent.EVENT_DEBUG_MODE) {
				if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel)
					MobclickAgent.onEvent(this, "whitelamp_lan_bright_control");
				else
					MobclickAgent.onEvent(this, "whitelamp_wlan_bright_control");
			}
			sendMsg.first_buffer = mBrightValue;
			new LooperThread().start();
			break;
		case R.id.white_lamp_flicker_seekbar:
			mFlickerValue = String.format("%02x", seek.getProgress());
			mRecordFlicker = mFlickerValue;
			if (mFlickerValue.equals(Parameter.LAMP_OFF)) {
				flickerIcon.setBackgroundResource(R.drawable.thunder_off);
			} else {
				flickerIcon.setBackgroundResource(R.drawable.thunder_on);
			}

			sendMsg.second_buffer = mFlickerValue;
			if (!UserEvent.EVENT_DEBUG_MODE) {
				if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel)
					MobclickAgent.onEvent(this, "whitelamp_lan_flicker_control");
				else
					MobclickAgent.onEvent(this, "whitelamp_wlan_flicker_control");
			}
			new LooperThread().start();
			break;
		default:
			break;
		}
	}

	// Drains the pending brightness/flicker commands and sends them to the lamps.
	class LooperThread extends Thread {
		/**
		 * Each pass clears one buffer before sending it, with brightness taken first. A value the
		 * UI writes during a send is picked up on the next pass, and the loop ends only when both
		 * buffers are null.
		 */
		public void run() {
			// Only one drain runs at a time. A thread started while another is draining waits for
			// it, then sends whatever the running loop left in the buffers.
			synchronized (sendMsg) {
				// error keeps the last send result, starting at -1, which takes no action. timeOut
				// counts per drain thread.
				int error = -1, timeOut = 0;
				while (sendMsg.first_buffer != null || sendMsg.second_buffer != null) {
					try {
						if (sendMsg.first_buffer != null) {
							sendMsg.first_buffer = null;
							error = ViwaHandle.ViwaSetFlickerVstate(mGateWayID, mViwaList, flickerSeek.getProgress(), mBrightValue + "ffffff");
						} else if (sendMsg.second_buffer != null) {
							secondBuf = Integer.valueOf(sendMsg.second_buffer, 16);
							sendMsg.second_buffer = null;
							// A flicker of zero sets brightness "00", then after 100 ms sets the
							// current brightness. A nonzero flicker is sent as a flicker command
							// with the current brightness.
							if (secondBuf == 0) {
								error = ViwaHandle.SetLampState(mGateWayID, mViwaList, "ffffff", "00");
								Thread.sleep(100);
								error = ViwaHandle.SetLampState(mGateWayID, mViwaList, "ffffff", mBrightValue);
							} else {
								error = ViwaHandle.ViwaSetFlickerVstate(mGateWayID, mViwaList, secondBuf, mBrightValue + "ffffff");
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// On result 3, the gateway key is set again from the default gateway's key,
					// and a nonzero return posts message 3. On result 4, every third one within
					// this drain posts message 4 and resets the count.
					switch (error) {
					case 3:
						int ret = SysTool.setKeyForGateway(WhiteLampActivity.this, mGateWayID, String.valueOf(SysTool.getKeyFromDefaultGateway(WhiteLampActivity.this, mGateWayID)));
						if (ret != 0)
							handler.sendEmptyMessage(3);
						break;
					case 4:
						timeOut++;
						if (timeOut == exceptionTimeout) {
							timeOut = 0;
							handler.sendEmptyMessage(4);
						}
						break;
					default:
						break;
					}
					try {
						// Waits 100 ms between sends, so a quick run of bar moves is sent at most
						// about ten times a second per drain.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
