/*
 * Shows the devices of the current gateway in one list, with the gateway's lamps and plugs first
 * and Wi-Fi plugs after them, and opens a detail screen when a row is tapped. Background threads
 * (ShowDevListThread, updateList, FressBtnThread) and broadcast receivers reload the shared fields
 * lightList, wifiPlugInfos and masterList. Each reload then rebinds the adapter on the UI thread
 * and restores the saved scroll offset. The refresh button, shown only in extranet mode, starts a
 * scan guarded by a one-second timer whose ticks reach the UI through the handler's message codes.
 * Detail screens are given this activity as a static listener and callback, so their state changes
 * come back here and update the list.
 */
package com.pelletia.ledo.viwa.lamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.DragTextActivity;
import com.pelletia.ledo.mservice.mLightReciver;
import com.pelletia.ledo.setting.SettingActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UpdateDevStateListener;
import com.pelletia.ledo.viwa.plug.MutilPlugActivity;
import com.pelletia.ledo.viwa.plug.PlugActivity;
import com.pelletia.ledo.viwa.plug.PlugGuidDeviceActivity;
import com.pelletia.ledo.viwa.plug.SuperPlugMultiActivity;
import com.pelletia.ledo.widget.CustomCircle;
import com.pelletia.ledo.wifiplug.WifiPlugActivity;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.LightReciver;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.WLanControl;
import com.pelletia.viwa.WifiPlugInfo;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Row positions map onto two lists: indexes below lightList.size() are gateway devices, and the
 * rest index wifiPlugInfos from zero.
 */
public class LightListView extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,AbsListView.OnScrollListener,UpdateDevStateListener{
	public static final String TAG = "LightListView";
	private ListView mListView = null;
	/**
	 * Reassigned whole by worker threads, receivers and the handler, while the callbacks edit its
	 * elements in place; row positions index it directly.
	 */
	private ArrayList<ViwaInfo> lightList = new ArrayList<ViwaInfo>();
	private LightListAdapter mlightListAdapter = null;
	/**
	 * Handed to the adapter, whose rows report changes by row index rather than by device ID.
	 */
	private CustomInterface.ICallBack minter = null;// brightness need to interface.
	private ImageButton fressBtn = null;
	private ImageButton settingBtn = null;
	private CustomCircle circle;
	
	private Conversation conversation;
	private FeedbackAgent agent;
	
	/**
	 * Keeps the refresh button from starting a second scan; it is cleared only by FressBtnThread's
	 * UI runnable.
	 */
	private boolean isRunFressThread = false;
	
	/**
	 * Reread on create, on resume and on gateway or mode broadcasts; it is parsed with
	 * Long.parseLong before native calls.
	 */
	private String mGatewayID ="";
	private Timer mScanTimer;
	/**
	 * Counts ScanTask ticks; startTimer and killTimer both reset it to zero.
	 */
	private int mTimeOut = 0;
	private ScanTask mScanTask = null;
	/**
	 * Compared against ticks that come 1000 ms apart, so 15 gives the scan dialog about 15
	 * seconds.
	 */
	private int getViwaListTimeout = 15;
	
	/**
	 * Message codes handled by the handler below; they let timer and worker threads reach the UI
	 * thread.
	 */
	private final int FRESS_LIGHT_LIST = 1;
	private final int DISMISS_DIALOG_KILL_TIMER = 2;
	private final int SHOW_DIALOG = 3;
	private final int CLICK_FRESS_LIGHT_LIST = 4;//from fress btn Thread then send message to fresh list view .
	private AlertDialog mProgDialog;
	/**
	 * True while a ShowDevListThread runs; onCreate, onResume and the net-mode broadcast start a
	 * new one only when it is false.
	 */
	private boolean threadLock = false;
	private LightReciver mScanListener;
	private mLightReciver onReceiveGatewayChange;
	/**
	 * setAdapter is called on every reload, and it resets the list's scroll, so each rebind
	 * restores these two values with setSelectionFromTop.
	 */
	private int scrollPos = 0;//for refresh list view ,before rereash get location then set location
	private int scrollTop = 0;//for refresh list view
	
