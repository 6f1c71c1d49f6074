/*
 * Screen for creating a new scene or editing an existing one from the current gateway's lamps and
 * plugs. onCreate reads the gateway's devices, converts clones of lamps and plugs into
 * ViwaDataInfo rows and binds them to SceneModifyAdapter, adding the saved scene data when
 * editing. The autoDetect thread, and an updateList thread on each "lightserver.viwa.update"
 * broadcast, rebuild the adapter later. Selection changes from the adapter are debounced for one
 * second and may start flickerThread, which blinks the selected devices and then writes back the
 * device states captured at creation. OK validates the name, collects selected rows, preferring
 * per-device edits held in recordConfig, and saves through LampScenesManager. Image choices from
 * the built-in picker, gallery or camera crop all end in SysTool.currentImagePathNameString and
 * selectImgListener.
 */
package com.pelletia.ledo.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.SelectImgActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SceneModifyItemData;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.ledo.widget.SelectPicDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.PlugMultiInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampScene;
import com.pelletia.viwa.provider.LampScenesManager;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity registers itself as the click, row-click, check-all and scroll listener for its own
 * views.
 */
public class SceneModifyView extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {

	private TextView title;
	private ImageButton okBtn;
	private ImageButton retBtn;
	private EditText editText;
	private ImageButton deleBtn;
	private ImageButton selectImg;
	private CheckBox checkAll;
	private ImageView background;
	private ListView listView;

	/**
	 * The adapter holds the selection state that OK, the flicker logic and isSameList read back
	 * through getSceneModifyItemsData and getAllChooseItem.
	 */
	private SceneModifyAdapter adapter;

	/**
	 * selectImgListener instance, called by SelectImgActivity and after a crop result (request 3).
	 */
	private CustomInterface.ICallBack inter;
	/**
	 * Passed into every SetAdapter call; each callback restarts the one-second flicker debounce.
	 */
	private CustomInterface.ICallBack checkChangeListener;

	/** 判断当前模式 true编辑情景 false添加情景 */
	private boolean editModel;
	/** 标记是否全选 0无操作 1不全选 2全选 */
	private int isAllCheck = 0;

	/**
	 * Registered in initReciever, then unregistered and nulled in onDestroy.
	 */
	private DevListener devListener;
	/**
	 * Only set in edit mode; the edit branches throughout the class dereference it.
	 */
	private LampScene lampScene;
	/** 所有符合条件可以进行添加到场景里的灯备份数据 */
	ArrayList<ViwaDataInfo> recordConfig;
	/** 所有符合条件可以进行添加到场景里的灯数据 */
	private ArrayList<ViwaDataInfo> lampInfoList;
	/** 编辑情景时 所有符合条件可以进行添加到场景里的灯数据 与数据库中配置有关 */
	private ArrayList<ViwaDataInfo> lampSceneDataList;
	/** 获取当前已经添加的适合条件的ViwaDataInfo数据结构 */
	ConcurrentHashMap<String, SceneModifyItemData> hashData;

	/**
	 * Filled once in onCreate; every ViwaHandle call in this class is scoped to this gateway.
	 */
	private String mGatewayID = "";

	/**
	 * Camera output file for request 1, later handed to the crop step as its source.
	 */
	private File sdcardTempFile;
	/**
	 * Crop destination; its file name becomes the scene image path when request 3 returns.
	 */
	private File sdcardTargetFile;

	/**
	 * Latest raw device list, overwritten by onCreate, updateList and onCheckedChanged.
	 */
	private ArrayList<ViwaInfo> tmp = new ArrayList<ViwaInfo>();
	/**
	 * Snapshot cloned once in onCreate; flickerThread writes it back to the devices when blinking
	 * ends.
	 */
	private ArrayList<ViwaInfo> viwas;
	/**
	 * Last seen set of chosen IDs; isSameList compares against it and replaces it on a mismatch.
	 */
	private ArrayList<String> oldFlickerList = new ArrayList<String>();
	/**
	 * True while a flickerThread runs, so myRun does not start a second one.
	 */
	private boolean flickerThreadLock = false;

	/**
	 * Each changed selection gets this many off/on cycles of 800 ms each, so 3 cycles take about
	 * 2.4 s.
	 */
	private final int flickerMaxCount = 3;
	private int flickerCount = 0;

	/**
	 * Empty until autoDetect or updateList fetch it; it is only fetched when the net mode is not
	 * ExtraNetModel.
	 */
	private ArrayList<String> masterLampList = new ArrayList<String>();
	/**
	 * Set once the autoDetect thread has enabled auto-detect, so updateList does not enable it
	 * again; cleared in onDestroy.
	 */
	private boolean autoDetect_2 = false;

