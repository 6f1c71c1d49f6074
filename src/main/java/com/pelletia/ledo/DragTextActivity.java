/*
 * Shows a control screen for one lamp or a lamp group: a hue picker drawn over a chosen picture, a
 * brightness bar, a flicker bar, an on/off button and a timer entry, and sends each change to the
 * gateway. UI callbacks put the newest brightness or colour into myBuffer.first_buffer and the
 * newest flicker value into myBuffer.second_buffer, then call runInter, which starts at most one
 * LooperThread at a time. That thread empties both slots through ViwaHandle and hands error
 * results back to the UI thread through handler. Nothing is sent until onResume has built the
 * picker's picture and set allowSetLampConfig. A back press, or the return button, saves the state
 * through saveViwaConfig, which either stores it or returns it to the caller, depending on the
 * launch model.
 */
package com.pelletia.ledo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletia.ledo.guid.GuidBasicActivity;
import com.pelletia.ledo.setting.ExpandTabView;
import com.pelletia.ledo.timetask.TimeTaskListActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SendQueue;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UpdateDevStateListener;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.ledo.widget.HuePickView;
import com.pelletia.ledo.widget.SelectImageGrid;
import com.pelletia.ledo.widget.SelectPicDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class DragTextActivity extends GuidBasicActivity implements View.OnClickListener, HuePickView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Number of results of 4 within one sender run that trigger the network error toast; the
	 * counter then starts again from zero.
	 */
	private final int exceptionTimeout = 3;

	private File sdcardTempFile;
	private File sdcardTargetFile;
	private ImageButton selectPicBtn;
	private ImageButton backBtn;
	private ImageButton lampSwitchBtn;
	private ImageButton timerBtn;
	private ExpandTabView nameBtn;
	private SelectImageGrid mGrid;

	private ImageView brightIcon, flickerIcon;
	private TextView nameView, dragtitle;
	private SeekBar flickerBar;
	private LinearLayout mLayout;
	private SeekBar mSeekBar;
	private HuePickView mPickerView;
	private String mSeekBarValue = Parameter.LAMP_ON;
	private String gatewayID;
	private String model;
	/**
	 * Cleared by the callback that starts a sender thread and set again when that thread ends. It
	 * is volatile because the UI thread reads it and the sender thread writes it.
	 */
	private volatile boolean runThread = true;
	private ArrayList<String> viwaList;
	private LampDataInfo lampInfoConfig;
	private String mGetCurrentColor = "ffffff";
	/**
	 * Set once the network error toast has shown. onDestroy then broadcasts a net mode switch if
	 * the app is in extranet mode.
	 */
	private boolean fressDevListForNetworkException;
	/**
	 * Stays false until the end of the first onResume, so changes made before the picker is laid
	 * out are only buffered and not sent.
	 */
	private boolean allowSetLampConfig;
	private int groupID = -1;
	private String groupName = "";
	private int devType = 26;
	/**
	 * Holds the last brightness to bring back after the lamp is switched off, while mSeekBarValue
	 * holds the brightness currently shown, which is LAMP_OFF while the lamp is off. Both are two
	 * hex digits.
	 */
	private String recordBright = Parameter.LAMP_ON;
	private String recordFlicker = Parameter.LAMP_OFF;
	/**
	 * Two slots filled by the UI and emptied by LooperThread: first_buffer holds a two-digit
	 * brightness or a six-digit colour, and second_buffer holds a two-digit flicker value. Only
	 * the newest value in each slot is sent.
	 */
	private SendQueue myBuffer;
	/**
	 * Static hooks set by other screens. callBack receives the final brightness and colour in
	 * onPause, and updateStateListener receives the saved state from saveViwaConfig.
	 */
	public static CustomInterface.ICallBack callBack;
	public static UpdateDevStateListener updateStateListener;
	private CustomInterface.ICallBack runInter; 
	private boolean isMaster;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		brightIcon = (ImageView) findViewById(R.id.color_lamp_bright_icon);
		flickerIcon = (ImageView) findViewById(R.id.color_lamp_flicker_icon);
		dragtitle = (TextView) findViewById(R.id.titleShow);
		SharedPreferences vslp = getSharedPreferences("viwalamp", Context.MODE_PRIVATE);
		gatewayID = vslp.getString("GATEWAT_ID", "");

		// The first id in this list is used as the representative lamp for the title, device type,
		// saved config and stored record.
		viwaList = getIntent().getStringArrayListExtra("viwaid_list");
		Bundle bundle = getIntent().getExtras();
		lampInfoConfig = (LampDataInfo) bundle.getSerializable(Parameter.LAMP_DATA_INFO);
		model = bundle.getString(Parameter.DRAG_MODEL);
		isMaster = bundle.getBoolean(Parameter.IS_MASTER);
		
		// Only "group model" and "light model" are compared against. Any other model string takes
		// the plain path, in which setViwaConfig hides the rename, timer and picture buttons and
		// saveViwaConfig returns the result to the caller.
		if (model.equals("group model")) {
			groupID = bundle.getInt(Parameter.GROUP_ID);
			groupName = bundle.getString(Parameter.DRAG_TITLE);
			dragtitle.setText(groupName);
		} else {
			dragtitle.setText(ViwaManager.getViwaNameWithID(DragTextActivity.this, viwaList.get(0)));
		}
		nameBtn = (ExpandTabView) findViewById(R.id.drag_rename_btn);
		// The first two characters of the first id are parsed as a number, so an id such as
		// "26..." passes 26 as the device type.
		nameBtn.setCtlModeAndDevType(groupID, model, Integer.parseInt(viwaList.get(0).substring(0, 2)),gatewayID,viwaList,isMaster);
		nameBtn.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {
			@Override
			public void onClick(int selectPosition) {
				
				// The rename control receives brightness followed by colour, for example "c8" +
				// "ff8000" gives "c8ff8000". The picker's live colour is used when the picker
				// exists.
				if (mPickerView != null) {
					nameBtn.setContentValue(model, gatewayID, viwaList, recordBright + mPickerView.getCurrentColor(), dragtitle);
				} else {
					nameBtn.setContentValue(model, gatewayID, viwaList, recordBright + mGetCurrentColor, dragtitle);
				}
			}
		});
		// the first two digits of the device id give the device type
		if (viwaList != null) {
			if (viwaList.get(0).startsWith("27")) {
				devType = 27;
			} else if (viwaList.get(0).startsWith("26")) {
				devType = 26;
			} else if (viwaList.get(0).startsWith("21")) {
				devType = Integer.parseInt("21");
			} else if (viwaList.get(0).startsWith("25")) {
				devType = Integer.parseInt("25");
			}else {
				devType = 26;
			}
		}
		runInter = new interfaceListenFressBackColor();
		myBuffer = new SendQueue();
		// The picker must exist before setViwaConfig, which sets its point and colour, and before
		// onResume, which gives it a bitmap and adds it to mLayout.
		mPickerView = new HuePickView(this, null);
		mPickerView.initHuePickView(this,viwaList.get(0).startsWith("27") ? 27:26, getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight(), getResources().getIdentifier(
						SysTool.FIRST_IMAGE, "drawable", getPackageName()));
		mPickerView.setOnColorChangedListener(this);
		mLayout = (LinearLayout) findViewById(R.id.dragLayout);
		mSeekBar = (SeekBar) findViewById(R.id.color_lamp_bright_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		flickerBar = (SeekBar) findViewById(R.id.color_lamp_flicker_seekbar);
		flickerBar.setOnSeekBarChangeListener(this);
		nameView = (TextView) findViewById(R.id.pictureName);
		nameView.setText(SysTool.currentImagePathNameString);
		nameView.setVisibility(View.GONE);

		selectPicBtn = (ImageButton) findViewById(R.id.picture_button);
		selectPicBtn.setOnClickListener(this);
		// Ids of type 27 get no picture button.
		if (devType == 27) {
			selectPicBtn.setVisibility(View.GONE);
			devType = 27;
		}
		backBtn = (ImageButton) findViewById(R.id.returnButton);
		backBtn.setOnClickListener(this);
		lampSwitchBtn = (ImageButton) findViewById(R.id.lamp_button);
		lampSwitchBtn.setOnClickListener(this);
		timerBtn = (ImageButton) findViewById(R.id.timer_button);
		timerBtn.setOnClickListener(this);
		
		// Runs last because it uses the seek bars, the picker and nameBtn, which are all created
		// above.
		setViwaConfig(bundle);
	}

	private void setViwaConfig(Bundle bundle) {
		// Saved values are two hex digits and are parsed with radix 16 into bar positions, for
		// example "c8" gives progress 200.
		if (lampInfoConfig != null) {
			recordFlicker = lampInfoConfig.getLampFlicker();
			flickerBar.setProgress(Integer.valueOf(recordFlicker, 16).intValue());
			mSeekBarValue = lampInfoConfig.getLampBright();
			recordBright = lampInfoConfig.getLampBright();
			mSeekBar.setProgress(Integer.valueOf(mSeekBarValue, 16).intValue());
			mPickerView.setCurrentPoint(lampInfoConfig.getLampX(), lampInfoConfig.getLampY());
			mGetCurrentColor = lampInfoConfig.getLampColor();
			mPickerView.setDefaultColor(mGetCurrentColor);
			// An image path counts as missing when it is null, empty or the literal text "null",
			// and the first built-in image is used instead. A path that is not a built-in image
			// also falls back when external storage is not mounted, because onResume could not
			// read it.
			if (lampInfoConfig.getImagePath() != null && !lampInfoConfig.getImagePath().equals("")
					&& !lampInfoConfig.getImagePath().equals("null")) {
				SysTool.currentImagePathNameString = lampInfoConfig.getImagePath();
				if (SysTool.defaultImage == null) {
					SysTool.initDefaultNativePic();
				}
				if (!SysTool.defaultImage.contains(SysTool.currentImagePathNameString)) {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
					}
				}
			} else {
				SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
			}
			if (lampInfoConfig.getLampBright().equals(Parameter.LAMP_OFF))
				;
		} else {
			mPickerView.setCurrentPoint(0, 0);
			mPickerView.setDefaultColor(mGetCurrentColor);
			mSeekBar.setProgress(Integer.valueOf(mSeekBarValue, 16).intValue());
			SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
		}
		// A single lamp without a saved config takes its brightness and colour from the gateway's
		// lamp list. The bar was already set from the default mSeekBarValue, so only the
		// remembered values change.
		if (model.equals("light model")) {
			if (lampInfoConfig == null) {
				recordBright = getCurrentBright(viwaList.get(0));
				mGetCurrentColor = getCurrentColor(viwaList.get(0));
			}
		} else if (!model.equals("group model")) {
			nameBtn.setVisibility(View.GONE);
			timerBtn.setVisibility(View.GONE);
			selectPicBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Scans the lamps known for gatewayID for a matching id and casts the match to LampInfo.
	 * Returns LAMP_ON when no lamp matches.
	 */
	private String getCurrentBright(String viwa) {
		for (ViwaInfo info : ViwaHandle.getLampInfoWithGateWayID(gatewayID)) {
			if (info.getViwaID().equals(viwa)) {
				return ((LampInfo) info).getLampBright();
			}
		}
		return Parameter.LAMP_ON;
	}

	/**
	 * Same lookup as getCurrentBright, but returns the lamp colour, or "ffffff" when no lamp
	 * matches.
	 */
	private String getCurrentColor(String viwa) {
		for (ViwaInfo info : ViwaHandle.getLampInfoWithGateWayID(gatewayID)) {
			if (info.getViwaID().equals(viwa)) {
				return ((LampInfo) info).getLampColor();
			}
		}
		return "ffffff";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.returnButton:
				// A synthetic back-down event goes through dispatchKeyEvent so the current state
				// is saved before the activity finishes.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				this.dispatchKeyEvent(event);
				finish();
				break;
			case R.id.picture_button:
				// With external storage mounted the dialog offers three choices: 0 opens the
				// built-in image grid, 1 picks from the gallery with request 2, and 2 takes a
				// camera photo into the temp file with request 1. Without storage only the
				// built-in grid is offered.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Dialog dialog = SelectPicDialog.create(DragTextActivity.this, new CustomInterface.ICallBack() {
						private static final long serialVersionUID = 1L;

						@Override
						public void CallBack(Object... objects) {
							int which = (Integer) objects[0];
							switch (which) {
								case 0:
									mGrid = new SelectImageGrid(DragTextActivity.this,
											mPickerView, nameView, getWindowManager()
													.getDefaultDisplay().getWidth());
									mGrid.show();
									break;
								case 1:
									Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
									startActivityForResult(intent, 2);
									break;
								case 2:
									Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									sdcardTempFile = SysTool.createFileByName(DragTextActivity.this, SysTool.TEMP_FILE);
									intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
									startActivityForResult(intent1, 1);
									break;
							}
						}
					});
					dialog.show();
				} else {
					mGrid = new SelectImageGrid(DragTextActivity.this, mPickerView, nameView,
							getWindowManager().getDefaultDisplay().getWidth());
					mGrid.show();
				}
				break;
			case R.id.lamp_button:
				// Switching on restores recordBright, or LAMP_ON when the remembered brightness is
				// also off, and puts back a non-zero remembered flicker. Switching off sets the
				// bars to off but keeps recordBright and recordFlicker, so the next switch-on can
				// restore them.
				if (mSeekBarValue.equals(Parameter.LAMP_OFF)) {
					if (recordBright.equals(Parameter.LAMP_OFF)) {
						recordBright = Parameter.LAMP_ON;
						mSeekBarValue = Parameter.LAMP_ON;
					} else {
						mSeekBarValue = recordBright;
					}
					mSeekBar.setProgress(Integer.valueOf(mSeekBarValue, 16).intValue());
					if (!recordFlicker.equals(Parameter.LAMP_OFF)) {
						flickerIcon.setBackgroundResource(R.drawable.thunder_on);
						flickerBar.setProgress(Integer.valueOf(recordFlicker, 16).intValue());
					}
				} else {
					mSeekBarValue = Parameter.LAMP_OFF;
					mSeekBar.setProgress(Integer.valueOf(mSeekBarValue, 16).intValue());
					flickerIcon.setBackgroundResource(R.drawable.thunder_off);
					flickerBar.setProgress(0);
				}
				if (mSeekBarValue.equals(Parameter.LAMP_OFF)) {
					brightIcon.setBackgroundResource(R.drawable.sun_off);
				} else {
					brightIcon.setBackgroundResource(R.drawable.sun_on);
				}
				// The on/off change is queued as a two-digit brightness, so the sender applies it
				// with the current colour.
				myBuffer.first_buffer = mSeekBarValue;
				runInter.CallBack();
				break;
			case R.id.timer_button:
				Intent mintent = new Intent();
				mintent.putExtra(Parameter.TIME_TASK_MODE, model);
				mintent.putExtra("GATEWAY_ID", gatewayID);
				mintent.putStringArrayListExtra("VIWA_LIST", viwaList);
				if (model.equals("group model")) {
					mintent.putExtra(Parameter.GROUP_NAME, groupName);
				}
				mintent.putExtra("FLICKER", recordFlicker);
				mintent.setClass(this, TimeTaskListActivity.class);
				startActivity(mintent);
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are handled. Changes made with setProgress in code arrive with fromUser
		// false and are ignored here.
		if (fromUser) {
			switch (seekBar.getId()) {
				case R.id.color_lamp_bright_seekbar:
					// The progress is written as two lowercase hex digits, for example 5 gives
					// "05" and 200 gives "c8", the same form used by LAMP_OFF, the saved config
					// and the sender.
					mSeekBarValue = String.format("%02x", progress);
					if (mSeekBarValue.equals(Parameter.LAMP_OFF)) {
						brightIcon.setBackgroundResource(R.drawable.sun_off);
					} else {
						brightIcon.setBackgroundResource(R.drawable.sun_on);
					}
					// Values are streamed while dragging only in intranet mode. In other modes the
					// value goes out once, in onStopTrackingTouch.
					if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) { 
						myBuffer.first_buffer = mSeekBarValue;
						recordBright = mSeekBarValue;
						runInter.CallBack();
					}
					break;
				case R.id.color_lamp_flicker_seekbar:
					recordFlicker = String.format("%02x", progress);
					if (recordFlicker.equals(Parameter.LAMP_OFF)) {
						flickerIcon.setBackgroundResource(R.drawable.thunder_off);
					} else {
						flickerIcon.setBackgroundResource(R.drawable.thunder_on);
					}
					if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) { 
						myBuffer.second_buffer = recordFlicker;
						runInter.CallBack();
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

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Each release sends the final bar value whatever the net mode, and logs an analytics
		// event named by net mode and control.
		switch (seekBar.getId()) {
			case R.id.color_lamp_bright_seekbar:
				if (!UserEvent.EVENT_DEBUG_MODE) {
					if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
						MobclickAgent.onEvent(this, "colorlamp_lan_bright_control");
					} else {
						MobclickAgent.onEvent(this, "colorlamp_wlan_bright_control");
					}
				}
				mSeekBarValue = String.format("%02x", seekBar.getProgress());
				// Releasing the brightness bar is the point where recordBright always follows the
				// bar. During a drag it follows only in intranet mode.
				recordBright = mSeekBarValue;
				if (mSeekBarValue.equals(Parameter.LAMP_OFF)) {
					brightIcon.setBackgroundResource(R.drawable.sun_off);
				} else {
					brightIcon.setBackgroundResource(R.drawable.sun_on);
				}
				myBuffer.first_buffer = mSeekBarValue;
				runInter.CallBack();
				break;
			case R.id.color_lamp_flicker_seekbar:
				if (!UserEvent.EVENT_DEBUG_MODE) {
					if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
						MobclickAgent.onEvent(this, "colorlamp_lan_flicker_control");
					} else {
						MobclickAgent.onEvent(this, "colorlamp_wlan_flicker_control");
					}
				}
				recordFlicker = String.format("%02x", seekBar.getProgress());
				if (recordFlicker.equals(Parameter.LAMP_OFF)) {
					flickerIcon.setBackgroundResource(R.drawable.thunder_off);
				} else {
					flickerIcon.setBackgroundResource(R.drawable.thunder_on);
				}
				myBuffer.second_buffer = recordFlicker;
				runInter.CallBack();
				break;
			default:
				break;
		}
	}

	@Override
	public void onColorChanged(int action, boolean controlWarmColor, String color) {
		// Analytics is logged only when the finger lifts, but every colour event, including moves,
		// updates mGetCurrentColor and queues the colour for sending.
		if (action == MotionEvent.ACTION_UP && !UserEvent.EVENT_DEBUG_MODE) {
			if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
				if (controlWarmColor) {
					MobclickAgent.onEvent(this, "colorlamp_lan_warmcolor_control");
				} else {
					MobclickAgent.onEvent(this, "colorlamp_lan_color_control");
				}
			} else {
				if (controlWarmColor) {
					MobclickAgent.onEvent(this, "colorlamp_wlan_warmcolor_control");
				} else {
					MobclickAgent.onEvent(this, "colorlamp_wlan_color_control");
				}
			}
		}
		mGetCurrentColor = color;
		// The colour goes into the same slot as brightness and replaces any brightness still
		// waiting there. The sender then uses mSeekBarValue as the brightness for the colour.
		myBuffer.first_buffer = color;
		runInter.CallBack();
	}

	/**
	 * Runs on whichever thread calls it, either the UI thread or the finishing LooperThread. It is
	 * synchronized so two callers cannot both see runThread as true and start two senders.
	 */
	class interfaceListenFressBackColor implements CustomInterface.ICallBack {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized void CallBack(Object... objects) {
			// A new sender thread starts only when none is running and onResume has already run.
			// Until then, changes only land in myBuffer, and the next thread that starts sends
			// them. The flag is cleared here, so quick changes start no second thread.
			if (runThread && allowSetLampConfig) {
				runThread = false;
				new LooperThread().start();
			}
		}
	}

	class LooperThread extends Thread {

		@Override
		public void run() {
			// runThread, cleared by the callback that started this thread, stays false for the whole
			// drain, so callbacks during a send only update myBuffer. The loop below picks up
			// whatever they leave there.
			int exceptionTime = 0;
			// Repeats until both slots are empty. Each pass sends at most one slot and takes
			// first_buffer before second_buffer.
			while (myBuffer.first_buffer != null || myBuffer.second_buffer != null) {
				int result = -1;
				if (viwaList == null || viwaList.size() == 0) return;
				if (myBuffer.first_buffer != null) {
					// two hex digits carry a brightness, six a colour. A slot is cleared before its
					// send, so a value written during the send stays for the next pass.
					String first = myBuffer.first_buffer;
					switch (first.length()) {
						case 2:
							try {
								myBuffer.first_buffer = null;
								result = SetLampState(mGetCurrentColor, first);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 6:
							try {
								// A colour is not sent while recordBright equals LAMP_OFF. Instead
								// the thread copies mSeekBarValue into recordBright, allows a new
								// sender and stops, leaving the colour in first_buffer for the
								// next start.
								if (recordBright.equals(Parameter.LAMP_OFF)) {
									recordBright = mSeekBarValue;
									runThread = true;
									return;
								}else {
									myBuffer.first_buffer = null;
									result = SetLampState(first, mSeekBarValue);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
					// After a brightness or colour change, a non-zero flicker is sent again 100 ms
					// later with the current brightness and colour, so the flicker uses the new
					// state. Its result replaces the earlier one for the checks below.
					if (!recordFlicker.equals(Parameter.LAMP_OFF)) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						result = ViwaHandle.ViwaSetFlickerVstate(gatewayID, viwaList, Integer.valueOf(recordFlicker, 16), mSeekBarValue + mGetCurrentColor);
					}
				} else {
					try {
						String second = myBuffer.second_buffer;
						myBuffer.second_buffer = null;
						// A flicker of zero is applied by sending brightness "00" and, 100 ms
						// later, the remembered brightness with the current colour. Any other
						// value is parsed from hex, for example "0a" gives 10, and sent together
						// with brightness and colour.
						if (Integer.valueOf(second, 16) == 0) {
							result = SetLampState(mGetCurrentColor, "00");
							Thread.sleep(100);
							result = SetLampState(mGetCurrentColor, recordBright);
						} else {
							result = ViwaHandle.ViwaSetFlickerVstate(gatewayID,
									viwaList, Integer.valueOf(second, 16), recordBright + mGetCurrentColor);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A result of 3 resets the gateway key from the default gateway's key, and asks
				// the UI thread to show the key dialog only when that reset returns non-zero. A
				// result of 4 adds to the error count.
				switch (result) {
				case 3:
					int ret = SysTool.setKeyForGateway(DragTextActivity.this, gatewayID, 
							String.valueOf(SysTool.getKeyFromDefaultGateway(DragTextActivity.this, gatewayID)));
					if (ret != 0) {
						handler.sendEmptyMessage(3);
					}
					break;
				case 4:
					exceptionTime ++;
					if (exceptionTime == exceptionTimeout) {
						exceptionTime = 0;
						handler.sendEmptyMessage(4);
					}
					break;

				}
				try {
					// Waits 200 ms between sends, so fast slider moves are merged into the newest
					// buffered value rather than sent one by one.
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}
			runThread = true;
			// A value written after the loop's last check, while runThread was still false, starts
			// the next sender here.
			if (myBuffer.first_buffer != null || myBuffer.second_buffer != null) {
				runInter.CallBack();
			}
		}
	}

	/**
	 * Returns -1 when the gateway call throws, so callers can treat a failed call like any
	 * unhandled result.
	 */
	private int SetLampState(String color,String bright) {
		int ret = -1;
		try {
			ret = ViwaHandle.SetLampState(gatewayID, viwaList, color, bright);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Saves the shown brightness, the picker colour and point, the image name and the flicker bar
	 * position. The record is always written with type 26, except for the light model update,
	 * which uses 25 for ids starting with "25".
	 */
	private void saveViwaConfig() {
		LampInfo info = new LampInfo();
		info.setViwaID(viwaList.get(0));
		info.setViwaType(26);
		info.setGateWayID(gatewayID);
		info.setLampBright(mSeekBarValue);
		info.setLampColor(mPickerView.getCurrentColor());

		LampDataInfo dataInfo = new LampDataInfo();
		dataInfo.setViwaid(viwaList.get(0));
		dataInfo.setViwaGateway(gatewayID);
		dataInfo.setImagePath(SysTool.currentImagePathNameString);
		dataInfo.setLampX(mPickerView.getLocation().x);
		dataInfo.setLampY(mPickerView.getLocation().y);
		dataInfo.setLampColor(mPickerView.getCurrentColor());
		dataInfo.setLampBright(mSeekBarValue);
		dataInfo.setViwatype(26);
		dataInfo.setLampFlicker(String.format("%02x", flickerBar.getProgress()));
		// Group model updates the stored group and notifies the listener. Light model updates the
		// lamp's stored record under its current name. Any other model returns the data to the
		// calling activity as RESULT_OK and finishes.
		if (model.equals("group model")) {
			LampGroupManager.updataLampGroup(this, groupID, dataInfo, 26);
			LampDataInfo groupInfo = (LampDataInfo) LampGroupManager.getGroupDataWithID(this, groupID, 26);
			if (updateStateListener != null) {
				updateStateListener.onUpdateGroupState(groupID, info);
			}
		} else if (model.equals("light model")) {
			ViwaManager.updateViwaNameOrAdd(DragTextActivity.this, gatewayID,
					viwaList.get(0), ViwaManager.getViwaNameWithID(this, viwaList.get(0)), dataInfo,viwaList.get(0).startsWith("25") ? 25: 26);
			if (updateStateListener != null) {
				updateStateListener.onUpdateViwaState(info);
			}
		} else {
			Intent intent = new Intent();
			Bundle bel = new Bundle();
			bel.putSerializable(Parameter.LAMP_DATA_INFO, dataInfo);
			intent.putExtras(bel);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back press saves the current state once, on its down event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			saveViwaConfig();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		if (callBack != null) {
			// Passes type 26, the first id, the shown brightness and the picker colour to the
			// static callback each time the screen pauses.
			callBack.CallBack(26, viwaList.get(0), mSeekBarValue, mPickerView.getCurrentColor());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		try {
			// The picker is added to mLayout again on every resume, so old children are removed
			// first. Android throws if a view that already has a parent is added again.
			if (mLayout != null) mLayout.removeAllViews();
			Bitmap mBitmap = null;
			if (SysTool.defaultImage == null) {
				SysTool.defaultImage = SysTool.initDefaultNativePic();
			}
			// Image choice order: a built-in drawable when the name is in the default list, then
			// the file under IMAGE_PATH when storage is mounted and the file exists, otherwise the
			// first built-in image. In the fallback cases the shared image name is reset to match.
			if (SysTool.defaultImage.contains(SysTool.currentImagePathNameString)) {
				mBitmap = SysTool.decodeSampledBitmapFromResource(getResources(), getResources().getIdentifier(
						SysTool.currentImagePathNameString, "drawable", getPackageName()), 200, 200);
			} else {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(SysTool.IMAGE_PATH + SysTool.currentImagePathNameString);
					if (file.exists()) {
						mBitmap = SysTool.decodeSampledBitmapFromExternalResource(getResources(),
								SysTool.IMAGE_PATH + SysTool.currentImagePathNameString, 200, 200);
					} else {
						mBitmap = SysTool.decodeSampledBitmapFromResource(getResources(), getResources().getIdentifier(
								SysTool.FIRST_IMAGE, "drawable", getPackageName()), 200, 200);
						SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
					}
				} else {
					mBitmap = SysTool.decodeSampledBitmapFromResource(getResources(), getResources().getIdentifier(
							SysTool.FIRST_IMAGE, "drawable", getPackageName()), 200, 200);
					SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
				}
			}
			// Scales the decoded picture to the screen width and keeps its aspect ratio. For
			// example, a 200x150 bitmap on a 1080-wide display gives a scale of 5.4 and a 1080x810
			// bitmap.
			float scaleValue = (float) ((double) getWindow().getWindowManager().getDefaultDisplay().getWidth()
					/ mBitmap.getWidth());
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * scaleValue),
					(int) (mBitmap.getHeight() * scaleValue), true);
			mPickerView.setBitmap(scaledBitmap);
			mBitmap.recycle();
			mLayout.addView(mPickerView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, mPickerView.getViewHeight()));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Setting this last means senders start only after the picker has been given its picture.
		allowSetLampConfig = true;
	}

	/**
	 * Created on the UI thread, so messages posted from LooperThread run here, where dialogs and
	 * toasts can be shown. Message 3 opens the gateway key dialog unless one is already showing,
	 * and message 4 shows the network error toast and flags onDestroy.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 3:
					if (!SysTool.showPwdDialog) {
						SysTool.showSetKeyDialog(DragTextActivity.this, gatewayID, false, false, false, false);
					}
					break;
				case 4:
					CustomToast.showToast(DragTextActivity.this, getString(R.string.net_exception), 1000);
					fressDevListForNetworkException = true;
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		if (fressDevListForNetworkException) {
			if (ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel) {
				Intent intent = new Intent("switch.net.mode");
				sendBroadcast(intent);
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is a camera capture written to sdcardTempFile and is handled even without a
		// data intent. The temp file is created again if the field is null, and the photo then
		// goes to cropping into a new target file.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				sdcardTargetFile = SysTool.createFileByName(DragTextActivity.this, null);
				if (sdcardTempFile == null) {
					sdcardTempFile = SysTool.createFileByName(DragTextActivity.this, SysTool.TEMP_FILE);
				}
				startPhotoZoom(Uri.fromFile(sdcardTempFile), sdcardTargetFile);
			}
			if (data != null) {
				// Request 2 is a gallery pick. The chosen image's URI goes to cropping into the
				// target file, which is created if it does not exist yet.
				if (requestCode == 2) {

					if (sdcardTargetFile == null) {
						sdcardTargetFile = SysTool.createFileByName(DragTextActivity.this, null);
					}
					startPhotoZoom(data.getData(), sdcardTargetFile);

				}
				// Request 3 results carry a bitmap under "data", which is written as a JPEG at
				// quality 100 to "tmp.jpg". The shared image name becomes the last path segment of
				// the target file, for example "dir/photo.jpg" gives "photo.jpg".
				if (requestCode == 3) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						FileOutputStream b = null;
						try {
							Bitmap photo = (Bitmap) extras.getParcelable("data");
							if (photo != null) {
								File myCaptureFile = SysTool.createFileByName(DragTextActivity.this, "tmp.jpg");
								b = new FileOutputStream(myCaptureFile);
								BufferedOutputStream bos = new BufferedOutputStream(b);
								photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
								bos.flush();
								bos.close();
							}
							if (sdcardTargetFile != null){
								String targetPath = sdcardTargetFile.getPath();
								SysTool.currentImagePathNameString = targetPath.substring(targetPath.lastIndexOf("/") + 1,
										targetPath.length());
							} else {
								sdcardTargetFile = SysTool.createFileByName(DragTextActivity.this, SysTool.getTakePhotoName(DragTextActivity.this));
								String targetPath = sdcardTargetFile.getPath();
								SysTool.currentImagePathNameString = targetPath.substring(targetPath.lastIndexOf("/") + 1,
										targetPath.length());
							}
							if (!UserEvent.EVENT_DEBUG_MODE) {
								if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
									MobclickAgent.onEvent(this, "colorlamp_lan_select_pic");
								} else {
									MobclickAgent.onEvent(this, "colorlamp_wlan_select_pic");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
				// The superclass sees the result only when a data intent is present.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void startPhotoZoom(Uri uri, File file) {
		SysTool.startPhotoZoom(DragTextActivity.this, uri, file);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is used up when the rename control reports that it handled it. Otherwise
		// normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && nameBtn.onPressBack()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
