/*
 * Drives the warm-lamp screen for one lamp, a group or a scene entry, as chosen by the "model"
 * extra. The intent's LampDataInfo, if present, seeds the brightness, flicker and colour fields,
 * which are hex strings. The picker, the two bars and the lamp button change these fields and then
 * call send, which marks the change in sendQueue and starts a LooperThread that pushes commands to
 * the gateway. Send results reach the main thread through handler. Leaving by the return button or
 * by back writes the fields out through saveViwaConfig, and onPause hands brightness and colour to
 * callBack.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.setting.ExpandTabView;
import com.pelletia.ledo.timetask.TimeTaskListActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SendQueue;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UpdateDevStateListener;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.ledo.widget.WarmPickerView;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Controls warm lamps: colour temperature, brightness and flicker, sent as they change. Back
 * saves the state for the lamp or the group, or in scene model returns it.
 */
@SuppressLint("HandlerLeak")
public class WarmLampActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		WarmPickerView.OnColorPositionChangeListener {
	/**
	 * Static so the opening screen can register before this one starts; saveViwaConfig reports the
	 * saved group or lamp state to it when it is set.
	 */
	public static UpdateDevStateListener updateDevStateListener;
	/**
	 * On every pause this gets type 27, the first id, the brightness and the colour.
	 */
	public static CustomInterface.ICallBack callBack;

	private SeekBar brightSeek, flickerSeek;
	private ImageView brightIcon, flickerIcon;
	private ImageButton lampButton;
	private TextView title;
	private WarmPickerView picker;
	private ExpandTabView rename;
	private ArrayList<String> viwaList;
	private String gatewayID, model;
	/**
	 * Stays -1 unless model is "group model", when it holds the GROUP_ID extra that saveViwaConfig
	 * stores under.
	 */
	private int groupID = -1;
	/**
	 * Hex strings, parsed with radix 16 into bar progress. recordBright keeps the last brightness
	 * that was not LAMP_OFF, so the lamp button can switch back to it and the rename panel gets a
	 * real brightness even while the lamp is off.
	 */
	private String bright = Parameter.LAMP_ON, recordBright = Parameter.LAMP_ON, flicker = Parameter.LAMP_OFF;
	private String color;
	/**
	 * Shared with LooperThread: each buffer marks a pending command, and a new value overwrites a
	 * pending one instead of queuing behind it.
	 */
	private final SendQueue sendQueue = new SendQueue();
	/**
	 * Set by LooperThread while it loops, so send starts a new thread only when none is draining
	 * sendQueue.
	 */
	private boolean isRunning = false;
	private LampDataInfo dataInfo;