	/**
	 * True while a FressBtnThread runs, so CLICK_FRESS_LIGHT_LIST does not start another one.
	 */
	private boolean FressBtnThreadLock = false;//for fress btn new thread lock
	private ArrayList<WifiPlugInfo> wifiPlugInfos;
	/**
	 * Lets onResume start a load only on the first resume after creation; later resumes rely on
	 * broadcasts.
	 */
	private boolean firstFreshList = true;
	/**
	 * IDs of master lamps, used for the IS_MASTER extra; several rebind paths pass null to the
	 * adapter instead.
	 */
	ArrayList<String> masterList = null;
	private CustomInterface.ICallBack freshSwitchStatus ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_main_layout);
		// Stored in a static field so the static unregeditBroadcast can unregister the receivers
		// without an instance.
		context = this;
		mGatewayID = SysTool.getCurrentGatewayID(this);
		
		mListView = (ListView) this.findViewById(R.id.gateway_list);
		mListView.setOnScrollListener(this);
		fressBtn = (ImageButton) this.findViewById(R.id.light_fress_btn);
		fressBtn.setOnClickListener(this);
		settingBtn = (ImageButton)this.findViewById(R.id.light_setting_btn);
		settingBtn.setOnClickListener(this);
		circle = (CustomCircle) findViewById(R.id.circle);
		
		mProgDialog = SysTool.CreateDialog(this, this.getString(R.string.fress_device_list));
		minter = new interfaceListener();
		freshSwitchStatus = new interFressSwitchStatus();
		
		mlightListAdapter = new LightListAdapter(this,minter);
		mGatewayID = SysTool.getCurrentGatewayID(this);
		// Loaded before the first device load, so an early rebind already has the Wi-Fi plugs to
		// append.
		wifiPlugInfos = ViwaHandle.ViwaGetWifiSocketList(ViwaLib.ViwaGetNetMode());
		IntentFilter mfilter=new IntentFilter();//fresh list ,devices found.
		mfilter.addAction("lightserver.gateway.update");
		mfilter.addAction("lightserver.viwa.update");
		mfilter.addAction("lightserver.get.wifi.socket.update");
		// The viwa update starts the full updateList reload off the UI thread. The Wi-Fi socket
		// update only reloads the Wi-Fi plugs and rebinds here, since registered receivers run on
		// the main thread. Both then set the refresh button's visibility from the current net
		// mode.
		mScanListener = new LightReciver() {
			@Override
			public void onReceive(Context context, Intent intent) {//Intra net and extra net mode same to refresh list.
				String action = intent.getAction();
				if(action.equals("lightserver.viwa.update")){
					try {
						
						updateList newlist = new updateList();
						newlist.start();
						 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(action.equals("lightserver.get.wifi.socket.update")){
					wifiPlugInfos = ViwaHandle.ViwaGetWifiSocketList(ViwaLib.ViwaGetNetMode());
					mlightListAdapter.setLightAdater(lightList,wifiPlugInfos,null);
					mListView.setAdapter(mlightListAdapter);
					mlightListAdapter.mNotifyDataSetChanged();
					mListView.setSelectionFromTop(scrollPos, scrollTop);
				}
				
				if(ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel){
					fressBtn.setVisibility(View.VISIBLE);
				}else{
					fressBtn.setVisibility(View.GONE);
				}
			}
		};
		this.registerReceiver(mScanListener, mfilter);
		// Kept in SysTool so unregeditBroadcast can find it, and so onDestroy can tell whether
		// this instance still owns the registration.
		SysTool.scanListener = mScanListener;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("change.viwa.update");
		filter.addAction("have.network");
		filter.addAction("switch.net.mode");
		filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		
		// The DEVICE_BROADCAST extra picks the path. HAVE_DEVICE reloads and rebinds at once, and
		// NO_DEVICE defers to FRESS_LIGHT_LIST. Any other value, including the UPDATE_SCENE_LIST
		// that updateList sends, reloads the direct list and rebinds only when its membership
		// changed.
		onReceiveGatewayChange = new mLightReciver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("change.viwa.update")||intent.getAction().equals("lightserver.viwa.update")){
					mGatewayID = SysTool.getCurrentGatewayID(LightListView.this);
					ArrayList<ViwaInfo> viwaList;
					if(intent.getStringExtra(Parameter.DEVICE_BROADCAST) != null &&
							intent.getStringExtra(Parameter.DEVICE_BROADCAST).equals(Parameter.HAVE_DEVICE)){
						lightList = SysTool.orderViwaInfoList(ViwaHandle.getLampInfoWithGateWayID(mGatewayID));
						mlightListAdapter.setLightAdater(SysTool.orderViwaInfoList(lightList),wifiPlugInfos,null);
						mListView.setAdapter(mlightListAdapter);
						mlightListAdapter.mNotifyDataSetChanged();
						mListView.setSelectionFromTop(scrollPos, scrollTop);
					}else if(intent.getStringExtra(Parameter.DEVICE_BROADCAST) != null && 
							intent.getStringExtra(Parameter.DEVICE_BROADCAST).equals(Parameter.NO_DEVICE)){
						handler.sendEmptyMessage(FRESS_LIGHT_LIST);
					}else{
						// With no extra, a null list counts as size 0. Rebinding happens only when
						// the sizes differ, or when an old ID is missing from the new list. For
						// example, old [A,B] and new [A,C] rebind, because B is not found; old
						// [A,B] and new [B,A] do not. State changes alone never rebind here.
						int oldsize;
						ArrayList<ViwaInfo> oldViwaList = lightList;
						if( oldViwaList == null){
							oldsize = 0;
						}else{
							oldsize = oldViwaList.size();
						}
						viwaList = SysTool.orderViwaInfoList(ViwaHandle.getViwaListDirect(mGatewayID));
						lightList = viwaList;
						int mNewSize;
						if(lightList ==null){
							mNewSize = 0;
						}else{
							mNewSize = lightList.size();
						}
						if(oldsize != mNewSize){//size not equal
							mlightListAdapter.setLightAdater(SysTool.orderViwaInfoList(lightList),wifiPlugInfos,null);
							mlightListAdapter.mNotifyDataSetChanged();
							mListView.setAdapter(mlightListAdapter);
							mListView.setSelectionFromTop(scrollPos, scrollTop);
						}else if(oldsize != 0 && oldsize == mNewSize){//size equal,make sure viwa is equal.
							// With equal sizes and unique IDs, finding every old ID in the new
							// list means membership is unchanged, so the first miss rebinds and
							// returns.
							boolean mEqual;
							for(ViwaInfo mInfo:oldViwaList){
								mEqual = false;
								for(ViwaInfo newInfo:lightList){
									if(mInfo.getViwaID().equals(newInfo.getViwaID())){
										mEqual = true;
										break;
									}
								}
								if(mEqual == false){//two list have difference element.
									mlightListAdapter.setLightAdater(SysTool.orderViwaInfoList(lightList),wifiPlugInfos,null);
									mListView.setAdapter(mlightListAdapter);
									mlightListAdapter.mNotifyDataSetChanged();
									mListView.setSelectionFromTop(scrollPos, scrollTop);
									return ;
								}
							}
						}
					}
				}else if(intent.getAction().equals("switch.net.mode")){
					// Mode switches only show the button here; onResume and the other receiver are
					// what hide it again.
					if(ViwaLib.ViwaGetNetMode() != Parameter.IntraNetModel){
						fressBtn.setVisibility(View.VISIBLE);
					}
					mGatewayID = SysTool.getCurrentGatewayID(LightListView.this);
					if(!threadLock){
						ShowDevListThread sThread = new ShowDevListThread();
						sThread.start(); 
					}
				}
			}
		};
		this.registerReceiver(onReceiveGatewayChange, filter);
		SysTool.onReceiveGatewayChange = onReceiveGatewayChange;
		
		mListView.setOnItemClickListener(this);
		
		// First load of the device list; onResume starts another only after this one has finished.
		if(!threadLock){
			ShowDevListThread sThread = new ShowDevListThread();
			sThread.start();
		}
		
		// The default conversation feeds onResume's unread-reply count, which toggles the circle
		// badge.
		agent = new FeedbackAgent(this);
		conversation = agent.getDefaultConversation();
	}
	
	/**
	 * Starts a refresh only when none is running: it shows the dialog if asked, starts the timeout
	 * timer, calls auto-detect and begins filling the gateway password. The list itself is fetched
	 * later, when ScanTask sees the password step finish and posts CLICK_FRESS_LIGHT_LIST.
	 */
	private void getLampListFromWlanMode(boolean showDialog){
		if(!isRunFressThread){
			isRunFressThread = true;
			if(showDialog){
				handler.sendEmptyMessage(SHOW_DIALOG);
			}
			startTimer();
			ViwaLib.ViwaAutoDetect(Long.parseLong(mGatewayID), false);
			SysTool.wanFillGatewayPassword(this,mGatewayID);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_fress_btn:
			getLampListFromWlanMode(true);
			break;
		case R.id.light_setting_btn:
			Intent intent = new Intent();
			intent.setClass(this,SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates a daemon Timer whose first tick runs at once and then every 1000 ms; the tick count
	 * starts again from zero.
	 */
	private void startTimer() {
		mTimeOut = 0;
		mScanTimer = new Timer(true);
		mScanTask = new ScanTask();
		mScanTimer.schedule(mScanTask, 0, 1000);
	}
	
	/**
	 * Copes with a timer that was never started; both the timer and its task are cancelled.
	 */
	private void killTimer() {
		if (mScanTimer != null) {
			mScanTimer.cancel();
		}
		if (mScanTask != null) {
			mScanTask.cancel();
		}
		mTimeOut = 0;
	}
	
	/**
	 * Runs on the timer thread, so all UI work is posted to the handler. After 15 counted ticks it
	 * asks for the dialog to close and the timer to stop. When the password step reports finished,
	 * it sets the step back to its initial value, so the list refresh is posted once.
	 */
	class ScanTask extends TimerTask{

		@Override
		public void run() {
			mTimeOut++;
			if(mTimeOut>=getViwaListTimeout){
				handler.sendEmptyMessage(DISMISS_DIALOG_KILL_TIMER);
			}
			
			if(SysTool.fillingWanGatewayPassword == SysTool.fillingPasswordFinish){
				SysTool.fillingWanGatewayPassword = SysTool.fillPasswordBefore;
				handler.sendEmptyMessage(CLICK_FRESS_LIGHT_LIST);
			}else if(SysTool.fillingWanGatewayPassword == SysTool.fillingPassword){
				// the timeout does not run while the password is being filled in
				mTimeOut--;
			}
		}
		
	}
	
	/**
	 * Builds a stored record from a live device: types 25 to 27 are cast to LampInfo and copy
	 * brightness and color. Every other type is cast to PlugInfo and copies delay and state. A
	 * null input returns null.
	 */
	private ViwaDataInfo createDataInfoByViwaInfo(ViwaInfo info){
		ViwaDataInfo dataInfo;
		if(info == null){
			dataInfo = null;
		}else{
			switch (info.getViwaType()) {
			case 25:
			case 26:
			case 27:
				dataInfo = new LampDataInfo();
				((LampDataInfo)dataInfo).setViwaGateway(info.getGateWayID());
				((LampDataInfo)dataInfo).setViwatype(info.getViwaType());
				((LampDataInfo)dataInfo).setViwaid(info.getViwaID());
				((LampDataInfo)dataInfo).setLampBright(((LampInfo)info).getLampBright());
				((LampDataInfo)dataInfo).setLampColor(((LampInfo)info).getLampColor());
				break;
				default:
					dataInfo = new PlugDataInfo();
					((PlugDataInfo)dataInfo).setViwaGateway(info.getGateWayID());
					((PlugDataInfo)dataInfo).setViwatype(info.getViwaType());
					((PlugDataInfo)dataInfo).setViwaid(info.getViwaID());
					((PlugDataInfo)dataInfo).setDelay(((PlugInfo)info).getPlugDelay());
					((PlugDataInfo)dataInfo).setPstate(((PlugInfo)info).getPlugState());
					break;
			}
		}
		return dataInfo;
	}

	/**
	 * Example: with 3 gateway devices and 2 Wi-Fi plugs, positions 0 to 2 open device screens, and
	 * position 4 opens Wi-Fi plug index 4 - 3 = 1. When lightList is null or empty, the position
	 * indexes wifiPlugInfos directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(lightList != null && lightList.size() > 0){
			if(position<=lightList.size()-1){
				Intent mIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(Parameter.DRAG_MODEL, "light model");
				ArrayList<String> mlist = new ArrayList<String>();
				mlist.add(lightList.get(position).getViwaID());
				bundle.putStringArrayList("viwaid_list", mlist);
				ViwaDataInfo viwaInfo = null;
				// Each device type picks its screen and the data it sends. It also sets that
				// screen's static listener or callback to this activity, so changes come back
				// through onUpdateViwaState or freshSwitchStatus.
				switch (lightList.get(position).getViwaType()) {
					case 21:
						// The stored electric type chooses the plug screen: -1 opens the guide
						// with a record built from the list entry, and 0 opens PlugActivity with
						// the stored record or a built one. Any other value opens the multi screen
						// with the stored record only.
						int type = ViwaManager.getPlugElectricTypeWithID(this, mlist.get(0));
						if(type == -1){//new electric socket
							viwaInfo = createPlugDataInfo(lightList.get(position));
							mIntent.setClass(this, PlugGuidDeviceActivity.class);
						}else if(type == 0){//normal
							mIntent.setClass(this, PlugActivity.class);
							viwaInfo = (PlugDataInfo)ViwaManager.getViwaDataWithID(this, mlist.get(0), 21);
							if(viwaInfo == null){
								viwaInfo = createPlugDataInfo(lightList.get(position));
							}
							PlugActivity.updateDevStateListener = this;
							
							
						}else{//eletric
							mIntent.setClass(this, SuperPlugMultiActivity.class);
							viwaInfo = (PlugDataInfo)ViwaManager.getViwaDataWithID(this, mlist.get(0), 21);
							
						}
						PlugActivity.callBack = freshSwitchStatus;
						break;
					case 22:
						// No data record is built for this type, so a null LAMP_DATA_INFO is put
						// in the bundle.
						mIntent.setClass(this, MutilPlugActivity.class);
						break;
					case 25:
						mIntent.setClass(this, WhiteLampActivity.class);
						WhiteLampActivity.updateStateListener = this;
						viwaInfo = (LampDataInfo)ViwaManager.getViwaDataWithID(this, mlist.get(0), 25);
						if(viwaInfo == null){
							viwaInfo = getLampDataInfoFromLampInfo(lightList.get(position));
						}else{
							((LampDataInfo)viwaInfo).setLampBright((((LampInfo)lightList.get(position)).getLampBright()));
						}
						
						WhiteLampActivity.callBack = freshSwitchStatus;
						break;
					case 26:
					case 27:
						if(lightList.get(position).getViwaType() == 26){
							mIntent.setClass(this, DragTextActivity.class);
							DragTextActivity.updateStateListener = this;
						}else{
							mIntent.setClass(this, WarmLampActivity.class);
							WarmLampActivity.updateDevStateListener = this;
						}
						if(lightList.get(position).getViwaType() == 26){
							viwaInfo = (LampDataInfo)ViwaManager.getViwaDataWithID(this, mlist.get(0), 26);
							DragTextActivity.callBack = freshSwitchStatus;
						}else{
							viwaInfo = (LampDataInfo)ViwaManager.getViwaDataWithID(this, mlist.get(0), 27);
							WarmLampActivity.callBack = freshSwitchStatus;
						}
						if(viwaInfo == null){
							viwaInfo = getLampDataInfoFromLampInfo(lightList.get(position));
						}
						break;
					default:
						mIntent.setClass(this, DragTextActivity.class);
						DragTextActivity.updateStateListener = this;
						DragTextActivity.callBack = freshSwitchStatus;
						break;
				}
				mIntent.putExtra("GatewayID", mGatewayID);
				switch (lightList.get(position).getViwaType()) {
					case 25:
					case 26:
					case 27:
						// Only lamp types can be marked master, and only when masterList has been
						// loaded and holds the row's ID.
						if(masterList == null || masterList.size() == 0){
							bundle.putBoolean(Parameter.IS_MASTER, false);
						}else{
							bundle.putBoolean(Parameter.IS_MASTER, masterList.contains(((LampInfo)lightList.get(position)).getViwaID()));
						}
						break;
						default:
							bundle.putBoolean(Parameter.IS_MASTER, false);
							break;
				}
				mIntent.putExtra("viwaid", lightList.get(position).getViwaID());
				bundle.putSerializable(Parameter.LAMP_DATA_INFO,viwaInfo);
				bundle.putString(Parameter.DRAG_TITLE, mlist.get(0));
				mIntent.putExtras(bundle);
				
				startActivity(mIntent);
			}else{
				Intent wifiPlugIntent = new Intent();
				ArrayList<String> mlist = new ArrayList<String>();
				// The numeric Wi-Fi plug ID becomes a string by concatenation, to fit the ID list
				// extra.
				mlist.add(wifiPlugInfos.get(position - lightList.size()).getWifiPlugID()+"");
				wifiPlugIntent.setClass(this, WifiPlugActivity.class);
				Bundle bundle = new Bundle();
				// The on flag is false only when the plug's state string equals the constant
				// compared here.
				bundle.putBoolean("wifi_plug_is_on", !wifiPlugInfos.get(position - lightList.size()).getWifiPlugState().equals("00000000")); 
				bundle.putString(Parameter.DRAG_MODEL, "light model");
				bundle.putStringArrayList("viwaid_list", mlist);
				wifiPlugIntent.putExtras(bundle);
				startActivity(wifiPlugIntent);
			}
		}else{
			Intent wifiPlugIntent = new Intent();
			ArrayList<String> mlist = new ArrayList<String>();
			mlist.add(wifiPlugInfos.get(position).getWifiPlugID()+"");
			wifiPlugIntent.setClass(this, WifiPlugActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("wifi_plug_is_on", !wifiPlugInfos.get(position).getWifiPlugState().equals("00000000")); 
			bundle.putString(Parameter.DRAG_MODEL, "light model");
			bundle.putStringArrayList("viwaid_list", mlist);
			wifiPlugIntent.putExtras(bundle);
			startActivity(wifiPlugIntent);
		}
		
	}
	
	/**
	 * The type is fixed to 21 and the gateway taken from the current one; the plug state's string
	 * form must parse as an int, or parseInt throws.
	 */
	private PlugDataInfo createPlugDataInfo(ViwaInfo mViwaInfo){
		PlugDataInfo mDataInfo = new PlugDataInfo();
		mDataInfo.setViwaid(((PlugInfo)mViwaInfo).getViwaID());
		mDataInfo.setViwaGateway(mGatewayID);
		mDataInfo.setViwatype(21);
		mDataInfo.setDelay(((PlugInfo)mViwaInfo).getPlugDelay());
		mDataInfo.setPstate(Integer.parseInt(((PlugInfo)mViwaInfo).getPlugState().toString()));
		return mDataInfo;
	}
	
	/**
	 * Returns an empty record for type 21; for other types it copies ID, brightness and color, and
	 * uses LAMP_ON when brightness is null.
	 */
	private LampDataInfo getLampDataInfoFromLampInfo(ViwaInfo lamp){
		LampDataInfo lampDataInfo = new LampDataInfo();
		if(lamp.getViwaType() != 21){
			lampDataInfo.setViwaid(lamp.getViwaID());
			if(((LampInfo)lamp).getLampBright() == null){
				lampDataInfo.setLampBright(Parameter.LAMP_ON);
			}else{
				lampDataInfo.setLampBright(((LampInfo)lamp).getLampBright());
			}
			lampDataInfo.setLampColor(((LampInfo)lamp).getLampColor());
		}
		return lampDataInfo;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Auto-detect is turned off only in intranet mode while paused; onResume turns it back on
		// for that mode.
		if(ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel){
			setAutoDetect(false);
		}
	}

	/**
	 * Switches auto-detect for the current gateway. With none chosen the id is empty and there is
	 * nothing to switch; the empty check must stay ahead of Long.parseLong, which would throw on "".
	 */
	private void setAutoDetect(boolean on){
		if(!mGatewayID.equals("")){// check network gateway ID.
			ViwaLib.ViwaAutoDetect(Long.parseLong(mGatewayID), on);
		}
	}
	
	/**
	 * Static so it can be called without an instance; it relies on the static context set in
	 * onCreate. Each receiver field is nulled after it is unregistered, so a second call does
	 * nothing.
	 */
	public static void unregeditBroadcast(){
		if(SysTool.scanListener != null){
			context.unregisterReceiver(SysTool.scanListener);
			SysTool.scanListener = null;
		}if(SysTool.onReceiveGatewayChange != null){
			context.unregisterReceiver(SysTool.onReceiveGatewayChange);
			SysTool.onReceiveGatewayChange = null;
		}
	}
	private static Context context;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases this screen's receivers and the static context, unless a newer list holds them.
		if (SysTool.onReceiveGatewayChange == onReceiveGatewayChange) {
			unregeditBroadcast();
			context = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to SysTool's exit handling instead of just finishing this screen.
		SysTool.wantToExit(this);
	}
	
	
	
	
	/**
	 * Reloads the master lamps, Wi-Fi plugs and gateway devices, then merges each plug's and
	 * lamp's live state into its stored record, or creates one, and saves it under its current
	 * name. The UI step then broadcasts UPDATE_SCENE_LIST, which also reaches this activity's
	 * gateway receiver. It hides the dialog and rebinds with the master list.
	 */
	class updateList extends Thread{

		@Override
		public void run() {
			super.run();
			masterList = SysTool.getMasterLampList(LightListView.this, false);
			wifiPlugInfos = ViwaHandle.ViwaGetWifiSocketList(ViwaLib.ViwaGetNetMode());
			lightList = SysTool.orderViwaInfoList(ViwaHandle.getLampInfoWithGateWayID(mGatewayID));
			if( lightList != null){
				for (int i = 0; i < lightList.size(); i++) {
					switch (lightList.get(i).getViwaType()) {
					case 21:
						PlugDataInfo plugInfo = (PlugDataInfo)ViwaManager.getViwaDataWithID(LightListView.this, lightList.get(i).getViwaID(), lightList.get(i).getViwaType());
						if(plugInfo == null){
							plugInfo = (PlugDataInfo)createDataInfoByViwaInfo(lightList.get(i));
						}else{
							plugInfo.setDelay(((PlugInfo)lightList.get(i)).getPlugDelay());
							plugInfo.setPstate(((PlugInfo)lightList.get(i)).getPlugState());
						}
						ViwaManager.updateViwaNameOrAdd(LightListView.this, mGatewayID, lightList.get(i).getViwaID(),ViwaManager.getViwaNameWithID(LightListView.this, lightList.get(i).getViwaID()), plugInfo, 21);
						break;
					case 25:
					case 26:
					case 27:
						LampDataInfo mLampDataInfo = (LampDataInfo)ViwaManager.getViwaDataWithID(LightListView.this, lightList.get(i).getViwaID(), lightList.get(i).getViwaType());
						if(mLampDataInfo == null){
							mLampDataInfo = (LampDataInfo)createDataInfoByViwaInfo(lightList.get(i));
						}else{
							mLampDataInfo.setLampBright(((LampInfo)lightList.get(i)).getLampBright());
							mLampDataInfo.setLampColor(((LampInfo)lightList.get(i)).getLampColor());
						}
						ViwaManager.updateViwaNameOrAdd(LightListView.this, mGatewayID, lightList.get(i).getViwaID(),ViwaManager.getViwaNameWithID(LightListView.this, lightList.get(i).getViwaID()), mLampDataInfo, lightList.get(i).getViwaType());
					default:
						break;
					}
						
				}// for lightList.size().
			}// if(lightList != null)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent broadCastintent = new Intent("change.viwa.update");
					broadCastintent.putExtra(Parameter.DEVICE_BROADCAST, Parameter.UPDATE_SCENE_LIST);
					LightListView.this.sendBroadcast(broadCastintent);
					if(mProgDialog != null){
						mProgDialog.hide();
					}
					mlightListAdapter.setLightAdater(lightList,wifiPlugInfos,masterList);
					mListView.setAdapter(mlightListAdapter);
					mlightListAdapter.mNotifyDataSetChanged();
					mListView.setSelectionFromTop(scrollPos, scrollTop);
				}
			});
		}
	}
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there; this is how
	 * the timer and worker threads reach the views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRESS_LIGHT_LIST:
				if(mProgDialog != null && mProgDialog.isShowing()){
					mProgDialog.dismiss();
				}
				// This branch reloads the lists on the main thread itself and does not clear
				// isRunFressThread.
				lightList = SysTool.orderViwaInfoList(ViwaHandle.getLampInfoWithGateWayID(mGatewayID));
				wifiPlugInfos = ViwaHandle.ViwaGetWifiSocketList(ViwaLib.ViwaGetNetMode());
				mlightListAdapter.setLightAdater(lightList,wifiPlugInfos,null);
				mListView.setAdapter(mlightListAdapter);
				mlightListAdapter.mNotifyDataSetChanged();
				mListView.setSelectionFromTop(scrollPos, scrollTop);
				
				if(ViwaLib.ViwaGetNetMode()==Parameter.ExtraNetModel){
					
					ViwaHandle.SetViwaAutoDetect(mGatewayID, false);
				}
				break;
			case DISMISS_DIALOG_KILL_TIMER:
				if(mProgDialog != null && mProgDialog.isShowing()){
					mProgDialog.dismiss();
				}		
				killTimer();
				break;
				
			case SHOW_DIALOG:
				if(mProgDialog != null && !mProgDialog.isShowing()){
					mProgDialog.show();
				}
				break;
			case CLICK_FRESS_LIGHT_LIST:
				if(!FressBtnThreadLock){
					FressBtnThread mThread = new FressBtnThread(false);
					mThread.start();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The main load. In extranet mode it asks whether a list exists and then reads the WLAN list.
	 * In intranet mode it enables detection, loads master lamps and affiliates, reads the direct
	 * list, and turns auto-detect back on. threadLock is released once the rebind is posted, not
	 * once it has run.
	 */
	class ShowDevListThread extends Thread{

		@Override
		public void run() {
			super.run();
			threadLock = true;
			if(ViwaLib.ViwaGetNetMode()==Parameter.ExtraNetModel){
				ViwaHandle.isHaveViwaListWithID(mGatewayID);
			}else{
				ViwaHandle.SetViwaAutoDetect(mGatewayID,true);
				masterList = SysTool.getMasterLampList(LightListView.this, false);
			}
			setAutoDetect(false);
			if(ViwaLib.ViwaGetNetMode()==Parameter.ExtraNetModel){
				lightList = SysTool.orderViwaInfoList(WLanControl.GetWLanViwaList(mGatewayID));
			}else{
				ViwaHandle.ViwaGetAffiliate(mGatewayID);
				lightList = SysTool.orderViwaInfoList(ViwaHandle.getViwaListDirect(mGatewayID));
				setAutoDetect(true);
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mlightListAdapter.setLightAdater(lightList,wifiPlugInfos,masterList);
					mListView.setAdapter(mlightListAdapter);
					mlightListAdapter.mNotifyDataSetChanged();
					mListView.setSelectionFromTop(scrollPos, scrollTop);
				}
			});
			threadLock = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The badge circle shows only when the feedback agent reports at least one new reply.
		int count = SysTool.feedBackNewReplyCount(this,conversation.getReplyList());
		if(count>0){
			circle.setVisibility(View.VISIBLE);
		}else{
			circle.setVisibility(View.GONE);
		}
		
		mGatewayID = SysTool.getCurrentGatewayID(this);
		// Extranet mode shows the refresh button with auto-detect off; intranet mode hides it with
		// auto-detect on.
		if(ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel){
			fressBtn.setVisibility(View.VISIBLE);
			setAutoDetect(false);
		}else{
			fressBtn.setVisibility(View.GONE);
			setAutoDetect(true);
		}
		
		
		
		
		if(!threadLock){
			if(firstFreshList){
				firstFreshList = !firstFreshList;
				ShowDevListThread sThread = new ShowDevListThread();
				sThread.start();
			}
		}
		
	}

	/**
	 * The adapter's row callback: result[0] is the type, result[1] a row index into lightList, and
	 * result[2] the new value. That value is a brightness string for 25 and 26, and a plug-state
	 * Integer for 21. The list is changed in place with no rebind.
	 */
	class interfaceListener implements CustomInterface.ICallBack{
		private static final long serialVersionUID = 1L;
		@Override
		public void CallBack(Object... result) {
			switch ((Integer)result[0]) {
			case 25:
			case 26:
				((LampInfo)lightList.get((Integer)result[1])).setLampBright((String)result[2]);
				break;
			case 21:
				((PlugInfo)lightList.get((Integer)result[1])).setPlugState((Integer)result[2]);
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * The detail screens' callback, which finds the device by the ID in result[1]. Types 26 and 27
	 * take brightness and color from result[2] and result[3], and 25 takes brightness only. For
	 * 21, -1 leaves the plug state unchanged. The adapter is updated on the caller's thread, and
	 * only the rebind is posted to the UI.
	 */
	class interFressSwitchStatus implements CustomInterface.ICallBack{
		private static final long serialVersionUID = 1L;
		@Override
		public void CallBack(Object... result) {
			if((Integer)result[0] == 26 || (Integer)result[0] == 27){
				if(lightList != null){
					for (int j = 0; j < lightList.size(); j++) {
						if(lightList.get(j).getViwaID().equals((String)result[1])){
							((LampInfo)lightList.get(j)).setLampBright((String)result[2]);
							((LampInfo)lightList.get(j)).setLampColor((String)result[3]);
							break;
						}
					}
				}
			}else if((Integer)result[0] == 25){
				if(lightList != null){
					for (ViwaInfo viwaInfo:lightList) {
						if(viwaInfo.getViwaID().equals((String)result[1])){
							((LampInfo)viwaInfo).setLampBright((String)result[2]);
							break;
						}
					}
				}
			}else if((Integer)result[0] == 21){
				if(lightList != null){
					for (ViwaInfo viwaInfo:lightList) {
						if(viwaInfo.getViwaID().equals((String)result[1])){
							if((Integer)result[2] != -1){
								((PlugInfo)viwaInfo).setPlugState((Integer)result[2]);
							}
							break;
						}
					}
				}
			}
			
			if(ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel){
				// The master list is passed on only in intranet mode, where ShowDevListThread
				// loads it.
				mlightListAdapter.setLightAdater(lightList,wifiPlugInfos,masterList);
			}else{
				mlightListAdapter.setLightAdater(lightList,wifiPlugInfos, null);
			}
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mListView.setAdapter(mlightListAdapter);
					mlightListAdapter.mNotifyDataSetChanged();
					mListView.setSelectionFromTop(scrollPos, scrollTop);
				}
			});
			
		}
		
	}
	
	/**
	 * Refreshes the extranet list and Wi-Fi plugs, and clears isRunFressThread once the rebind
	 * runs. With delay true it holds its lock 2 seconds longer; the handler always passes false.
	 * It ends by posting DISMISS_DIALOG_KILL_TIMER, which closes the dialog and stops ScanTask.
	 */
	class FressBtnThread extends Thread{
		boolean delay = false; 
		
		public FressBtnThread(boolean mDelay){
			delay = mDelay;
		}
		
		@Override
		public void run() {
			super.run();
			FressBtnThreadLock = true;
			
			lightList = SysTool.orderViwaInfoList(WLanControl.GetWLanViwaList(mGatewayID));
			wifiPlugInfos = ViwaHandle.ViwaGetWifiSocketList(ViwaLib.ViwaGetNetMode());
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mlightListAdapter.setLightAdater(lightList,wifiPlugInfos,null);
					mListView.setAdapter(mlightListAdapter);
					mlightListAdapter.mNotifyDataSetChanged();
					mListView.setSelectionFromTop(scrollPos, scrollTop);
					isRunFressThread = false;
				}
			});
			if(delay){
				try {
					sleep(2000);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			FressBtnThreadLock = false;
			handler.sendEmptyMessage(DISMISS_DIALOG_KILL_TIMER);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * When scrolling stops, it saves the first visible row and that row's top offset for later
	 * rebinds. For example, row 4 with its top at -30 restores row 4 scrolled 30 pixels up. An
	 * empty list has no child, so the offset is 0.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	    	scrollPos = mListView.getFirstVisiblePosition();
	        View v = mListView.getChildAt(0);
	        scrollTop = (v == null) ? 0 : v.getTop();
	        mListView.setSelectionFromTop(scrollPos, scrollTop);
		}
	}

	/**
	 * Copies the new state into the first entry with the same ID, chosen by that entry's type. The
	 * rebind is posted only when a type of 21 or 25 to 27 matched.
	 */
	@Override
	public void onUpdateViwaState(ViwaInfo info) {
		if(info != null && lightList != null){
			boolean needUpdate = false;
			for (int i =0;i < lightList.size(); i++) {
				if(lightList.get(i).getViwaID().equals(info.getViwaID())){
					switch (lightList.get(i).getViwaType()) {
					case 25:
					case 26:
					case 27:
						((LampInfo)lightList.get(i)).setLampBright(((LampInfo)info).getLampBright());
						((LampInfo)lightList.get(i)).setLampColor(((LampInfo)info).getLampColor());
						needUpdate = true;
						break;
					case 21:
						((PlugInfo)lightList.get(i)).setPlugState(((PlugInfo)info).getPlugState());
						((PlugInfo)lightList.get(i)).setPlugDelay(((PlugInfo)info).getPlugDelay());
						needUpdate = true;
						break;
					}
					break;
				}
			}
			
			if(needUpdate){
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						mlightListAdapter.setLightAdater(lightList,wifiPlugInfos,masterList);
						mListView.setAdapter(mlightListAdapter);
						mlightListAdapter.mNotifyDataSetChanged();
						mListView.setSelectionFromTop(scrollPos, scrollTop);
					}
				});
				
			}
		}
	}

	/**
	 * Group updates are ignored, so grouped changes do not refresh this list.
	 */
	@Override
	public void onUpdateGroupState(int groupID, ViwaInfo info) {
	}
}
