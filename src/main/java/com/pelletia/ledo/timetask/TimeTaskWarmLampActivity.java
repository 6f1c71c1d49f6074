/*
 * Lets the user pick a warm lamp color and brightness for a timed task, and previews each change
 * on the lamps through the gateway. onCreate reads the lamp ids, mode, starting color and hex
 * brightness from the intent. The seek bar and color wheel callbacks put their newest value in
 * valueBuf and, if no sender is running, start a LooperThread that sends values until none is
 * pending. The lockThread flag and the activity's monitor keep it to one sender at a time. Send
 * results go to a main-thread Handler that shows errors or retries the gateway password, and the
 * complete button returns the chosen values to the caller.
 */
package com.pelletia.ledo.timetask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.ledo.widget.WarmPickerView;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.provider.ViwaManager;

import java.util.ArrayList;

public class TimeTaskWarmLampActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener,View.OnClickListener,WarmPickerView.OnColorPositionChangeListener{
	private WarmPickerView mPicker;
	private TextView dragtitle;
	/**
	 * Brightness as two hex digits, replaced by the intent's value in onCreate and by each seek
	 * bar move.
	 */
	private String mSeekBarValue=Parameter.LAMP_ON;
	private SeekBar mSeekBar;
	private String mGateWayID;
	private ArrayList<String> mViwaList=null;
	private String model;
	private ImageButton completeBtn;
	/**
	 * True while a LooperThread is running. It is read and set only under the activity lock, so
	 * overlapping changes never start a second sender.
	 */
	private boolean lockThread = false;
	/**
	 * Newest value not yet sent: two characters mean brightness, six mean color, and null means
	 * nothing is pending.
	 */
	private String valueBuf=null;
	/**
	 * Returned as time_task_fake_color; the color wheel replaces it on each change.
	 */
	private String fakeColor= "ffff66";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏  
		setContentView(R.layout.time_task_warm_light_view);
		dragtitle=(TextView)findViewById(R.id.time_task_warm_title);
		mGateWayID=SysTool.getCurrentGatewayID(this);
		//返回
		ImageButton backBtn=(ImageButton)findViewById(R.id.time_task_warm_return_btn);
		backBtn.setOnClickListener(this);
		//完成
		completeBtn=(ImageButton)findViewById(R.id.time_task_warm_complete_btn);
		completeBtn.setOnClickListener(this);
		
		Intent intent=getIntent();
		mViwaList=intent.getStringArrayListExtra("viwaid_list");
		Bundle bundle = getIntent().getExtras();
		model = bundle.getString(Parameter.TIME_TASK_MODE); 
		// In group mode the title is the group name from the extras; otherwise it is the name of
		// the first lamp in the list.
		if(model.equals("group model")){
			dragtitle.setText(bundle.getString(Parameter.GROUP_NAME));
		}else{
			dragtitle.setText(ViwaManager.getViwaNameWithID(this, mViwaList.get(0)));
		}
		mPicker=(WarmPickerView)findViewById(R.id.time_task_picker_view);
		mPicker.setColorPostionChangeListener(this);
		mSeekBarValue=intent.getStringExtra("time_task_bright");
		mSeekBar=(SeekBar)findViewById(R.id.time_task_set_bright);
		mSeekBar.setOnSeekBarChangeListener(this);
		// The incoming brightness is hex, so "c8" puts the bar at 200.
		mSeekBar.setProgress(Integer.parseInt(mSeekBarValue, 16));
		