	/**
	 * Created on the main thread, so messages posted from LooperThread are handled there and may
	 * show dialogs and toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 3 is posted for a send result of 3 after setKeyForGateway returned non-zero;
			// the dialog is skipped while SysTool.showPwdDialog is set. what 4 mirrors a send
			// result of 4.
			if (msg.what == 3 && !SysTool.showPwdDialog) {
				SysTool.showSetKeyDialog(WarmLampActivity.this, gatewayID, false, false, false, false);
			} else if (msg.what == 4) {
				CustomToast.showToast(WarmLampActivity.this, R.string.net_exception, 3000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warm_light_view);
		// The extras must carry DRAG_MODEL and viwaid_list, since model and viwaList are used
		// below without checks.
		Bundle bundle = getIntent().getExtras();
		model = bundle.getString(Parameter.DRAG_MODEL);
		viwaList = bundle.getStringArrayList("viwaid_list");
		dataInfo = (LampDataInfo) bundle.getSerializable(Parameter.LAMP_DATA_INFO);
		gatewayID = SysTool.getCurrentGatewayID(this);
		title = (TextView) findViewById(R.id.warm_title);
		brightSeek = (SeekBar) findViewById(R.id.warm_lamp_bright_seekbar);
		flickerSeek = (SeekBar) findViewById(R.id.warm_lamp_flicker_seekbar);
		brightIcon = (ImageView) findViewById(R.id.warm_lamp_bright_icon);
		flickerIcon = (ImageView) findViewById(R.id.warm_lamp_flicker_icon);
		lampButton = (ImageButton) findViewById(R.id.warm_view_lamp_button);
		picker = (WarmPickerView) findViewById(R.id.picker_view);
		rename = (ExpandTabView) findViewById(R.id.warm_rename_btn);
		ImageButton timer = (ImageButton) findViewById(R.id.warm_view_timer_button);
		brightSeek.setOnSeekBarChangeListener(this);
		flickerSeek.setOnSeekBarChangeListener(this);
		lampButton.setOnClickListener(this);
		timer.setOnClickListener(this);
		findViewById(R.id.warm_return_btn).setOnClickListener(this);
		picker.setColorPostionChangeListener(this);
		// Group screens take the title and id from the extras; for the others the title is the
		// stored name of the first id in viwaList.
		if (model.equals("group model")) {
			groupID = bundle.getInt(Parameter.GROUP_ID);
			title.setText(bundle.getString(Parameter.GROUP_NAME));
		} else {
			title.setText(ViwaManager.getViwaNameWithID(this, viwaList.get(0)));
		}
		// A scene entry only records a state, so renaming and timers are hidden.
		if (model.equals("scene model")) {
			rename.setVisibility(View.GONE);
			timer.setVisibility(View.GONE);
		}
		rename.setCtlModeAndDevType(groupID, model, 27, gatewayID, viwaList, bundle.getBoolean(Parameter.IS_MASTER));
		rename.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {
			@Override
			public void onClick(int selectPosition) {
				// The panel gets brightness and colour joined, e.g. "c8" + "f3d2ad" = "c8f3d2ad".
				rename.setContentValue(model, gatewayID, viwaList, recordBright + color, title);
			}
		});
		// Without LampDataInfo the field defaults stay: brightness LAMP_ON, flicker LAMP_OFF, and
		// the colour the picker starts with.
		if (dataInfo != null) {
			bright = dataInfo.getLampBright();
			flicker = dataInfo.getLampFlicker();
			picker.initColorPickerView(dataInfo.getLampColor());
			picker.initCenterViewColor(dataInfo.getLampColor());
			if (!bright.equals(Parameter.LAMP_OFF)) {
				recordBright = bright;
			}
		}
		color = dataInfo != null ? dataInfo.getLampColor() : picker.getCurrentColor();
		// Progress is the hex value, so "c8" puts the bar at 200.
		brightSeek.setProgress(Integer.parseInt(bright, 16));
		flickerSeek.setProgress(Integer.parseInt(flicker, 16));
		showState();
	}

	/**
	 * Icons follow the fields only: off when the value equals LAMP_OFF, on otherwise. Call this
	 * after any change to bright or flicker.
	 */
	private void showState() {
		brightIcon.setBackgroundResource(bright.equals(Parameter.LAMP_OFF) ? R.drawable.sun_off : R.drawable.sun_on);
		lampButton.setBackgroundResource(bright.equals(Parameter.LAMP_OFF) ? R.drawable.lamp_off : R.drawable.lamp_on);
		flickerIcon.setBackgroundResource(flicker.equals(Parameter.LAMP_OFF) ? R.drawable.thunder_off : R.drawable.thunder_on);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.warm_return_btn:
			// saveViwaConfig sets the scene result, which has to happen before finish for the
			// caller to receive it.
			saveViwaConfig();
			finish();
			break;
		case R.id.warm_view_lamp_button:
			// Toggles between LAMP_OFF and the last non-off brightness, keeps the bar in step, and
			// sends the new value.
			bright = bright.equals(Parameter.LAMP_OFF) ? recordBright : Parameter.LAMP_OFF;
			brightSeek.setProgress(Integer.parseInt(bright, 16));
			showState();
			send(bright, null);
			break;
		case R.id.warm_view_timer_button:
			Intent intent = new Intent(this, TimeTaskListActivity.class);
			intent.putExtra(Parameter.TIME_TASK_MODE, model);
			intent.putExtra("GATEWAY_ID", gatewayID);
			intent.putStringArrayListExtra("VIWA_LIST", viwaList);
			if (model.equals("group model")) {
				intent.putExtra(Parameter.GROUP_NAME, title.getText().toString());
			}
			intent.putExtra("FLICKER", flicker);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onColorPositionChanged(int action, String hexStr, String fakeColor, float temperature, float tint) {
		// The field is set before send because LooperThread reads color, not the buffer, when it
		// builds a command.
		color = hexStr;
		if (!UserEvent.EVENT_DEBUG_MODE) {
			MobclickAgent.onEvent(this, ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel ? "warmlamp_lan_color_control"
					: "warmlamp_wlan_color_control");
		}
		send(hexStr, null);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// On the intranet each drag step is sent at once; otherwise only the value at release is
		// sent, through onStopTrackingTouch. LooperThread's 200 ms gap paces both cases.
		if (fromUser && ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
			onStopTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress becomes two lower-case hex digits, e.g. 200 → "c8" and 5 → "05", the form
		// parsed back with radix 16 elsewhere.
		String value = String.format("%02x", seekBar.getProgress());
		if (seekBar.getId() == R.id.warm_lamp_bright_seekbar) {
			bright = value;
			if (!bright.equals(Parameter.LAMP_OFF)) {
				recordBright = bright;
			}
			send(bright, null);
		} else {
			flicker = value;
			send(null, flicker);
		}
		showState();
	}

	/** Queues a brightness or colour (first) or a flicker (second) and starts the sender. */
	private void send(String first, String second) {
		// first_buffer's content only marks that a brightness or colour change is pending;
		// LooperThread sends the current bright and color fields.
		if (first != null) {
			sendQueue.first_buffer = first;
		}
		if (second != null) {
			sendQueue.second_buffer = second;
		}
		// A thread that is already looping picks up the new buffer on its next pass.
		if (!isRunning) {
			new LooperThread().start();
		}
	}

	/** Sends what is queued until nothing is left, one command each 200 ms. */
	class LooperThread extends Thread {
		@Override
		public void run() {
			isRunning = true;
			// The loop ends only when both buffers are empty, so values written during a sleep are
			// still sent.
			while (sendQueue.first_buffer != null || sendQueue.second_buffer != null) {
				int result;
				// A pending brightness or colour goes out before a pending flicker, which waits
				// one more pass.
				if (sendQueue.first_buffer != null) {
					sendQueue.first_buffer = null;
					// The bar's flicker goes with the brightness and colour, so they do not clear it.
					int flick = flickerSeek.getProgress();
					// With bright "c8" and color "f3d2ad", a bar at 0 sends them as separate
					// values; otherwise it sends the flicker value plus "c8f3d2ad".
					result = flick == 0 ? ViwaHandle.SetLampState(gatewayID, viwaList, color, bright)
							: ViwaHandle.ViwaSetFlickerVstate(gatewayID, viwaList, flick, bright + color);
				} else {
					int value = Integer.parseInt(sendQueue.second_buffer, 16);
					sendQueue.second_buffer = null;
					result = ViwaHandle.ViwaSetFlickerVstate(gatewayID, viwaList, value, bright + color);
				}
				// On result 3 the key stored for the default gateway is set on this gateway, and
				// the key dialog is posted only if that returns non-zero. Result 4 posts the
				// network toast; other results are silent.
				if (result == 3 && SysTool.setKeyForGateway(WarmLampActivity.this, gatewayID,
						String.valueOf(SysTool.getKeyFromDefaultGateway(WarmLampActivity.this, gatewayID))) != 0) {
					handler.sendEmptyMessage(3);
				} else if (result == 4) {
					handler.sendEmptyMessage(4);
				}
				try {
					// Commands go out at least 200 ms apart, about five per second at most during
					// a fast intranet drag.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isRunning = false;
		}
	}

	/**
	 * Builds LampDataInfo with brightness, colour and flicker, and LampInfo with brightness and
	 * colour only, both for the first id and type 27. Where they go depends on model.
	 */
	private void saveViwaConfig() {
		LampDataInfo data = new LampDataInfo();
		data.setViwaid(viwaList.get(0));
		data.setViwatype(27);
		data.setViwaGateway(gatewayID);
		data.setLampBright(bright);
		data.setLampColor(color);
		data.setLampFlicker(flicker);
		LampInfo info = new LampInfo();
		info.setViwaID(viwaList.get(0));
		info.setViwaType(27);
		info.setGateWayID(gatewayID);
		info.setLampBright(bright);
		info.setLampColor(color);
		// A scene entry is not stored here; the data goes back to the caller as the activity
		// result.
		if (model.equals("scene model")) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Parameter.LAMP_DATA_INFO, data);
			setResult(RESULT_OK, new Intent().putExtras(bundle));
		} else if (model.equals("group model")) {
			LampGroupManager.updataLampGroup(this, groupID, data, 27);
			if (updateDevStateListener != null) {
				updateDevStateListener.onUpdateGroupState(groupID, info);
			}
		} else {
			// A single lamp is stored under its existing name, so only its state changes.
			ViwaManager.updateViwaNameOrAdd(this, gatewayID, viwaList.get(0), ViwaManager.getViwaNameWithID(this, viwaList.get(0)), data, 27);
			if (updateDevStateListener != null) {
				updateDevStateListener.onUpdateViwaState(info);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the rename panel consumes back, nothing is saved and the screen stays.
			if (rename.onPressBack()) {
				return true;
			}
			// Otherwise the state is saved and the default handling ends the activity.
			saveViwaConfig();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Runs on every pause, including when the timer screen opens.
		if (callBack != null) {
			callBack.CallBack(27, viwaList.get(0), bright, color);
		}
	}
}
