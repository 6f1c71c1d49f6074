/*
 * Shows a grid of lighting scenes for the current gateway and sends a chosen scene's settings to
 * its devices. Grid position 0 opens SceneModifyView to add a scene, position 1 switches every
 * device of the gateway off, and each later position applies or, in edit mode, edits one entry of
 * lampSceneList. updateGridView reloads the scenes on resume and on a broadcast, creating seven
 * default scenes the first time a gateway has devices. Sends run on a SendDataThread, guarded by
 * lockThread, with results posted back to the handler as toast codes.
 */
package com.pelletia.ledo.scene;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.pelletia.ledo.guid.GuidBasicActivity;
import com.pelletia.ledo.mservice.mLightReciver;
import com.pelletia.ledo.setting.SettingActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.ledo.widget.CustomCircle;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampScene;
import com.pelletia.viwa.provider.LampScenesManager;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SceneMainView extends GuidBasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView mGridView;
	private SceneMainAdapter adapter;
	private ImageButton editBtn, settingBtn;
	/**
	 * True while the grid is in edit mode, where tapping a scene opens it for editing instead of
	 * applying it.
	 */
	private boolean editModel = false;
	/**
	 * Set while a ChangeModelThread is pending, so repeated taps on the edit button do not start
	 * more toggles.
	 */
	private boolean changingModel = false;
	/**
	 * Read by onPause: true means leave edit mode on pause, false means keep it once for a trip to
	 * SceneModifyView.
	 */
	private boolean chageEditMode=true;
	/**
	 * Scenes shown from grid position 2 on, so position p maps to index p - 2.
	 */
	private ArrayList<LampScene> lampSceneList;
	private ArrayList<String> colorList, brightList, flickerList;
	/**
	 * Lamp coordinates stored into each lamp of the default scenes, one per default picture.
	 */
	private ArrayList<Point> pointList;
	/**
	 * Static so that the static unregeditBroadcast can reach the activity that registered the
	 * receiver.
	 */
	private static Context context;
	private CustomCircle circle;
	private FeedbackAgent agent;
	private Conversation conversation;
	/**
	 * Names of all current scenes, passed to SceneModifyView with every add or edit request.
	 */
	ArrayList<String> sceneNameList;
	private AlertDialog mDialog;
	private String currentGateWayId;
	/**
	 * First visible grid position saved when scrolling stops; -1 means none has been saved yet.
	 */
	private int recordPos = -1;
	/**
	 * Set on the UI thread before a send starts and cleared by the worker when it ends, so a tap
	 * during a send sends nothing.
	 */
	private boolean lockThread = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_main_view);
		mGridView = (GridView) findViewById(R.id.scene_gridview);
		
		// Records the scroll position so that the grid can return to it each time the adapter is
		// set again.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState ==SCROLL_STATE_IDLE){
					recordPos = mGridView.getFirstVisiblePosition();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		editBtn = (ImageButton) findViewById(R.id.scene_edit_btn);
		editBtn.setImageResource(R.drawable.edit_icon);
		editBtn.setOnClickListener(this);
		settingBtn = (ImageButton) findViewById(R.id.scene_setting_btn);
		settingBtn.setOnClickListener(this);
		circle = (CustomCircle) findViewById(R.id.circle);
		context = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("change.viwa.update");
		registerReceiver(onSceneGatewayChange, filter);
		// The receiver is also kept in SysTool so that unregeditBroadcast and onDestroy can tell
		// which screen registered it last.
		SysTool.onSceneGatewayChange = onSceneGatewayChange;
		colorList = initColorList();
		brightList = initBrightList();
		flickerList = initFlickerList();
		pointList = initPointList();
		// Shown before each send and dismissed by the sending thread when it finishes.
		mDialog = SysTool.CreateDialog(this,
				getString(R.string.set_scene_please_wait));
		adapter = new SceneMainAdapter();
		mGridView.setOnItemClickListener(this);
		currentGateWayId = SysTool.getCurrentGatewayID(this);
		agent = new FeedbackAgent(this);
	    conversation = agent.getDefaultConversation();	    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases this screen's receiver and the static context, unless a newer scene screen holds
		// them.
		if (SysTool.onSceneGatewayChange == onSceneGatewayChange) {
			unregeditBroadcast();
			context = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scene_edit_btn:
			// A tap while a toggle is still pending is dropped.
			if (!changingModel) {
				ChangeModelThread mThread = new ChangeModelThread();
				mThread.start();
			}
			break;
		case R.id.scene_setting_btn:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Turns a send result code into a toast on the UI thread; codes 4 and 5 come from the network
	 * checks in SendDataThread, and any other code, such as -1 when nothing was sent, shows
	 * nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 设置成功;
				CustomToast.showToast(SceneMainView.this,
						R.string.set_scene_success, 1000);
				break;
			case 1: // BUSY
				CustomToast.showToast(SceneMainView.this,
						R.string.set_scene_busy, 1000);
				break;
			case 2:// ERROR
				CustomToast.showToast(SceneMainView.this,
						R.string.set_scene_error, 3000);
				break;
			case 3:
				CustomToast.showToast(SceneMainView.this,
						R.string.set_scene_auth_error, 3000);
				// The key dialog is opened only if SysTool does not already report one as showing.
				if (!SysTool.showPwdDialog) {
					SysTool.showSetKeyDialog(SceneMainView.this,
							currentGateWayId, false, false, false, false);
				}
				break;
			case 4:
				CustomToast.showToast(SceneMainView.this,
						R.string.net_exception, 3000);
				break;
			case 5:
				CustomToast.showToast(SceneMainView.this,
						R.string.need_open_wlan_mode, 3000);
				break;
			}
		};
	};

	/**
	 * Flips edit mode and its button icon, then rebinds the adapter so every cell redraws for the
	 * new mode and the saved scroll position is restored.
	 */
	private void changeEditModel() {
		if (!editModel) {
			editBtn.setImageResource(R.drawable.editing_icon);
			editModel = true;
		} else {
			editBtn.setImageResource(R.drawable.edit_icon);
			editModel = false;
		}
		adapter.setData(this, lampSceneList, editModel);
		adapter.mNotifyDataSetChanged();
		mGridView.setAdapter(adapter);
		if (recordPos !=-1) {
			mGridView.setSelection(recordPos);
		}
		
	}

	/**
	 * Dispatches a grid tap: 0 adds a scene, 1 turns all devices off, and later positions apply or
	 * edit a scene. Every device list comes from ViwaHandle for currentGateWayId, and any send is
	 * skipped while lockThread is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			// Clearing chageEditMode tells onPause that this pause comes from opening the modify
			// view, so edit mode should stay on. Outside edit mode there is nothing to keep.
			chageEditMode = !editModel;
			Intent intent = new Intent();
			intent.setClass(this, SceneModifyView.class);
			Bundle bundle = new Bundle();
			bundle.putString(Parameter.SCENE_PUT_EXTRA_NAME,
					Parameter.SCENE_PUT_EXTRA_ADD);
			bundle.putStringArrayList("scene_name_list",sceneNameList);
			intent.putExtras(bundle);
			startActivityForResult(intent, Parameter.SCENE_MODIFY_ADD_REQUESTCODE);
		} else if (position == 1) {
			// position 1 turns every device of the gateway off
			ArrayList<ViwaInfo> lightList = ViwaHandle
					.getLampInfoWithGateWayID(currentGateWayId);
			if (lightList != null && lightList.size() != 0) {
				ArrayList<String> lampList = new ArrayList<String>();
				ArrayList<String> plugList = new ArrayList<String>();
				for (ViwaInfo item : lightList) {
					// Only type 21 goes to plugList; every other type, including 25 to 27, is
					// switched off as a lamp.
					if (item.getViwaType() == 26) {
						lampList.add(item.getViwaID());
					} else if (item.getViwaType() == 25
							|| item.getViwaType() == 27) {
						lampList.add(item.getViwaID());
					} else if (item.getViwaType() == 21) {
						plugList.add(item.getViwaID());
					} else {
						lampList.add(item.getViwaID());
					}
				}
				if (lampList.size()==0&&plugList.size() ==0) {
					return;
				}
				// Both lists are handed over with setLampStauts true, which selects the all-off
				// branch of SendDataThread.
				if (!lockThread) {
					lockThread = true;
					if (mDialog != null && !mDialog.isShowing()) {
						mDialog.show();
					}
					SendDataThread mSenDataThread = new SendDataThread(null,
							lampList, plugList, true);
					mSenDataThread.start();
				}
				// The analytics event is logged even when lockThread kept the send from starting,
				// and never in debug mode.
				if (!UserEvent.EVENT_DEBUG_MODE) {
					if (Parameter.IntraNetModel == ViwaLib.ViwaGetNetMode()) {
						MobclickAgent.onEvent(this, "scene_lan_control");
					} else {
						MobclickAgent.onEvent(this, "scene_wlan_control");
					}
				}
			}
		} else {
			if (editModel) {
				// Keeps edit mode on through the pause this launch causes.
				chageEditMode = false;
				Intent intent = new Intent();
				intent.setClass(this, SceneModifyView.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("scene_name_list", sceneNameList);
				bundle.putString(Parameter.SCENE_PUT_EXTRA_NAME,
						Parameter.SCENE_PUT_EXTRA_EDIT);
				bundle.putSerializable(Parameter.LAMP_SCENE, lampSceneList.get(position - 2));
				intent.putExtras(bundle);
				startActivityForResult(intent, Parameter.SCENE_MODIFY_EDIT_REQUESTCODE);
			} else {
				String sceneName = lampSceneList.get(position - 2)
						.getSceneName();
				ArrayList<ViwaDataInfo> mList = lampSceneList.get(position - 2)
						.getSceneData();
				ArrayList<ViwaInfo> mViwaInfoList = new ArrayList<ViwaInfo>();
		
				ArrayList<ViwaInfo> onlineDev = ViwaHandle
						.getLampInfoWithGateWayID(currentGateWayId);
				ArrayList<String> lineDevs = new ArrayList<String>();
				// A scene with state 1 replays its stored per-device values, limited to devices
				// the gateway currently lists; any other state builds values for every listed
				// device from the default tables.
				if (lampSceneList.get(position - 2).getSceneState() == 1) {
					if (onlineDev != null && onlineDev.size() > 0) {
						for (ViwaInfo item : onlineDev) {
							lineDevs.add(item.getViwaID());
						}
					} else {
						CustomToast.showToast(this,
								R.string.device_offline_in_scene, 3000);
						return;
					}
					for (ViwaDataInfo item : mList) {
						// Stored devices the gateway no longer lists are skipped.
						if (lineDevs.contains(item.getViwaid())) {
							// The type is looked up by ID rather than taken from the stored entry,
							// and types other than 21 and 25 to 27 are skipped.
							switch (SysTool.getViwaTypeWithID(item.getViwaid())) {
							case 25:
							case 26:
							case 27:
								LampInfo mInfo = new LampInfo();
								mInfo.setViwaType(item.getViwatype());
								mInfo.setViwaID(((LampDataInfo) item).getViwaid());
								mInfo.setGateWayID(currentGateWayId);
								mInfo.setLampColor(((LampDataInfo) item)
										.getLampColor());
								mInfo.setLampBright(((LampDataInfo) item)
										.getLampBright());
								mInfo.setLampFlicker(((LampDataInfo) item)
										.getLampFlicker());
								mViwaInfoList.add(mInfo);
								break;
							case 21:
								PlugInfo mPlugInfo = new PlugInfo();
								mPlugInfo.setViwaType(item.getViwatype());
								mPlugInfo.setGateWayID(currentGateWayId);
								mPlugInfo
										.setViwaID(((PlugDataInfo) item).getViwaid());
								mPlugInfo
										.setPlugDelay(((PlugDataInfo) item).getDelay());
								mPlugInfo.setPlugState(((PlugDataInfo) item)
										.getPstate());
								mViwaInfoList.add(mPlugInfo);
								break;
							}
						} else {
							continue;
						}
					}
					// Nothing is sent when none of the scene's devices is listed.
					if (mViwaInfoList.size() ==0) {
						CustomToast.showToast(this,
								R.string.device_offline_in_scene, 3000);
						return;
					}
					
				}else {
					if (onlineDev != null&& onlineDev.size() > 0) {
						int count = 0;
						// index is where this scene's picture sits in the default picture list,
						// and it selects the entries of colorList and brightList.
						int colorKind = Parameter.colorful.length;
						int index = SysTool.defaultSceneImageList().indexOf(lampSceneList.get(position - 2).getSceneImage());
						for (ViwaInfo item : onlineDev) {
							switch (item.getViwaType()) {
							case 25:
							case 26:
							case 27:
								LampInfo mLampInfo = new LampInfo();
								mLampInfo.setViwaType(item.getViwaType());
								mLampInfo.setViwaID(item.getViwaID());
								mLampInfo.setGateWayID(currentGateWayId);
								if (sceneName
										.equalsIgnoreCase("colorful")
										|| sceneName
												.equalsIgnoreCase("colourful")
										|| sceneName.equals(getString(R.string.colorful))) {
									// Lamps take colours from Parameter.colorful in turn; with
									// three colours, four lamps would get entries 0, 1, 2 and 0.
									mLampInfo.setLampColor( Parameter.colorful[count%colorKind]);
									count++;
								} else {
									// colorList and brightList hold seven entries, indexed by the
									// scene's own default picture in defaultSceneImageList(), the
									// order createDefaultScene pairs them in.
									mLampInfo.setLampColor(colorList
											.get(index));
								}
								// Brightness comes from the default table even for the colourful
								// scene.
								mLampInfo.setLampBright(brightList
										.get(index));
								mLampInfo.setLampFlicker("00");
								mViwaInfoList.add(mLampInfo);
								break;
							case 21:
								PlugInfo mPlugInfo = new PlugInfo();
								mPlugInfo.setViwaType(item.getViwaType());
								mPlugInfo.setViwaID(item.getViwaID());
								mPlugInfo.setGateWayID(currentGateWayId);
								// Every plug is set to state 1 with no delay.
								mPlugInfo.setPlugDelay(0L);
								mPlugInfo.setPlugState(1L);
								mViwaInfoList.add(mPlugInfo);
								break;
							}
						}
						
					} else {
						CustomToast.showToast(this,
								R.string.have_no_device_in_scene, 3000);
						return;
					}
				}
				
				// lampData alone is passed, with setLampStauts false, which selects the scene
				// branch of SendDataThread.
				if (!lockThread) {
					lockThread = true;
					if (mDialog != null && !mDialog.isShowing()) {
						mDialog.show();
					}
					
					if (!UserEvent.EVENT_DEBUG_MODE) {
						if (Parameter.IntraNetModel == ViwaLib.ViwaGetNetMode()) {
							MobclickAgent.onEvent(this, "scene_lan_control");
						} else {
							MobclickAgent.onEvent(this, "scene_wlan_control");
						}
					}
					SendDataThread mSenDataThread = new SendDataThread(
							mViwaInfoList, null, null,false);
					mSenDataThread.start();
				}
				
				}
			}
		}

	/**
	 * Defers the edit-mode toggle to the UI thread through runOnUiThread, where changingModel is
	 * cleared again.
	 */
	class ChangeModelThread extends Thread {

		@Override
		public void run() {
			changingModel = true;
			super.run();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					changeEditModel();
					changingModel = false;
				}
			});
		}

	}

	/**
	 * Sends device settings off the UI thread: a scene's device list, or lamp and plug IDs to
	 * switch off, chosen by setLampStauts. It reports the result through handler, retries once
	 * after an authentication error, then releases lockThread and dismisses mDialog.
	 */
	class SendDataThread extends Thread {

		private ArrayList<ViwaInfo> lampData;
		private ArrayList<String> lampList, plugList;
		private boolean setLampStauts;
		/**
		 * Marks that the single resend after a key reset has been used.
		 */
		private boolean sentAgain;

		/**
		 * Scene sends pass mLampData with null ID lists; all-off sends pass the two ID lists with
		 * null mLampData.
		 */
		public SendDataThread(ArrayList<ViwaInfo> mLampData,
				ArrayList<String> mLampList, ArrayList<String> mPlugList,boolean mSetLampStauts) {
			this.lampData = mLampData;
			this.lampList = mLampList;
			this.plugList = mPlugList;
			this.setLampStauts = mSetLampStauts;
		}

		@Override
		public void run() {
			super.run();
			// Stays -1 when nothing is sent, which the handler ignores.
			int result = -1;
			if (!setLampStauts) {
				// Lamps whose flicker value differs from LAMP_OFF go through the flicker call;
				// plugs and the other lamps go through setViwaState.
				ArrayList<ViwaInfo> flickViwaList = new ArrayList<ViwaInfo>();
				ArrayList<ViwaInfo> uflickViwaList = new ArrayList<ViwaInfo>();
				for (ViwaInfo item : lampData) {
					switch (item.getViwaType()) {
					case 25:
					case 26:
					case 27:
						if (!((LampInfo) item).getLampFlicker().equals(
								Parameter.LAMP_OFF)) {
							flickViwaList.add(item);
						} else {
							uflickViwaList.add(item);
						}
						break;
					case 21:
						uflickViwaList.add(item);
						break;
					}
				}
				// On the intranet mode with Wi-Fi the scene is sent straight away; otherwise a
				// network connection and the gateway's WLAN mode are both required.
				if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel
						&& SysTool.isWifiConnected(SceneMainView.this)) {

					Log.d("qjp", "-------set scene------IntraNetModel");
					if (flickViwaList.size() != 0) {
						result = ViwaHandle.ViwaSetFlickerVstate(
								currentGateWayId, flickViwaList);
					}
					try {
						// Puts a pause between the flicker send and the state send; when both run,
						// result holds only the second call's code.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (uflickViwaList.size() != 0) {
						result = ViwaHandle.setViwaState(currentGateWayId,
								uflickViwaList);
					}
				} else {
					boolean isNetworkReady = SysTool
							.isNetworkConnecting(SceneMainView.this);
					boolean isOpenWLan = SysTool
							.isOpenWLanMode(currentGateWayId);
					if (isNetworkReady && isOpenWLan) {
						if (flickViwaList.size() != 0) {
							result = ViwaHandle.ViwaSetFlickerVstate(
									currentGateWayId, flickViwaList);
						}

						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (uflickViwaList.size() != 0) {
							result = ViwaHandle.setViwaState(currentGateWayId,
									uflickViwaList);
						}
					} else {
						// Codes 4 and 5 report the missing condition; result stays -1, so the
						// final message shows nothing more.
						if (!isNetworkReady) {
							handler.sendEmptyMessage(4);
						} else if (!isOpenWLan) {
							handler.sendEmptyMessage(5);
						}
					}
				}
			} else {
				ArrayList<ViwaInfo> viwaList = new ArrayList<ViwaInfo>();
				// Empty lists end the thread at once.
				if (lampList.size() > 0 || plugList.size() > 0) {
				} else {
					return;
				}
					if (lampList.size() > 0) {
						for (String item : lampList) {
							LampInfo lampInfo = new LampInfo();
							lampInfo.setViwaID(item);
							lampInfo.setGateWayID(currentGateWayId);
							lampInfo.setViwaType(SysTool
									.getViwaTypeWithID(item));
							// Lamps are switched off through their brightness, with a fixed
							// colour.
							lampInfo.setLampBright(Parameter.LAMP_OFF);
							lampInfo.setLampColor("ffffff");
							viwaList.add(lampInfo);
						}
					}
					if (plugList.size() > 0) {
						for (String item : plugList) {
							PlugInfo plugInfo = new PlugInfo();
							plugInfo.setGateWayID(currentGateWayId);
							plugInfo.setViwaID(item);
							plugInfo.setViwaType(SysTool
									.getViwaTypeWithID(item));
							plugInfo.setPlugDelay(0L);
							plugInfo.setPlugState(0L);
							viwaList.add(plugInfo);
						}
					}
					// The all-off branch sends with no check of network mode.
					result = ViwaHandle.setViwaState(currentGateWayId, viwaList);
			}
			// 3 is the authentication error: retry with the gateway's default key first, and once it
			// is taken, send the scene once more
			if (result != 3) {
				handler.sendEmptyMessage(result);
			} else {
				int setkeyResult = SysTool.setKeyForGateway(
						SceneMainView.this,
						currentGateWayId,
						String.valueOf(SysTool.getKeyFromDefaultGateway(
								SceneMainView.this, currentGateWayId)));
				// If the default key is refused, code 3 shows the authentication toast and
				// possibly the key dialog.
				if (setkeyResult != 0) {
					handler.sendEmptyMessage(3);
				} else if (!sentAgain) {
					sentAgain = true;
					// Calling run() directly repeats the whole send on this thread; the return
					// keeps this outer call from releasing lockThread and dismissing the dialog a
					// second time.
					run();
					return;
				}
			}
			// Reached once per send, after any retry, so the next tap can send again.
			lockThread = false;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Unregisters the receiver held in SysTool through the static context, clears the reference so
	 * a second call does nothing, and prints any exception instead of throwing.
	 */
	public static void unregeditBroadcast() {
		try {
			if (SysTool.onSceneGatewayChange != null) {
				context.unregisterReceiver(SysTool.onSceneGatewayChange);
				SysTool.onSceneGatewayChange = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the grid when a "change.viwa.update" broadcast carries the scene-list update
	 * command.
	 */
	private mLightReciver onSceneGatewayChange = new mLightReciver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("change.viwa.update")) {
				String mGetCmd = intent.getStringExtra(Parameter.DEVICE_BROADCAST);
				if (mGetCmd.equals(Parameter.UPDATE_SCENE_LIST)) {
					updateGridView();
				}
			}
		}
	};

	/**
	 * Rebuilds lampSceneList and sceneNameList for the current gateway, fixes lamp image paths,
	 * shows the edit button only when scenes exist, and rebinds the adapter at the saved scroll
	 * position.
	 */
	private void updateGridView() {
		ArrayList<ViwaInfo> lightList = ViwaHandle.getLampInfoWithGateWayID(currentGateWayId);
		if (lightList !=null) {
			// Default scenes are created only when both markers say they have not been yet, and
			// both are then set, so each gateway gets them once.
			if (!LampScenesManager.isCreateDefaultScene(this, currentGateWayId)&&!SysTool.isCreateDefaultScene(this, currentGateWayId)) {
				saveSceneInDataBase(currentGateWayId,createDefaultScene(currentGateWayId,lightList));
				SysTool.updateHaveCreateScene(this, currentGateWayId,true);
			}
		}
		// Scenes are read back from LampScenesManager after any defaults are added, so new
		// defaults show at once.
		lampSceneList = LampScenesManager.getLampSceneWithVGID(this, currentGateWayId);
		sceneNameList = new ArrayList<String>();
		if (lampSceneList!= null&&lampSceneList.size()>0) {
			for (int i = 0; i < lampSceneList.size(); i++) {
				sceneNameList.add(lampSceneList.get(i).getSceneName());
			}
		}
		// For scenes whose picture is not one of the native default pictures, each lamp takes the
		// scene's picture as its image, or SysTool.FIRST_IMAGE when external storage is not
		// mounted.
		if (lampSceneList != null && lampSceneList.size() > 0) {
			for (LampScene item: lampSceneList) {
				ArrayList<ViwaDataInfo> viwaDataInfo = item.getSceneData();
						for (ViwaDataInfo dataInfo:viwaDataInfo) {
							switch (SysTool.getViwaTypeWithID(dataInfo.getViwaid())) {
							case 25:
							case 26:
							case 27:
								if (!SysTool.getDefaultNativePic().contains(item.getSceneImage())) {
									if (!Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										((LampDataInfo)dataInfo).setImagePath(SysTool.FIRST_IMAGE);
									}else {
										((LampDataInfo)dataInfo).setImagePath(item.getSceneImage());
									}
								}
								break;
							}
						}
				}
				editBtn.setVisibility(View.VISIBLE);
			} else {
				editBtn.setVisibility(View.GONE);
			}

			adapter.setData(this, lampSceneList, editModel);
			adapter.mNotifyDataSetChanged();
			mGridView.setAdapter(adapter);
			if (recordPos !=-1) {
				mGridView.setSelection(recordPos);
			}
	}

	/**
	 * Refreshes the feedback reply badge, rereads the current gateway, starts auto-detection on
	 * the intranet with Wi-Fi, and reloads the grid.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		int count = SysTool.feedBackNewReplyCount(this, conversation.getReplyList());
		if (count > 0) {
			circle.setVisibility(View.VISIBLE);
		} else {
			circle.setVisibility(View.GONE);
		}
		currentGateWayId = SysTool.getCurrentGatewayID(this);
		// Long.parseLong needs a numeric gateway ID; onPause stops the same detection.
		if (SysTool.isWifiConnected(SceneMainView.this)&&ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
			ViwaLib.ViwaAutoDetect(Long.parseLong(currentGateWayId), true);
		}
		updateGridView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Leaves edit mode on pause, except once after opening SceneModifyView from edit mode,
		// when chageEditMode is reset for the next pause.
		if (editModel) {
			if (chageEditMode) {
				changeEditModel();
			} else {
				chageEditMode = true;
			}
		}
		if (SysTool.isWifiConnected(SceneMainView.this)&&ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
			ViwaLib.ViwaAutoDetect(Long.parseLong(currentGateWayId), false);
		}
	}

	/**
	 * Seven colours, paired by index with the default scene pictures, brightList and pointList.
	 */
	private ArrayList<String> initColorList() {
		ArrayList<String> color = new ArrayList<String>();
		color.add("006896");
		color.add("fcd78c");
		color.add("021c9c");
		color.add("962523");
		color.add("fcd688");
		color.add("fcd78b");
		color.add("f3fef6");
		return color;
	}

	private ArrayList<String> initBrightList() {
		ArrayList<String> mlist = new ArrayList<String>();
		mlist.add("fc");
		mlist.add("ff");
		mlist.add("ff");
		mlist.add("80");
		mlist.add("5c");
		mlist.add("0a");
		mlist.add("ad");
		return mlist;
	}

	private ArrayList<String> initFlickerList() {
		ArrayList<String> mlist = new ArrayList<String>();
		mlist.add("01");
		mlist.add("02");
		mlist.add("00");
		mlist.add("03");
		mlist.add("04");
		mlist.add("05");
		mlist.add("06");
		return mlist;
	}

	/**
	 * Seven lamp positions, paired by index like colorList.
	 */
	private ArrayList<Point> initPointList() {
		ArrayList<Point> mlist = new ArrayList<Point>();
		mlist.add(new Point(342, 413));
		mlist.add(new Point(418, 203));
		mlist.add(new Point(454, 239));
		mlist.add(new Point(406, 440));
		mlist.add(new Point(177, 252));
		mlist.add(new Point(112, 440));
		mlist.add(new Point(449, 176));
		return mlist;
	}

	/**
	 * Builds one scene per default picture for the given devices without saving it. Picture i
	 * takes entry i of colorList, brightList and pointList, so at most seven pictures fit.
	 */
	private ArrayList<LampScene> createDefaultScene(String gatewayID,ArrayList<ViwaInfo> mlampList){
		ArrayList<LampScene> lampSceneList = new ArrayList<LampScene>();
		ArrayList<String> imageList =  SysTool.defaultSceneImageList();
		
		for (int i = 0; i < imageList.size(); i++) {
			LampScene lampScene = new LampScene();
			int resId = getSceneNameID(imageList.get(i));
			// A picture with no known name resource names the scene after the first picture.
			if (resId !=-1) {
				lampScene.setSceneName(getString(resId));
			} else {
				lampScene.setSceneName(imageList.get(0));
			}
			lampScene.setSceneImage(imageList.get(i));
			lampScene.setGatewayid(gatewayID);
			ArrayList<ViwaDataInfo> viwaList = new ArrayList<ViwaDataInfo>();
			int count = 0;
			int colorKind = Parameter.colorful.length;
			for (ViwaInfo item : mlampList) {
					// Types 25 to 27 become lamp entries and 21 a plug entry; other types are left
					// out of the scene.
					if (item.getViwaType() == 27
							|| item.getViwaType() == 25
							|| item.getViwaType() == 26) {
									LampDataInfo info = new LampDataInfo();
									info.setViwatype(item.getViwaType());
									info.setViwaid(item.getViwaID());
									info.setLampBright(brightList.get(i));
									info.setImagePath(imageList.get(i));
									// The colourful picture gives lamps colours from
									// Parameter.colorful in turn, counting from zero for each
									// scene.
									if (imageList.get(i).equalsIgnoreCase(
											getString(R.string.colorful))
											|| imageList.get(i)
													.equalsIgnoreCase("colorful")) {
										info.setLampColor(Parameter.colorful[count%colorKind]);
										count++;
									} else {
										info.setLampColor(colorList.get(i));
									}
									info.setLampX(pointList.get(i).x);
									info.setLampY(pointList.get(i).y);
									viwaList.add(info);
					} else if (item.getViwaType() == 21) {
						PlugDataInfo info = new PlugDataInfo();
						info.setViwatype(21);
						info.setViwaid(item.getViwaID());
						info.setDelay(0L);
						// A plug keeps its current state, converted through its text form to an
						// int.
						info.setPstate(Integer.parseInt(((PlugInfo)item).getPlugState().toString()));
						viwaList.add(info);
					}
				}
				lampScene.setSceneData(viwaList);
				lampSceneList.add(lampScene);
			}
		return lampSceneList;
	}
	
	/**
	 * Maps ten known picture names to name resources and returns -1 for any other name.
	 */
	private int getSceneNameID(String sceneName){
		return sceneName.equals("rainbow")?R.string.rainbow:
			sceneName.equals("party")?R.string.party:
				sceneName.equals("colorful")?R.string.colorful:
					sceneName.equals("film")?R.string.film:
						sceneName.equals("romantic")?R.string.romantic:
							sceneName.equals("relax")?R.string.relax:
								sceneName.equals("sleep")?R.string.sleep:
									sceneName.equals("play")?R.string.play:
										sceneName.equals("delicacy")?R.string.delicacy:
											sceneName.equals("game")?R.string.game:-1;
	}
	
	/**
	 * Stores each scene under the gateway, then marks the gateway in the "create_default_scene"
	 * preferences even when sceneList is null.
	 */
	private void saveSceneInDataBase(String gatewayID,ArrayList<LampScene> sceneList){
		
		if(sceneList !=null){
			for (LampScene lampScene : sceneList) {
				LampScenesManager.addLampScene(this, gatewayID, lampScene.getSceneName(), lampScene.getSceneImage(), 0, lampScene.getSceneData());
			}
		}
		SharedPreferences sharedPref = getSharedPreferences("create_default_scene", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(gatewayID, true);
		editor.commit(); 
	}
	
	/**
	 * Back first leaves edit mode and only outside it goes to SysTool.wantToExit.
	 */
	@Override
	public void onBackPressed() {
		if (editModel) {
			changeEditModel();
		} else {
			SysTool.wantToExit(this);
		}

	}

}