		mPicker.initColorPickerView(intent.getStringExtra("time_task_color"));
		mPicker.initCenterViewColor(intent.getStringExtra("time_task_color"));
	}

	@Override
	public synchronized void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser){
			// Only user drags are sent: progress 200 becomes "c8", and 5 becomes "05".
			mSeekBarValue=String.format("%02x", progress);
			valueBuf=mSeekBarValue;
			if(lockThread == false){
				lockThread = true;
				new LooperThread().start();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public synchronized void onStopTrackingTouch(SeekBar seekBar) {
		// Records the final position without starting a sender; a LooperThread that is still
		// running sends it on its next pass.
		mSeekBarValue=String.format("%02x", seekBar.getProgress());
		valueBuf=mSeekBarValue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_task_warm_return_btn:
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK); 
            dispatchKeyEvent(keyEvent); 
			this.finish();
			break;
		case R.id.time_task_warm_complete_btn:
			Intent intent=new Intent();
			intent.putExtra("time_task_fake_color",fakeColor );
			intent.putExtra("time_task_color", mPicker.getCurrentColor());
			intent.putExtra("time_task_bright",mSeekBarValue);
			// The caller reads TIME_TASK_WARM_LAMP_RESULT_CODE with the fake color, color and
			// brightness extras. The back button returns no result.
			setResult(Parameter.TIME_TASK_WARM_LAMP_RESULT_CODE, intent);
			finish();
			break;
		default:
			break;
		}
	}
	//当色环颜色改变时候调用
	@Override
	public synchronized void onColorPositionChanged(int color, String hexStr,String fakecolorBuf, float temperature,
			float tint) {
		valueBuf=hexStr;
		fakeColor=fakecolorBuf;
		if(lockThread == false){
			lockThread = true;
			new LooperThread().start();
		}
	}
	
	/**
	 * Sends pending values one at a time and sleeps 300 ms after each. A fast drag therefore
	 * yields about three sends a second, each carrying only the newest value.
	 */
	class LooperThread extends Thread {
		@Override
		public void run() {
				String ColorBuffer="",BrightBuffer="";
				int result = 0;
				while(valueBuf != null){
					// Taken under the lock that the changes above take, so a value that arrives
					// during the send goes out on the next pass.
					String value;
					synchronized (TimeTaskWarmLampActivity.this) {
						value=valueBuf;
						valueBuf=null;
					}
					// The value's length says which control moved, and the other half is read from
					// the current picker or seek bar so both go out together. Any other length
					// resends the previous pair, which starts empty.
					switch(value.length()){
					case 2:
						ColorBuffer=mPicker.getCurrentColor();
						BrightBuffer=value;
						break;
					case 6:
						ColorBuffer=value;
						BrightBuffer=mSeekBarValue;
						break;
					}
					int i=3;
					// Makes up to three tries. A result of 0 ends the loop early, and any other
					// result after the third try is the one reported.
					while(i > 0){//尝试3次
						result = ViwaHandle.SetLampState(mGateWayID,mViwaList,ColorBuffer,BrightBuffer);
						if(0==result) break;
						i--;
					}
					// The result goes to the main thread; 0 matches no case and shows nothing.
					handler.sendEmptyMessage(result);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A value that arrived after the loop's last check starts the next sender here.
				synchronized (TimeTaskWarmLampActivity.this) {
					lockThread = false;
					if(valueBuf != null){
						lockThread = true;
						new LooperThread().start();
					}
				}
			}
	}
	
	/**
	 * Created with the activity on the main thread, so the toasts and dialogs here run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //网关busy
				CustomToast.showToast(TimeTaskWarmLampActivity.this, R.string.set_scene_busy,3000);
				break;
			case 2://网关返回错误
				CustomToast.showToast(TimeTaskWarmLampActivity.this, R.string.set_scene_error,3000);
				break;
			case 4://超时
				CustomToast.showToast(TimeTaskWarmLampActivity.this, R.string.net_exception,3000);
				break;
			case 3:// 密码验证错误
				// On a password failure, tries the key saved for this gateway. It falls back to
				// the default password when none is saved or the saved one fails, and it asks the
				// user for a key only if that also fails and SysTool.showPwdDialog is not set.
				long key=SysTool.getKeyFromDefaultGateway(TimeTaskWarmLampActivity.this, mGateWayID);
				int ret;
				if(key == 0){//配置文件里面找不到还使用默认密码
					ret = ViwaHandle
							.setPassword(mGateWayID, 123456L);
				}else{//配置文件里面找到密码
					ret=ViwaHandle.setPassword(mGateWayID, key);
					if(ret!=0){
						ret = ViwaHandle
								.setPassword(mGateWayID, 123456L);
					}
				}
				if (ret != 0) {
					if(!SysTool.showPwdDialog){
						SysTool.showSetKeyDialog(TimeTaskWarmLampActivity.this, mGateWayID,false,false,false,false);
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
}