	/**
	 * Names already in use, checked on OK; may be null if the intent lacks the list.
	 */
	private ArrayList<String> sceneNames;
	/**
	 * scrollPos and scrollTop are saved when scrolling stops and reapplied after every setAdapter,
	 * so a rebuild keeps the list where the user left it.
	 */
	private int scrollPos = 0;
	private int scrollTop = 0;
	/**
	 * Set in onDestroy; autoDetect checks it before posting UI work.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scene_modify_view);
		okBtn = (ImageButton) this.findViewById(R.id.scene_modify_ok);
		okBtn.setOnClickListener(this);
		retBtn = (ImageButton) this.findViewById(R.id.scene_modify_return);
		retBtn.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.scene_modify_title);
		editText = (EditText) this.findViewById(R.id.scene_modify_scene_name);
		// Scene names are limited to 32 characters.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		deleBtn = (ImageButton) this.findViewById(R.id.scene_modify_delete_scene);
		deleBtn.setOnClickListener(this);
		selectImg = (ImageButton) this.findViewById(R.id.select_img_btn);
		selectImg.setOnClickListener(this);

		checkAll = (CheckBox) this.findViewById(R.id.scene_modify_light_check_all);
		checkAll.setOnCheckedChangeListener(this);

		background = (ImageView) this.findViewById(R.id.scene_del_black_background);
		listView = (ListView) this.findViewById(R.id.scene_modify_light_list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		inter = new selectImgListener();
		checkChangeListener = new onSelectListener();

		mGatewayID = SysTool.getCurrentGatewayID(this);

		// 初始化数据
		tmp = ViwaHandle.getLampInfoWithGateWayID(mGatewayID);
		// Types 25 to 27 are cloned as LampInfo and type 21 as PlugInfo; every other device type
		// is dropped from the list.
		ArrayList<ViwaInfo> mViwaData = new ArrayList<ViwaInfo>();
		// 数据完整
		if (tmp != null && tmp.size() > 0) {
			for (int i = 0; i < tmp.size(); i++) {
				switch (tmp.get(i).getViwaType()) {
				case 25:
				case 26:
				case 27:
					mViwaData.add((ViwaInfo) (((LampInfo) tmp.get(i)).clone()));
					break;
				case 21:
					mViwaData.add((ViwaInfo) (((PlugInfo) tmp.get(i)).clone()));
					break;
				default:
					break;
				}
			}
		}
		lampInfoList = transformLampDataInfo(mViwaData);
		lampInfoList = SysTool.orderViwaDataInfoList(lampInfoList);
		
		// 添加情景标记的字符串
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The mode extra decides the branch: the value SCENE_PUT_EXTRA_ADD means add mode, any
		// other value means edit mode.
		sceneNames = bundle.getStringArrayList("scene_name_list");

		if (bundle.getString(Parameter.SCENE_PUT_EXTRA_NAME).equals(Parameter.SCENE_PUT_EXTRA_ADD)) {
			editModel = false;
			// 添加情景模式下 设置添加情景的默认背景图片
			SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
			SysTool.setWidgeBackground(this, selectImg);
			deleBtn.setVisibility(View.GONE);
			background.setVisibility(View.GONE);// 隐藏背景图层
			title.setText(R.string.add_scene);
		} else {
			editModel = true;
			title.setText(R.string.edit_scene);
			// 获取编辑情景数据
			lampScene = (LampScene) bundle.getSerializable(Parameter.LAMP_SCENE);

			if (lampScene != null) {
				// Scene state 0 shows the name mapped through getRealSceneName; any other state
				// shows the stored name unchanged.
				if (lampScene.getSceneState() == 0) {
					editText.setText(SysTool.getRealSceneName(this, lampScene.getSceneName()));
				} else {
					editText.setText(lampScene.getSceneName());
				}
				// The saved scene data is ordered with the same SysTool helper as lampInfoList, so
				// both lists line up in the adapter.
				lampSceneDataList = SysTool.orderViwaDataInfoList(lampScene.getSceneData());

				// A null image, an empty string or the literal text "null" all fall back to
				// FIRST_IMAGE.
				if (lampScene.getSceneImage() == null || lampScene.getSceneImage().equals("") || lampScene.getSceneImage().equals("null")) {
					SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
				} else {
					SysTool.currentImagePathNameString = lampScene.getSceneImage();
				}

				SysTool.setWidgeBackground(this, selectImg);
			}

		}

		// Puts the cursor after any prefilled name.
		editText.setSelection(editText.getText().toString().length());

		/*
		 * 针对没有可编辑彩色灯的情况 将编辑背景的按钮隐藏
		 */
		if (!editModel) {
			// Add mode only: the image button stays visible only if at least one row has type 26.
			boolean containColorLamp = false;
			for (ViwaDataInfo item : lampInfoList) {
				if (item.getViwatype() == 26) {
					containColorLamp = true;
					break;
				}
			}
			if (!containColorLamp) {
				selectImg.setVisibility(View.GONE);
			}
		}

