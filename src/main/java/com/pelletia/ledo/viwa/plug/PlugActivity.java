/*
 * Shows and controls one smart plug, or a group of them, through a gateway, using an on/off image
 * and a delay seek bar. Taps and finished drags queue a command in dataBuf, and a background
 * setThread sends it and posts the result to the handler. The model extra ("light model", "group
 * model" or "scene model") decides whether the timer button shows, whether device update
 * broadcasts are heard, and what leaving the screen saves. In light model on the external network,
 * a startThread first polls for the device list, and the handler then loads the state or closes
 * the screen. Successful sends and device reports update currentPlugDelay and currentPlugStatus,
 * which saveSceneSetConfig later hands back.
 */
package com.pelletia.ledo.viwa.plug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.timetask.TimeTaskListActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UpdateDevStateListener;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.ledo.widget.LampProgressDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LightReciver;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class PlugActivity extends Activity implements View.OnClickListener ,SeekBar.OnSeekBarChangeListener{

	private String mGateWayID;
	private ImageButton returnBtn;
	private TextView plugTitle;
	private ImageButton renameBtn;
	private SeekBar delaySeekBar;
	private TextView mView;
	private ImageView plugStatuView;
	private ArrayList<String> mViwaList=null;
	private RelativeLayout titleBar;
	private LinearLayout titleBar1;
	private Dialog mProgressDialog;
	/**
	 * Set when the handler gets code 4 from a send; onDestroy then broadcasts switch.net.mode on
	 * the external network.
	 */
	private boolean fressDevListForNetworkException=false;
	private PlugDataInfo plugDataInfo;
	/**
	 * Together with currentPlugDelay, -1 means no successful send or device report yet;
	 * saveSceneSetConfig then falls back to plugDataInfo or to 0.
	 */
	private int currentPlugStatus=-1;
	private int currentPlugDelay=-1;
	private String model;
	/**
	 * 回调接口，用于更新设备
	 */
	public static UpdateDevStateListener updateDevStateListener;
	/**
	 * 回调接口，用于通知插座状态
	 */
	public static CustomInterface.ICallBack callBack;
	/**
	 * Read from the extras only in group model and used by saveSceneSetConfig to update that
	 * group.
	 */
	private int groupID=0;
	/**
	 * Delays outside 1..MAX_DELAY are shown as seek bar position 0 with empty text.
	 */
	private int MAX_DELAY=180;
	private boolean plugStat=false;
	/**
	 * Delay currently on the seek bar and in the text, kept in step by setDateUI and the seek bar
	 * callbacks.
	 */
	private int currentDelay = -3;
	/**
	 * Single-slot mailbox: the UI thread writes a command and setThread reads and clears it.
	 * Volatile, so a running worker sees a value written after it started.
	 */
	private volatile int dataBuf=-3;
	/**
	 * True only when the update receiver was registered, so onDestroy unregisters only then.
	 */
	private boolean haveListen=false;
	private final String TEXT_COLOR="#ffa500";
	/**
	 * Needs extras holding at least the model string and a non-empty id list, whose first entry is
	 * the plug used for the title, renaming and state reads; model.equals throws if the model is
	 * missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_layout);
		returnBtn=(ImageButton)findViewById(R.id.plug_return);
		returnBtn.setOnClickListener(this);
		plugTitle=(TextView)findViewById(R.id.plug_title);
		delaySeekBar=(SeekBar)findViewById(R.id.single_plug_seekbar);
		delaySeekBar.setOnSeekBarChangeListener(this);
		renameBtn=(ImageButton)findViewById(R.id.plug_rename);
		renameBtn.setOnClickListener(this);
		mView=(TextView)findViewById(R.id.delay_show);
		mView.setTextColor(Color.parseColor(TEXT_COLOR));
		plugStatuView=(ImageView)findViewById(R.id.plug_status_view);
		plugStatuView.setOnClickListener(this);
		mGateWayID=SysTool.getCurrentGatewayID(this);
		Bundle bundle=getIntent().getExtras();
		// 如果是插座，不显示标题栏
		titleBar=(RelativeLayout)findViewById(R.id.title_bar_linear);
		titleBar1=(LinearLayout)findViewById(R.id.title_bar_linear1);
		if(bundle.getBoolean(Parameter.IS_SUPER_PLUG, false)){
			titleBar.setVisibility(View.GONE);
			titleBar1.setVisibility(View.GONE);
		}
		
		model=bundle.getString(Parameter.DRAG_MODEL);
		mViwaList=bundle.getStringArrayList("viwaid_list");
		plugDataInfo = (PlugDataInfo) bundle.getSerializable(Parameter.LAMP_DATA_INFO);
		// Group model hides renaming and titles the screen with the group name instead of the plug
		// name.
		if(model.equals("group model")){
			renameBtn.setVisibility(View.GONE);
			groupID=bundle.getInt(Parameter.GROUP_ID);
			plugTitle.setText(bundle.getString(Parameter.GROUP_NAME));
		}else{
			plugTitle.setText(ViwaManager.getViwaNameWithID(this, mViwaList.get(0)));
		}
		ImageButton mTimeSet=(ImageButton)findViewById(R.id.timer_button);
		mTimeSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mintent=new Intent();
				mintent.putExtra("GATEWAY_ID", mGateWayID);
				mintent.putExtra(Parameter.TIME_TASK_MODE, model);
				if(model.equals("group model")){
					mintent.putExtra(Parameter.GROUP_NAME, plugTitle.getText().toString());
				}
				mintent.putExtra("VIWA_LIST", mViwaList);
				mintent.setClass(PlugActivity.this, TimeTaskListActivity.class);
				startActivity(mintent);
			}
		});
		// Scene model hides the timer and delay text and listens for no device updates; every
		// other model registers for lightserver.viwa.update.
		if(model.equals("scene model")){
			mTimeSet.setVisibility(View.GONE);
			mView.setVisibility(View.GONE);
		}else{
			haveListen=true;
			IntentFilter f = new IntentFilter();
			f.addAction("lightserver.viwa.update");
			registerReceiver(mScanListener, f);
		}
		mProgressDialog = LampProgressDialog.create(this, getResources().getString(R.string.getting_plug_state));
		// Light model on the external network waits for the device list, which ends in message 6
		// or 7; otherwise the initial UI comes from the passed plugDataInfo, if any.
		if(model.equals("light model")&&ViwaLib.ViwaGetNetMode()==Parameter.ExtraNetModel){
			mProgressDialog.show();
			startThread sThread=new startThread();
			sThread.start();
		}else{
			if(plugDataInfo!=null){
				if(plugDataInfo.getDelay()>0&&plugDataInfo.getDelay()<=MAX_DELAY){
					// The string round trip turns the stored delay into an int; for example 30
					// becomes "30" and then 30.
					currentDelay = Integer.parseInt(plugDataInfo.getDelay()+"");
					setDateUI(currentDelay);
					if(plugDataInfo.getPstate()==1){
						plugStat=true;
						// The text pairs the delay with the opposite action: plug_close when the
						// stored state is on, plug_open when it is off.
						mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),plugDataInfo.getDelay(),getBaseContext().getResources().getString(R.string.plug_close)));
					}else{
						plugStat=false;
						mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),plugDataInfo.getDelay(),getBaseContext().getResources().getString(R.string.plug_open)));
					}
					mView.invalidate();
				}else{
					// A delay of 0 or one past MAX_DELAY puts the bar at 0 and clears the text,
					// but the on/off state is still taken.
					currentDelay = 0;
					setDateUI(currentDelay);
					if(plugDataInfo.getPstate()==1){
						plugStat=true;
					}else{
						plugStat=false;
					}
					mView.setText("");
					mView.invalidate();
				}
				if(plugStat){
					plugStatuView.setBackgroundResource(R.drawable.white_lamp_on);
				}else{
					plugStatuView.setBackgroundResource(R.drawable.white_lamp_off);
				}
			}
		}
		//局域网，开启自动检测
		if(ViwaLib.ViwaGetNetMode()==Parameter.IntraNetModel){
			ViwaHandle.SetViwaAutoDetect(mGateWayID, true);
		}
		//启动异步设置线程
		setThread mThread=new setThread();
		// dataBuf starts at -3, so this first worker finds nothing queued and ends without
		// sending.
		mThread.start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.plug_return:
			saveSceneSetConfig();
			finish();
			break;
		case R.id.plug_rename:
			SysTool.showRenameDialog(this,mGateWayID, mViwaList.get(0), plugTitle);
			break;
		case R.id.plug_status_view:
			//记录当前插座状态
			if(plugStat){
				dataBuf=-2;
				plugStatuView.setBackgroundResource(R.drawable.white_lamp_off);
				plugStat=false;
				currentDelay=0;
				setDateUI(currentDelay);
				mView.setText("");
			}else{
				dataBuf=-1;
				plugStatuView.setBackgroundResource(R.drawable.white_lamp_on);
				plugStat=true;
				currentDelay=0;
				setDateUI(currentDelay);
				mView.setText("");
			}
			if(!UserEvent.EVENT_DEBUG_MODE) {
				if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel)
					MobclickAgent.onEvent(this, "plug_lan_switch_control");
				else
					MobclickAgent.onEvent(this, "plug_wlan_switch_control");
			}

			// A new worker for each tap; if one is already running, this one waits on the activity
			// lock, and by then the running loop may have taken the value, leaving -3.
			new setThread().start();
			break;
		}
	}
	
	/**
	 * Rebuilds the text from currentDelay and the action word opposite to plugStat.
	 */
	private void setTipUI(){
		if(plugStat){
			mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),currentDelay,getBaseContext().getResources().getString(R.string.plug_close)));
		}else{
			mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),currentDelay,getBaseContext().getResources().getString(R.string.plug_open)));
		}
	}
	
	/**
	 * 记录配置
	 * @param result 回调结果
	 * @param gwID	网关ID
	 * @param viwalist	模组ID数组
	 * @param delay	延时
	 * @param status	电源状态
	 */
	private void savePlugDataInfoById(int result,String gwID,ArrayList<String> viwalist,int delay,int status){
		// Only result 0 records anything. Only light model also writes the plug to ViwaManager as
		// type 21, keeping the electric type from the initial data; any nonzero status is stored
		// as 1.
		if(result==0){
			currentPlugDelay=delay;
			currentPlugStatus=status;
			if(model.equals("light model")){
				PlugDataInfo mPlugDataInfo=new PlugDataInfo();
				mPlugDataInfo.setViwaid(viwalist.get(0));
				mPlugDataInfo.setViwatype(21);
				mPlugDataInfo.setDelay(delay);
				if(plugDataInfo!=null)
					mPlugDataInfo.setElectricType(plugDataInfo.getElectricType());
				mPlugDataInfo.setPstate(status==0?0L:1L);
				ViwaManager.updateViwaNameOrAdd(this, gwID, viwalist.get(0), ViwaManager.getViwaNameWithID(this, viwalist.get(0)), mPlugDataInfo,21);
			}
		}
	}
	
	/**
	 * 更新模组状态回调
	 */
	private LightReciver mScanListener = new LightReciver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On each update, reads the first plug's state from the gateway; a null state is
			// ignored.
			if (action.equals("lightserver.viwa.update")) {
				PlugInfo mInfo=ViwaHandle.getPlugState(mGateWayID, mViwaList.get(0));
				if(mInfo!=null){
					updatePlugState(mInfo);
				}
			}
		}
	};
	
	/**
	 * A device report is recorded as a successful result, so the saved values follow the device.
	 * Example: state 1 with delay 30 puts the bar at 14 and shows 30 with plug_close.
	 */
	private void updatePlugState(PlugInfo info){
		if(info!=null){
			ArrayList<String> mlist=new ArrayList<String>();
			mlist.add(info.getViwaID());
			savePlugDataInfoById(0, mGateWayID, mlist, Integer.parseInt(info.getPlugDelay().toString()), Integer.parseInt(info.getPlugState().toString()));
			if(info.getPlugState()==1){
				plugStat=true;
				plugStatuView.setBackgroundResource(R.drawable.white_lamp_on);
				if(info.getPlugDelay()>0&&info.getPlugDelay()<=MAX_DELAY){
					currentDelay = Integer.parseInt(info.getPlugDelay()+"");
					setDateUI(currentDelay);
					mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),currentDelay,getBaseContext().getResources().getString(R.string.plug_close)));
					mView.invalidate();
				}else{
					currentDelay = 0;
					setDateUI(currentDelay);
					mView.setText("");
				}
			}else{
				plugStat=false;
				plugStatuView.setBackgroundResource(R.drawable.white_lamp_off);
				if(info.getPlugDelay()>0&&info.getPlugDelay()<=MAX_DELAY){
					currentDelay = Integer.parseInt(info.getPlugDelay()+"");
					setDateUI(currentDelay);
					mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),info.getPlugDelay(),getBaseContext().getResources().getString(R.string.plug_open)));
					mView.invalidate();
				}else{
					currentDelay = 0;
					setDateUI(currentDelay);
					mView.setText("");
				}
			}
		}
	}
	
	/**
	 * Codes: 3 means the gateway key is needed, 4 a network error, 5 a delay sent (arg1), 6 the
	 * device list found, 7 not found. setThread forwards raw send results, so unhandled codes,
	 * including 0, do nothing.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String state;
			switch(msg.what){
			case 3:
					// The shared showPwdDialog flag stops a second key dialog from opening.
					if(!SysTool.showPwdDialog){
						SysTool.showSetKeyDialog(PlugActivity.this,mGateWayID,false,false,false,false);
					}
				break;
			case 4:
				CustomToast.showToast(PlugActivity.this,R.string.net_exception, 3000);
				fressDevListForNetworkException=true;
				break;
			case 5:
				if(plugStat){
					state=getBaseContext().getResources().getString(R.string.plug_close);
					// Shows msg.arg1, the delay that was actually sent, not whatever currentDelay
					// holds now.
					mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),msg.arg1,state));
				}else{
					state=getBaseContext().getResources().getString(R.string.plug_open);
					mView.setText(String.format(getBaseContext().getResources().getString(R.string.plug_show),msg.arg1,state));
				}
				mView.invalidate();
				break;
			case 6:
				if( mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Auto detection was switched off in startThread and is turned back on once the
				// state is loaded.
				updatePlugState(ViwaHandle.getPlugState(mGateWayID, mViwaList.get(0)));
				ViwaHandle.SetViwaAutoDetect(mGateWayID, true);
				break;
			case 7:
				if( mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.get_plug_error), 3000).show();
				// On the external network the app is also told to switch network mode before this
				// screen closes.
				if (ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel) {
					Intent intent = new Intent("switch.net.mode");
					sendBroadcast(intent);
				}
				PlugActivity.this.finish();
				break;
			}
		}
		
	};
	
	/**
	 * Sends the pending dataBuf command: -1 on, -2 off, 0 or more a delay, -3 nothing pending. A
	 * second thread waits while one is running. Each command is taken before its send, so the loop
	 * repeats for a new value that arrives during the send or the 200 ms pause.
	 */
	class setThread extends Thread{

		@Override
		public void run() {
			super.run();
			// Locking the activity keeps sends from several workers from overlapping.
			synchronized (PlugActivity.this) {
				while(dataBuf!=-3){
					int result=0;
					int data=dataBuf;
					dataBuf=-3;
					//-1表示开，-2，表示关，大于0，表示延时
					switch(data){
					case -1:
						result=ViwaHandle.setViwaState(mGateWayID, SysTool.getPlugArrayList(mGateWayID,mViwaList, 0, 1));
						savePlugDataInfoById(result, mGateWayID, mViwaList, 0, 1);
						break;
					case -2:
						result=ViwaHandle.setViwaState(mGateWayID, SysTool.getPlugArrayList(mGateWayID,mViwaList, 0, 0));
						savePlugDataInfoById(result, mGateWayID, mViwaList, 0, 0);
						break;
					default:
						// A delay of 0 keeps the present state with no delay. A positive delay
						// goes out with the opposite state; for example, with the plug on and 30
						// queued, the list is built with 30 and 0, but the recorded values are
						// delay 30 and state 1.
						if(data==0){
							result=ViwaHandle.setViwaState(mGateWayID, SysTool.getPlugArrayList(mGateWayID,mViwaList, data, plugStat?1:0));
						}else{
							result=ViwaHandle.setViwaState(mGateWayID, SysTool.getPlugArrayList(mGateWayID,mViwaList, data, plugStat?0:1));
						}
						savePlugDataInfoById(result, mGateWayID, mViwaList, data, plugStat?1:0);
						// Only a successful delay send updates the text, through message 5.
						if(result==0){
							Message msg=new Message();
							msg.what=5;
							msg.arg1=data;
							handler.sendMessage(msg);
						}
						break;
					}
					// Code 3 first retries with the key of the default gateway; the key dialog
					// appears only if that setKeyForGateway call returns nonzero.
					if(result==3){
						if(SysTool.setKeyForGateway(PlugActivity.this, mGateWayID, String.valueOf(SysTool.getKeyFromDefaultGateway(PlugActivity.this, mGateWayID)))!=0){
							handler.sendEmptyMessage(3);
						}
					}else{
						handler.sendEmptyMessage(result);
					}
					try {
						// 200 ms pause before checking dataBuf again, so a later value is sent no
						// sooner than that.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/**
	 * Turns auto detection off, then checks for the device list up to 3 times, 200 ms apart. It
	 * posts 6 two seconds after a hit, or 7 two seconds after the last miss.
	 */
	class startThread extends Thread{

		@Override
		public void run() {
			super.run();
			int retry=3;
			ViwaHandle.SetViwaAutoDetect(mGateWayID, false);
			//轮询模组列表
			while(retry>0){
				if(ViwaHandle.isHaveViwaListWithID(mGateWayID)){
					handler.sendEmptyMessageDelayed(6, 2000);
					return;
				}
				retry--;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessageDelayed(7, 2000);
		}
		
	}
    
	/**
	 * Maps a delay to a bar position: 0..10 one step each, 11..60 five per step, 61..180 fifteen
	 * per step, so 180 gives 28. Integer division rounds down: 37 gives 15, which reads back as
	 * 35. setProgress fires onProgressChanged on a change, which rewrites the text, so callers set
	 * or clear text afterwards.
	 */
	private void setDateUI(int delay){
        if(delay>=0&&delay<=MAX_DELAY){
        	int mDelay=0;
        	if(delay<=10){
        		mDelay=delay;
			}else{
				if(delay<=60){
					mDelay=10+(delay-10)/5;
				}else{
					mDelay=20+(delay-60)/15;
				}
			}
            delaySeekBar.setProgress(mDelay);  
        }
	}
	

	/**
	 * Scene model returns the chosen delay and state as a RESULT_OK result; -1 values fall back to
	 * the initial data or to 0. Other models notify the static listener with a PlugInfo whose
	 * delay and state are always 0.
	 */
	private void saveSceneSetConfig(){
		if(model.equals("scene model")){
			PlugDataInfo mPlugDataInfo=new PlugDataInfo();
			mPlugDataInfo.setViwatype(21);
			mPlugDataInfo.setViwaid(mViwaList.get(0));
			if(plugDataInfo!=null){
				mPlugDataInfo.setDelay(currentPlugDelay==-1?plugDataInfo.getDelay():currentPlugDelay);
				mPlugDataInfo.setPstate(currentPlugStatus==-1?plugDataInfo.getPstate():currentPlugStatus);
				mPlugDataInfo.getDelay();
				mPlugDataInfo.getPstate();
			}else{
				mPlugDataInfo.setDelay(currentPlugDelay==-1?0:currentPlugDelay);
				mPlugDataInfo.setPstate(currentPlugStatus==-1?0:currentPlugStatus);
				mPlugDataInfo.getDelay();
				mPlugDataInfo.getPstate();
			}
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable(Parameter.LAMP_DATA_INFO, mPlugDataInfo);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}else{
			PlugInfo mPlugInfo=new PlugInfo();
			mPlugInfo.setGateWayID(mGateWayID);
			mPlugInfo.setViwaID(mViwaList.get(0));
			mPlugInfo.setPlugDelay(0L);
			mPlugInfo.setPlugState(0L);
			mPlugInfo.setViwaType(21);
			// Group model also stores the values into the group record before notifying the
			// listener.
			if(model.equals("group model")){
				PlugDataInfo mPlugDataInfo=new PlugDataInfo();
				mPlugDataInfo.setViwatype(21);
				mPlugDataInfo.setViwaid(mViwaList.get(0));
				if(plugDataInfo!=null){
					mPlugDataInfo.setDelay(currentPlugDelay==-1?plugDataInfo.getDelay():currentPlugDelay);
					mPlugDataInfo.setPstate(currentPlugStatus==-1?plugDataInfo.getPstate():currentPlugStatus);
					mPlugDataInfo.getDelay();
					mPlugDataInfo.getPstate();
				}else{
					mPlugDataInfo.setDelay(currentPlugDelay==-1?0:currentPlugDelay);
					mPlugDataInfo.setPstate(currentPlugStatus==-1?0:currentPlugStatus);
					mPlugDataInfo.getDelay();
					mPlugDataInfo.getPstate();
				}
				LampGroupManager.updataLampGroup(this, groupID, mPlugDataInfo,21);
				if(updateDevStateListener!=null){
					updateDevStateListener.onUpdateGroupState(groupID, mPlugInfo);
				}
			}else{
				if(updateDevStateListener!=null){
					updateDevStateListener.onUpdateViwaState(mPlugInfo);
				}
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key events arrive for both press and release; the settings are saved once, on the
		// press.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
			saveSceneSetConfig();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A state read still waiting (6 or 7) would turn auto detection back on after this.
		handler.removeCallbacksAndMessages(null);
		// Unregistering a receiver that was never registered throws, hence the haveListen check.
		ViwaHandle.SetViwaAutoDetect(mGateWayID, false);
		if(haveListen){
			unregisterReceiver(mScanListener);
		}
		if(callBack!=null){
			// currentPlugStatus may still be -1 here if no send or report succeeded.
			callBack.CallBack(21,mViwaList.get(0),currentPlugStatus);
		}
		
		//切换网络模式
		if(fressDevListForNetworkException){
			if (ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel) {
				Intent intent = new Intent("switch.net.mode");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Inverse of setDateUI: 14 gives 30 and 28 gives 180. It only updates the text; nothing is
	 * sent until the drag ends. Calls made by setDateUI pass through here too.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        if(seekBar.getProgress()<=10){
        	currentDelay=seekBar.getProgress();
		}else{
			if(seekBar.getProgress()<=20){
				currentDelay=10+(seekBar.getProgress()-10)*5;
			}else{
				currentDelay=60+(seekBar.getProgress()-20)*15;
			}
		}
        setTipUI();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Queues the final delay and starts a worker; position 0 queues 0, which is sent as no delay
	 * with the current state.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar.getProgress()<=10){
        	currentDelay=seekBar.getProgress();
		}else{
			if(seekBar.getProgress()<=20){
				currentDelay=10+(seekBar.getProgress()-10)*5;
			}else{
				currentDelay=60+(seekBar.getProgress()-20)*15;
			}
		}
		if(!UserEvent.EVENT_DEBUG_MODE) {
			if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel)
				MobclickAgent.onEvent(this, "plug_lan_delay_control");
			else
				MobclickAgent.onEvent(this, "plug_wlan_delay_control");
		}

		dataBuf=currentDelay;
        setTipUI();
		//开启异步线程，来下发控制
		new setThread().start();
	}

}