		/* 2nd: 把获取到的数据 ListAdapter适配器 */
		recordConfig = new ArrayList<ViwaDataInfo>();
		// Add mode passes scene state 1 with no scene data; edit mode passes the saved scene data
		// only when its state is 1. For example, editing a state-0 scene gives the adapter null
		// scene data, so its rows come from live device values alone.
		adapter = new SceneModifyAdapter(this);
		if (!editModel) {
			adapter.SetAdapter(lampInfoList, null, recordConfig, editModel, isAllCheck, 1, this.checkChangeListener, masterLampList);
		} else {
			if (lampScene.getSceneState() == 1) {
				adapter.SetAdapter(lampInfoList, lampSceneDataList, recordConfig, editModel, isAllCheck, lampScene.getSceneState(), this.checkChangeListener, masterLampList);
			} else {
				adapter.SetAdapter(lampInfoList, null, recordConfig, editModel, isAllCheck, lampScene.getSceneState(), this.checkChangeListener, masterLampList);
			}
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Both scroll values are still 0 here, so the first bind starts at the top.
		listView.setSelectionFromTop(scrollPos, scrollTop);

		hashData = new ConcurrentHashMap<String, SceneModifyItemData>();

		// A second clone set, kept apart from the adapter's rows, serves as the restore snapshot
		// for flickerThread.
		viwas = new ArrayList<ViwaInfo>();
		if (tmp != null && tmp.size() > 0) {
			for (int i = 0; i < tmp.size(); i++) {
				switch (tmp.get(i).getViwaType()) {
				case 25:
				case 26:
				case 27:
					viwas.add((ViwaInfo) (((LampInfo) tmp.get(i)).clone()));
					break;
				case 21:
					viwas.add((PlugInfo) (((PlugInfo) tmp.get(i)).clone()));
					break;
				default:
					break;
				}
			}
		}

		// The receiver is registered before the autoDetect thread starts, so either one may be the
		// first to rebuild the adapter.
		this.initReciever();
		new autoDetect().start();
	}

	private void initReciever() {
		this.devListener = new DevListener();
		IntentFilter devFilter = new IntentFilter();
		// The only action registered, and the same string DevListener checks.
		devFilter.addAction("lightserver.viwa.update");
		registerReceiver(this.devListener, devFilter);
	}

	/**
	 * 响应back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// isDestroy is raised here so a still-running autoDetect thread skips its UI post;
		// auto-detect is then turned off for the gateway.
		super.onDestroy();
		this.isDestroy = true;
		if (this.devListener != null) {
			this.unregisterReceiver(this.devListener);
			this.devListener = null;
		}
		ViwaHandle.SetViwaAutoDetect(mGatewayID, false);
		autoDetect_2 = false;
		// A blink check still waiting from the last tick is dropped with the screen.
		myhHandler.removeCallbacks(myRun);
	}

	private ArrayList<ViwaInfo> getNeedFlickerList(boolean isFullPower) {
		// Builds one blink frame from a fresh device list each call, so devices added or removed
		// meanwhile are taken into account. It returns null when the gateway reports no devices
		// and an empty list when nothing selected is still present.
		ArrayList<ViwaInfo> viwas = ViwaHandle.getLampInfoWithGateWayID(this.mGatewayID);
		
		if(viwas == null||viwas.size() == 0)return null;
		
		ConcurrentHashMap<String, SceneModifyItemData> selectData = adapter.getSceneModifyItemsData();
		// ids is kept parallel to viwas, so indexOf(key) gives the position of the device in
		// viwas.
		ArrayList<String> ids = new ArrayList<String>();

		for (int i = 0; i < viwas.size(); i++) {
			ids.add(viwas.get(i).getViwaID());
		}

		Iterator<?> rIter = selectData.keySet().iterator();
		ArrayList<ViwaInfo> needFlickerDev = new ArrayList<ViwaInfo>();
		while (rIter.hasNext()) {
			String key = (String) rIter.next();
			SceneModifyItemData itemData = selectData.get(key);

			if (itemData != null && itemData.getSelectStatus()) {
				int index = ids.indexOf(key);
				// Selected IDs that the gateway no longer reports are skipped.
				if (index != -1) {
					switch (viwas.get(index).getViwaType()) {
					case 25:
					case 26:
					case 27:
						// 处理全亮
						LampInfo lampInfo = (LampInfo) ((LampInfo) viwas.get(index)).clone();
						if (isFullPower) {
							lampInfo.setLampBright(Parameter.LAMP_ON);
						} else {
							lampInfo.setLampBright("19");
						}
						needFlickerDev.add(lampInfo);
						break;
					case 21:
						PlugInfo plugInfo = (PlugInfo) ((PlugInfo) viwas.get(index)).clone();
						if (isFullPower) {
							// Plugs are switched on (1) or off (0) for the frame.
							plugInfo.setPlugState(1L);
						} else {
							plugInfo.setPlugState(0L);
						}
						needFlickerDev.add(plugInfo);
						break;
					case 22:
						// Type 22 devices get channels 2 and 3 set to 1 or 0, each with a delay of
						// 0.
						PlugMultiInfo plugMultiInfo = (PlugMultiInfo) ((PlugMultiInfo) viwas.get(index)).clone();
						if (isFullPower) {
							plugMultiInfo.getMultiState().put(2, 1);
							plugMultiInfo.getMultiDelay().put(2, 0L);
							plugMultiInfo.getMultiState().put(3, 1);
							plugMultiInfo.getMultiDelay().put(3, 0L);
						} else {
							plugMultiInfo.getMultiState().put(2, 0);
							plugMultiInfo.getMultiDelay().put(2, 0L);
							plugMultiInfo.getMultiState().put(3, 0);
							plugMultiInfo.getMultiDelay().put(3, 0L);
						}
						needFlickerDev.add(plugMultiInfo);
						break;
					default:
						break;
					}
				}
			}

		}
		return needFlickerDev;
	}

	private boolean isSameList() {
		// Compares by size and containment, so order does not matter. On a mismatch the new list
		// is stored, so a second call with no further change returns true.
		ArrayList<String> newList = adapter.getAllChooseItem();
		if (oldFlickerList.size() == newList.size() && oldFlickerList.containsAll(newList)) {
			return true;
		} else {
			oldFlickerList = newList;
		}
		return false;
	}

	class autoDetect extends Thread {
		@Override
		public void run() {
			super.run();

			// When the net mode is not ExtraNetModel, auto-detect is enabled and the master lamp
			// list is fetched here, off the UI thread.
			if (ViwaLib.ViwaGetNetMode() != Parameter.ExtraNetModel) {
				ViwaHandle.SetViwaAutoDetect(mGatewayID, true);
				autoDetect_2 = true;
				masterLampList = SysTool.getMasterLampList(SceneModifyView.this, false);
			}

			// 如果SceneModifyView已被关闭 则不执行adapter.setAdapter()
			if (!SceneModifyView.this.isDestroy) {
				SceneModifyView.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Repeats the adapter setup from onCreate, now with the fetched
						// masterLampList.
						if (!editModel) {
							adapter.SetAdapter(lampInfoList, null, recordConfig, editModel, isAllCheck, 1, checkChangeListener, masterLampList);
						} else {
							if (lampScene.getSceneState() == 1) {
								adapter.SetAdapter(lampInfoList, lampSceneDataList, recordConfig, editModel, isAllCheck, lampScene.getSceneState(), checkChangeListener, masterLampList);
							} else {
								adapter.SetAdapter(lampInfoList, null, recordConfig, editModel, isAllCheck, lampScene.getSceneState(), checkChangeListener, masterLampList);
							}
						}
						
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
						// Restores the saved scroll position after the rebuild.
						listView.setSelectionFromTop(scrollPos, scrollTop);
					}
				});
			}
		}
	}

	class updateList extends Thread {
		@Override
		public void run() {
			super.run();
			// Reloads devices and rebuilds lampInfoList off the UI thread; the adapter is only
			// touched inside the posted Runnable.
			tmp = ViwaHandle.getLampInfoWithGateWayID(mGatewayID);
			ArrayList<ViwaInfo> cloneViwa = new ArrayList<ViwaInfo>();
			if (tmp != null && tmp.size() > 0) {
				for (int j = 0; j < tmp.size(); j++) {
					switch (tmp.get(j).getViwaType()) {
					case 25:
					case 26:
					case 27:
						cloneViwa.add((ViwaInfo) ((LampInfo) tmp.get(j)).clone());
						break;
					case 21:
						cloneViwa.add((ViwaInfo) ((PlugInfo) tmp.get(j)).clone());
						break;
					default:
						break;
					}
				}
			}
			SceneModifyView.this.lampInfoList = transformLampDataInfo(cloneViwa);
			SceneModifyView.this.lampInfoList = SysTool.orderViwaDataInfoList(SceneModifyView.this.lampInfoList);

			if (ViwaLib.ViwaGetNetMode() != Parameter.ExtraNetModel) {
				// Auto-detect is enabled here only if the autoDetect thread has not already done
				// so; the master lamp list is refreshed either way.
				if (!autoDetect_2) {
					ViwaHandle.SetViwaAutoDetect(mGatewayID, true);
				}
				masterLampList = SysTool.getMasterLampList(SceneModifyView.this, false);
			}

			SceneModifyView.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!editModel) {
						adapter.SetAdapter(lampInfoList, null, recordConfig, editModel, isAllCheck, 1, checkChangeListener, masterLampList);
					} else {
						if (lampScene.getSceneState() == 1) {
							adapter.SetAdapter(lampInfoList, lampSceneDataList, recordConfig, editModel, isAllCheck, lampScene.getSceneState(), checkChangeListener, masterLampList);
						} else {
							adapter.SetAdapter(lampInfoList, null, recordConfig, editModel, isAllCheck, lampScene.getSceneState(), checkChangeListener, masterLampList);
						}
					}
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					listView.setSelectionFromTop(scrollPos, scrollTop);
				}
			});
		}

	}

	/* 把获取的数据转码ViwaInfo转化成为ViwaDataInfo */
	private ArrayList<ViwaDataInfo> transformLampDataInfo(ArrayList<ViwaInfo> viwaInfo) {

		// Returns null for a null or empty input. Lamps become LampDataInfo rows: brightness
		// LAMP_OFF is replaced by "cc", colour "000000" by "ffffff", the current image path is
		// stamped and the position is set to 0,0. Plugs become PlugDataInfo rows with their delay,
		// and their state is parsed from its string form, so 1L becomes "1" and then 1. Other
		// types are skipped.
		ArrayList<ViwaDataInfo> viwaDataInfo = null;

		if (viwaInfo != null && viwaInfo.size() != 0) {
			viwaDataInfo = new ArrayList<ViwaDataInfo>();
			for (ViwaInfo item : viwaInfo) {
				if (item.getViwaType() == 26 || item.getViwaType() == 27 || item.getViwaType() == 25) {
					LampDataInfo lampInfo = new LampDataInfo();
					lampInfo.setViwaid(((LampInfo) item).getViwaID());
					lampInfo.setViwatype(item.getViwaType());

					if (((LampInfo) item).getLampBright().equals(Parameter.LAMP_OFF)) {
						lampInfo.setLampBright("cc");
					} else {
						lampInfo.setLampBright(((LampInfo) item).getLampBright());
					}

					if (((LampInfo) item).getLampColor().equals("000000")) {
						lampInfo.setLampColor("ffffff");
					} else {
						lampInfo.setLampColor(((LampInfo) item).getLampColor());
					}

					// The path is taken at conversion time; changeDataInfoImage rewrites it when
					// the image changes later.
					lampInfo.setImagePath(SysTool.currentImagePathNameString);
					lampInfo.setLampX(0);
					lampInfo.setLampY(0);
					viwaDataInfo.add(lampInfo);
				} else if (item.getViwaType() == 21) {
					PlugDataInfo plugInfo = new PlugDataInfo();
					plugInfo.setViwaid(((PlugInfo) item).getViwaID());
					plugInfo.setViwatype(item.getViwaType());
					plugInfo.setDelay(((PlugInfo) item).getPlugDelay());
					plugInfo.setPstate(Integer.parseInt(((PlugInfo) item).getPlugState().toString()));

					viwaDataInfo.add(plugInfo);
				}
			}
		}

		return viwaDataInfo;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping anywhere on a row toggles that row's checkbox.
		CheckBox ckBox = (CheckBox) view.findViewById(R.id.scene_modify_light_select);
		if (ckBox.isChecked()) {
			ckBox.setChecked(false);
		} else {
			ckBox.setChecked(true);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isAllCheck becomes 2 when the box is checked and 1 when it is cleared, and is then
		// passed into the rebuilt adapter.
		if (isChecked) {
			isAllCheck = 2;

		} else {
			isAllCheck = 1;

		}

		// Devices are refetched so the check-all state is applied to the current device list.
		tmp = ViwaHandle.getLampInfoWithGateWayID(mGatewayID);
		ArrayList<ViwaInfo> mViwaData = new ArrayList<ViwaInfo>();
		if (tmp != null && tmp.size() > 0) {
			for (int i = 0; i < tmp.size(); i++) {
				switch (tmp.get(i).getViwaType()) {
				case 25:
				case 26:
				case 27:
					mViwaData.add((ViwaInfo) (((LampInfo) tmp.get(i)).clone()));
					break;
				case 21:
					mViwaData.add((ViwaInfo) (((PlugInfo) tmp.get(i)).clone()));
					break;
				default:
					break;
				}
			}
		}
		lampInfoList = transformLampDataInfo(mViwaData);
		lampInfoList = SysTool.orderViwaDataInfoList(lampInfoList);

		if (editModel) {
			// Edit mode passes the scene's state; add mode passes 0 here, while onCreate passed 1.
			// lampSceneDataList stays null in add mode because only the edit branch sets it.
			adapter.SetAdapter(lampInfoList, lampSceneDataList, recordConfig, editModel, isAllCheck, lampScene.getSceneState(), this.checkChangeListener, masterLampList);
		} else {
			adapter.SetAdapter(lampInfoList, lampSceneDataList, recordConfig, editModel, isAllCheck, 0, this.checkChangeListener, masterLampList);
		}

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		listView.setSelectionFromTop(scrollPos, scrollTop);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dims the image button's background to alpha 100 on press and restores 255 on any other
		// action; returning false lets normal click handling go on.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectImg.getBackground().setAlpha(100);
			selectImg.invalidate();
		} else {
			selectImg.getBackground().setAlpha(255);
			selectImg.invalidate();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scene_modify_return:
			finish();
			break;
		case R.id.scene_modify_ok:
			

			// A name that is empty or only whitespace is rejected before any other check.
			if (editText.getText().toString().trim().length() == 0) {
				warningDialog(getString(R.string.scene_name_not_allow_empty));
				break;
			}

			// In edit mode the scene may keep its own name. For example, editing "Night" and
			// saving it as "Night" passes even though "Night" is in sceneNames.
			if (editModel) {
				if (sceneNames != null && sceneNames.contains(editText.getText().toString().trim())&&(!editText.getText().toString().trim().equals(lampScene.getSceneName()))) {
					warningDialog(getString(R.string.scene_name_have_used));
					break;
				}
			} else {
				if (sceneNames != null && sceneNames.contains(editText.getText().toString().trim())) {
					warningDialog(getString(R.string.scene_name_have_used));
					break;
				}
			}

			/* 获取当前被选中的相关ViwaID信息 */
			ArrayList<ViwaDataInfo> mList = new ArrayList<ViwaDataInfo>();
			// For each selected row, an entry in recordConfig with the same ID wins over the
			// adapter's row data. havaAdd is reset after each match so the next row is checked on
			// its own.
			hashData = adapter.getSceneModifyItemsData();
			Iterator<?> rIter = hashData.keySet().iterator();
			boolean havaAdd = false;
			while (rIter.hasNext()) {
				String key = (String) rIter.next();
				SceneModifyItemData itemData = hashData.get(key);

				if (itemData != null && itemData.getSelectStatus()) {

					for (ViwaDataInfo item : recordConfig) {
						if (item.getViwaid().equals(itemData.getViwaDataInfo().getViwaid())) {
							mList.add(item);
							havaAdd = true;
							break;
						}
					}
					if (!havaAdd) {
						mList.add(itemData.getViwaDataInfo());
					} else {
						havaAdd = false;
					}

				}

			}
			// Saving is refused when no device is selected.
			if (mList.size() == 0) {
				warningDialog(getString(R.string.scene_no_device));
				break;
			}

			// Every lamp entry is stamped with the current image path just before saving.
			for (int i = 0; i < mList.size(); i++) {
				switch (mList.get(i).getViwatype()) {
				case 25:
				case 26:
				case 27:
					((LampDataInfo) (mList.get(i))).setImagePath(SysTool.currentImagePathNameString);
					break;
				default:
					break;
				}
			}

			if (!editModel) {
				// New scenes are stored with state 1.
				LampScenesManager.addLampScene(this, mGatewayID, editText.getText().toString(), SysTool.currentImagePathNameString, 1, mList);
				// 添加情景埋点
				if (!UserEvent.EVENT_DEBUG_MODE)
					MobclickAgent.onEvent(SceneModifyView.this, "scene_add");
			} else {
				// The image saved is lampScene's image, which selectImgListener has already set to
				// the current path; the scene's state is then set to 1.
				LampScenesManager.updateLampScene(this, lampScene.getSceneID(), editText.getText().toString(), lampScene.getSceneImage(), mList);
				LampScenesManager.updateLampSceneState(this, lampScene.getSceneID(), 1);
				// 编辑情景埋点
				if (!UserEvent.EVENT_DEBUG_MODE)
					MobclickAgent.onEvent(SceneModifyView.this, "scene_edit");
			}
			finish();
			break;
		case R.id.scene_modify_delete_scene:
			deleDilag();
			break;
		case R.id.select_img_btn:
			// With external storage mounted, a picker dialog is offered: choice 0 opens the
			// built-in image picker, 1 opens the gallery (request 2), and 2 opens the camera
			// writing into a temp file (request 1). Without storage, only the built-in picker is
			// shown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Dialog dialog = SelectPicDialog.create(this, new CustomInterface.ICallBack() {
					private static final long serialVersionUID = 1L;

					@Override
					public void CallBack(Object... result) {
						switch ((Integer) result[0]) {

						case 0:
							SelectImgActivity selectDialog = new SelectImgActivity(SceneModifyView.this, SceneModifyView.this.inter);
							selectDialog.show();
							break;
						case 1:
							Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent1, 2);
							break;
						case 2:
							// 用户点击了从照相机获取
							sdcardTempFile = SysTool.createFileByName(SceneModifyView.this, SysTool.TEMP_FILE);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
							startActivityForResult(intent, 1);
							break;
						default:
							break;
						}

					}

				});
				dialog.show();
			} else {
				SelectImgActivity selectDialog = new SelectImgActivity(SceneModifyView.this, SceneModifyView.this.inter);
				selectDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/** 删除情景数据 */
	private void deleData() {
		// 删除情景埋点
		if (!UserEvent.EVENT_DEBUG_MODE)
			MobclickAgent.onEvent(SceneModifyView.this, "scene_delete");
		// Runs only from the delete dialog; the delete button is hidden in add mode, so lampScene
		// is set here.
		LampScenesManager.deleteLampScene(this, lampScene.getSceneID());
	}

	/** 删除操作的对话框 */
	private void deleDilag() {
		// Yes deletes the scene and closes the screen; Cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.tips).setMessage(R.string.want_to_del_scene);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				deleData();
				finish();
			}

		});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.create();
		builder.show();
	}

	/** 提示对话框 */
	private void warningDialog(String msg) {
		// Single-button notice used by every validation failure in onClick.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.tips).setMessage(msg);

		builder.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.create();
		builder.show();
	}

	/**
	 * 功能：选择背景图片(相册,本地图片等)
	 * 
	 */
	class selectImgListener implements CustomInterface.ICallBack {

		private static final long serialVersionUID = 1L;

		@SuppressWarnings("deprecation")
		@Override
		public void CallBack(Object... result) {

			// Runs after a built-in pick or a finished crop. It redraws the button, copies the
			// path into lampScene in edit mode so OK saves it, then restamps all three row lists
			// and the adapter.
			SysTool.setWidgeBackground(SceneModifyView.this, selectImg);
			if (editModel) {
				if (lampScene != null) {
					lampScene.setSceneImage(SysTool.currentImagePathNameString);
				}
			}
			changeDataInfoImage();
			changeDBDataInfoImage();
			changeRecordConfigImg();

			adapter.updateImagePath(SysTool.currentImagePathNameString);
		}

	}

	/** 改变背景图片的情况下 更改lampInfoList 里面的背景 */
	private void changeDataInfoImage() {
		// The type is looked up by ID through SysTool rather than read from the row; only lamp
		// types 25 to 27 take the image path.
		if (lampInfoList != null) {
			for (ViwaDataInfo item : lampInfoList) {

				switch (SysTool.getViwaTypeWithID(item.getViwaid())) {
				case 25:
				case 26:
				case 27:
					((LampDataInfo) item).setImagePath(SysTool.currentImagePathNameString);
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * 更改背景图片的情况下 更新情景数据中的图片背景
	 */
	private void changeDBDataInfoImage() {
		// Same restamping for the saved scene rows; it does nothing in add mode, where the list
		// stays null.
		if (lampSceneDataList != null) {
			for (ViwaDataInfo item : lampSceneDataList) {
				switch (SysTool.getViwaTypeWithID(item.getViwaid())) {
				case 25:
				case 26:
				case 27:
					((LampDataInfo) item).setImagePath(String.valueOf(SysTool.currentImagePathNameString));
					break;
				default:
					break;
				}

			}
		}
	}

	/** 更新本地保存的backup备份 */
	private void changeRecordConfigImg() {
		// recordConfig is created in onCreate, so no null check is needed here.
		for (ViwaDataInfo item : recordConfig) {
			switch (SysTool.getViwaTypeWithID(item.getViwaid())) {
			case 25:
			case 26:
			case 27:
				((LampDataInfo) item).setImagePath(String.valueOf(SysTool.currentImagePathNameString));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 预览从系统相册或拍照返回的图片需要的回调函数
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 在情景中编辑灯颜色 调色盘直接传回数值
		if (requestCode == Parameter.SCENE_MODIFY_ADD_REQUESTCODE || requestCode == Parameter.SCENE_MODIFY_EDIT_REQUESTCODE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				ViwaDataInfo mLampDataInfo = (ViwaDataInfo) bundle.getSerializable(Parameter.LAMP_DATA_INFO);
				if (mLampDataInfo != null) {
					ViwaDataInfo removeLampDataInfo = null;
					boolean haveContain = false;
					for (ViwaDataInfo item : recordConfig) {
						if (item.getViwaid().equals(mLampDataInfo.getViwaid())) {
							removeLampDataInfo = item;
							haveContain = true;
							break;
						}
					}
					if (haveContain) {
						recordConfig.remove(removeLampDataInfo);
						mLampDataInfo.setViwatype(SysTool.getViwaTypeWithID(mLampDataInfo.getViwaid()));
						recordConfig.add(mLampDataInfo);
					} else {
						recordConfig.add(mLampDataInfo);
					}

					adapter.updateConfigDataInfo(recordConfig);
				}
			}

		} else {
			// 如果调出了系统相册或者拍照界面却按了返回键将不进行任何操作
			if (resultCode == RESULT_CANCELED) {
				return;
			} else {
				// 用户选择了从照相机获取
				if (requestCode == 1) {
					sdcardTargetFile = SysTool.createFileByName(this, null);
					if (sdcardTempFile == null) {
						sdcardTempFile = SysTool.createFileByName(this, SysTool.TEMP_FILE);
					}
					startPhotoZoom(Uri.fromFile(sdcardTempFile), sdcardTargetFile);
				}

				if (data != null) {
					// 用户选择了从相册选择图片的方式 回调后直接设置裁剪方式，没有sdcardTempFile的存在
					if (requestCode == 2) {
						if (sdcardTargetFile == null) {
							sdcardTargetFile = SysTool.createFileByName(this, null);
						}
						startPhotoZoom(data.getData(), sdcardTargetFile);
					}

					// Crop result: the text after the last "/" of the target path becomes the
					// image path, so "dir/pic.jpg" gives "pic.jpg". A target file is created first
					// if none exists.
					if (requestCode == 3) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							if (sdcardTargetFile != null) {
								String path = sdcardTargetFile.getPath();
								SysTool.currentImagePathNameString = path.substring(path.lastIndexOf("/") + 1, path.length());
							}
							else {
								// 目标文件为空 先生成文件
								sdcardTargetFile = SysTool.createFileByName(this, SysTool.getTakePhotoName(this));

								String path = sdcardTargetFile.getPath();
								SysTool.currentImagePathNameString = path.substring(path.lastIndexOf("/") + 1, path.length());
							}
						}

						// The image listener runs even when the crop returned no extras.
						inter.CallBack((Object) null);
					}
				}
			}
		}

	}

	/**
	 * 根据Uri获取图片进行裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, File targetFile) {

		// Cropping is delegated to SysTool with the chosen target file.
		SysTool.startPhotoZoom(this, uri, targetFile);

	}

	/**
	 * 在onResume中向UmengAnalytics发送数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking for the analytics library used by this screen.
		MobclickAgent.onResume(this);
	}

	/**
	 * 在onPause中向UmengAnalytics发送数据
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class DevListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast starts a fresh updateList thread, so overlapping broadcasts rebuild
			// concurrently.
			if (intent.getAction().equals("lightserver.viwa.update")) {
				new updateList().start();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, the first visible row and its pixel offset are saved. For example,
		// row 5 scrolled 20 px past the top gives scrollPos 5 and scrollTop -20; with no child,
		// the offset is 0.
		if (scrollState == SCROLL_STATE_IDLE) {
			scrollPos = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
			
			listView.setSelectionFromTop(scrollPos, scrollTop);
		}

	}

	class flickerThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Marks a run in progress so myRun does not start a second thread.
			flickerThreadLock = true;
			// Each pass blinks the current selection; passes repeat while the chosen set keeps
			// changing between checks.
			while (!(SceneModifyView.this.isSameList())) {
				SceneModifyView.this.flickerCount = 0;
				// One cycle sends the dim frame, waits 400 ms, sends the full frame and waits 400
				// ms.
				while (SceneModifyView.this.flickerCount < SceneModifyView.this.flickerMaxCount) {
					ArrayList<ViwaInfo> setDevs1 = getNeedFlickerList(false);
					
					// With no device to blink, the thread clears the lock and leaves at once.
					if(setDevs1 == null||setDevs1.size() == 0){
						flickerThreadLock = false;
						return;
					}
					ViwaHandle.setViwaState(mGatewayID, setDevs1);
					try {
						Thread.sleep(400L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ArrayList<ViwaInfo> setDevs2 = getNeedFlickerList(true);
					if(setDevs2 == null||setDevs2.size() == 0){
						flickerThreadLock = false;
						return;
					}
					ViwaHandle.setViwaState(mGatewayID, setDevs2);
					try {
						Thread.sleep(400L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					flickerCount++;
				}

			}
			// Once the selection has stopped changing, the device states captured in onCreate are
			// written back.
			if (viwas != null) {
				ViwaHandle.setViwaState(mGatewayID, viwas);
			}

			flickerThreadLock = false;
		}

	}

	/**
	 * Created with the activity as a field, so its posted Runnables run on the UI thread.
	 */
	private Handler myhHandler = new Handler();
	private Runnable myRun = new Runnable() {

		@Override
		public void run() {
			// Runs one second after the last selection change. When the adapter needs no flicker,
			// oldFlickerList is synced so the next flicker run only reacts to later changes;
			// otherwise a flickerThread starts unless one is already running.
			if (!adapter.isNeedFlicker()) {
				oldFlickerList = adapter.getAllChooseItem();
			} else {
				if (!flickerThreadLock) {
					new flickerThread().start();
				}
			}
		}
	};

	class onSelectListener implements CustomInterface.ICallBack {

		private static final long serialVersionUID = 1L;

		@Override
		public void CallBack(Object... result) {
			// Debounce: each change cancels the pending check and schedules a new one, so three
			// taps 300 ms apart lead to one run 1 s after the last tap.
			myhHandler.removeCallbacks(myRun);
			myhHandler.postDelayed(myRun, 1000);
		}

	}

	public void resetCheckStatus() {
		// Resets to 0 ("no action" in the field's own comment), so later adapter rebuilds do not
		// reapply check-all or clear-all.
		this.isAllCheck = 0;
	}
}
