/*
 * Reads a gateway's network settings and lets the user switch them between automatic and static
 * IP, then writes them back, all inside an activity shown as a dialog. On creation it shows a
 * progress dialog and starts networkThread, which fetches a fixed-width configuration string
 * through ViwaHandle and posts messages to the handler. The handler runs on the UI thread and
 * fills the radio buttons and the four address fields from that string. Pressing OK starts a
 * password prompt through SysTool, shows a second dialog and starts setNetworkThread. That thread
 * waits for the prompt, reads the fields into the shared NetWorkInfo on the UI thread, writes it,
 * and sends the result code back to the handler.
 */
package com.pelletia.ledo.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.LampProgressDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.NetWorkInfo;
import com.pelletia.viwa.ViwaHandle;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@SuppressLint("HandlerLeak")
public class OpitionIPSetDialog extends Activity {

	private EditText mIpInput;
	private EditText mMaskInput;
	private EditText mRouteInput;
	private EditText mDnsInput;
	private RadioButton mAutoIPRadio;
	private RadioButton mStaticIPRadio;
	private Context mContext;
	private String mGateWayID;
	private NetWorkInfo mInfo;
	private Dialog mProgressDialog;
	private Dialog mSettingDialog;
	/**
	 * Set only by handler message 1 from the configuration string; getNetworkInfo turns it into
	 * NetMode 1 when true and 0 when false.
	 */
	private boolean isSupportNetMode=false;
	private LinearLayout mStaticLayout;
	private String networkConfig;
	/**
	 * Message codes: -1 and 0 hide and show mSettingDialog, 1 and 2 come from networkThread, 3
	 * carries the write result in arg1, and 5 reports a rejected IP.
	 */
	private final int DISMISS_DIALOG = -1;
	private final int SHOW_DIALOG = 0;
	private final int IP_UNAVAILABLE=5;
	/**
	 * Set by the OK button and cleared on every path that ends a write attempt, so a second tap
	 * does nothing while one is running.
	 */
	private boolean okLock=false;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_DIALOG:
				if (null != mSettingDialog && mSettingDialog.isShowing()) {
					mSettingDialog.setCancelable(true);
					mSettingDialog.dismiss();
				}
				break;
			case SHOW_DIALOG:
				if (null != mSettingDialog && !mSettingDialog.isShowing()) {
					mSettingDialog.setCancelable(false);
					mSettingDialog.show();
				}
				break;
			case 1:
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.setCancelable(true);
					mProgressDialog.dismiss();
				}
				// Character 12 flags net-mode support and character 13 is "1" for automatic
				// addressing. Characters 14 to 61 hold four 12-digit groups for IP, mask, gateway
				// and DNS, so the string needs at least 62 characters before substring(50, 62).
				// Any value other than "1" at index 13 selects static mode.
				if(networkConfig != null && networkConfig.length()>=62 && !networkConfig.substring(13, 14).equals("1")){
					mStaticIPRadio.setChecked(true);
					mStaticLayout.setVisibility(View.VISIBLE);
					mIpInput.setText(getNetWorkString(networkConfig.substring(14, 26)));
					mMaskInput.setText(getNetWorkString(networkConfig.substring(26, 38)));
					mRouteInput.setText(getNetWorkString(networkConfig.substring(38, 50)));
					mDnsInput.setText(getNetWorkString(networkConfig.substring(50, 62)));
				}else{
					mAutoIPRadio.setChecked(true);
					mStaticLayout.setVisibility(View.GONE);
				}
				// Needs only 15 characters, so net-mode support can be read from a string too
				// short for the address groups.
				if(networkConfig != null && networkConfig.length()>14 && networkConfig.substring(12, 13).equals("1")){
					isSupportNetMode = true;
				}
				break;
			case 2:
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.setCancelable(true);
					mProgressDialog.dismiss();
				}
				// Sent when the configuration is shorter than 62 characters; networkThread still
				// sends message 1 afterwards, which then selects automatic mode.
				Toast.makeText(getBaseContext(), mContext.getString(R.string.viwa_undefine_error), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (null != mSettingDialog && mSettingDialog.isShowing()) {
					mSettingDialog.setCancelable(true);
					mSettingDialog.dismiss();
				}
				okLock=false;
				// arg1 is the value returned by setNetWorkConfig. Only 0 closes the activity;
				// every other code shows a toast and leaves the form open so the user can press OK
				// again.
				switch (msg.arg1){
				case 0:
					Toast.makeText(OpitionIPSetDialog.this, OpitionIPSetDialog.this.getResources()
							.getString(R.string.network_success), Toast.LENGTH_SHORT).show();
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.setCancelable(true);
						mProgressDialog.dismiss();
					}
					mProgressDialog=null;
					OpitionIPSetDialog.this.finish();
					break;
				case 1:
					Toast.makeText(OpitionIPSetDialog.this, OpitionIPSetDialog.this.getResources()
							.getString(R.string.viwa_busy), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(OpitionIPSetDialog.this, OpitionIPSetDialog.this.getResources()
							.getString(R.string.viwa_error), Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(OpitionIPSetDialog.this, OpitionIPSetDialog.this.getResources()
							.getString(R.string.viwa_check_error), Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(OpitionIPSetDialog.this, OpitionIPSetDialog.this.getResources()
							.getString(R.string.viwa_network_error), Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(OpitionIPSetDialog.this, OpitionIPSetDialog.this.getResources()
							.getString(R.string.viwa_undefine_error), Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case IP_UNAVAILABLE:
				Toast.makeText(OpitionIPSetDialog.this, OpitionIPSetDialog.this.getResources()
						.getString(R.string.ip_unavailable), Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.opition_ipset_dialog);
		mIpInput = (EditText)findViewById(R.id.ipedit);
		mMaskInput = (EditText)findViewById(R.id.maskedit);
		mRouteInput = (EditText)findViewById(R.id.gatewayedit);
		mDnsInput = (EditText)findViewById(R.id.dnsedit);
		// Falls back to an empty string when no gateway ID was saved, and that value is passed on
		// unchanged to every later call.
		mGateWayID = getSharedPreferences("viwalamp", 0).getString("GATEWAT_ID", "");
		mAutoIPRadio=(RadioButton)findViewById(R.id.autoIP);
		mStaticIPRadio=(RadioButton)findViewById(R.id.staticIP);
		mStaticLayout=(LinearLayout)findViewById(R.id.staticLayout);
		mContext = this;
		// Hides the static fields when the layout starts with automatic selected; the listener
		// below keeps their visibility in step with later choices.
		if(mAutoIPRadio.isChecked()){
			mStaticLayout.setVisibility(View.GONE);
		}
		mInfo = new NetWorkInfo();
		RadioGroup mGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		mGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==mAutoIPRadio.getId()){
					mStaticLayout.setVisibility(View.GONE);
				}else{
					mStaticLayout.setVisibility(View.VISIBLE);
				}
			}
			
		});
		Button cancleBt=(Button)findViewById(R.id.cancleBt);
		cancleBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.setCancelable(true);
					mProgressDialog.dismiss();
				}
				mProgressDialog=null;
				OpitionIPSetDialog.this.finish();
			}});
		Button okBt=(Button)findViewById(R.id.okBt);
		okBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!okLock) {
					okLock=true;
					// setNetworkThread waits on SysTool.fillingWanGatewayPassword before it writes
					// anything, so this call must come before the thread starts.
					SysTool.lanFillGatewayPassword(OpitionIPSetDialog.this, mGateWayID, false, false, isSupportNetMode, getString(R.string.set_password), 32);
					mSettingDialog = LampProgressDialog
							.create(mContext, OpitionIPSetDialog.this.getResources().getString(R.string.setting_network));
					handler.sendEmptyMessage(SHOW_DIALOG);
					setNetworkThread mThread = new setNetworkThread();
					mThread.start();
				}
			}});
		// Cannot be cancelled until handler message 1 or 2 dismisses it, which keeps the form
		// locked until the configuration has been read.
		mProgressDialog = LampProgressDialog.create(this,
				OpitionIPSetDialog.this.getResources().getString(R.string.getting_network));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		networkThread mThread = new networkThread();
		mThread.start();
	}

	class networkThread extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread. The result is kept in the shared networkConfig field and
			// read later by handler message 1; a null result leaves automatic mode selected.
			networkConfig = ViwaHandle.GetLampConfig(mGateWayID);
			if (networkConfig != null) {
				Log.d("qjp", "--get networkConfig:" + networkConfig);
			}
			if(networkConfig != null && networkConfig.length() < 62){
				handler.sendEmptyMessage(2);
			}
			// Always sent, even after message 2 or a null result, so the progress dialog is always
			// dismissed and the radio buttons are always set.
			handler.sendEmptyMessage(1);
			super.run();
		}
	}
	
	// Spins until the password entry finishes (true) or is reset to its initial state (false).
	private boolean waitFillGatewayPasswordAndGoAhead(){
		while(SysTool.fillingWanGatewayPassword != SysTool.fillingPasswordFinish){
			if(SysTool.fillingWanGatewayPassword == SysTool.fillPasswordBefore)
				return false;
		}
		// Resets the state to fillPasswordBefore so that the next OK press starts from the initial
		// state.
		if(SysTool.fillingWanGatewayPassword != SysTool.fillPasswordBefore)
			SysTool.fillingWanGatewayPassword = SysTool.fillPasswordBefore;
		return true;
	}
	
	class setNetworkThread extends Thread {

		@Override
		public void run() {
			// The prompt went back to its initial state without finishing, so the dialog is closed
			// and the lock released without writing anything.
			if(!waitFillGatewayPasswordAndGoAhead()){
				handler.sendEmptyMessage(DISMISS_DIALOG);
				okLock=false;
			}else{
				FutureTask<Boolean> fill = new FutureTask<Boolean>(new Callable<Boolean>(){

					@Override
					public Boolean call() {
						return getNetworkInfo();
					}});
				runOnUiThread(fill);
				// The fields are read on the UI thread; the write below waits until they are.
				boolean filled = false;
				try {
					// An exception from get leaves filled false, so it is handled the same way as
					// a refused field.
					filled = fill.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A field that was refused (its toast is shown) stops the write. Static mode goes
				// ahead only if SysTool accepts the typed IP. Automatic mode skips that check.
				if (!filled) {
					handler.sendEmptyMessage(DISMISS_DIALOG);
					okLock=false;
				} else if (mAutoIPRadio.isChecked() || SysTool.networkAvailable(mIpInput.getText().toString())) {
					int result = ViwaHandle.setNetWorkConfig(mGateWayID, mInfo);
					Log.d("qjp", "-------------result:" + result);
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = result;
					if (result == 0) {
						// On success the reply is held back by Parameter.REBOOT_DELAY_TIME, so the
						// setting dialog stays up until then. Failures are reported at once.
						handler.sendMessageDelayed(msg, Parameter.REBOOT_DELAY_TIME);
					} else {
						handler.sendMessage(msg);
					}
					super.run();
				}else{
					// The toast comes first, then the dialog is closed and the lock released so
					// the user can correct the IP.
					handler.sendEmptyMessage(IP_UNAVAILABLE);
					handler.sendEmptyMessage(DISMISS_DIALOG);
					okLock=false;
				}
			}
		}
	}

	private boolean getNetworkInfo() {
		// A key of zero becomes "000000" for the root key. In automatic mode the vis key still
		// gets the plain number, which is "0" for a zero key, while static mode uses "000000" for
		// both.
		long key=SysTool.getKeyFromDefaultGateway(this, mGateWayID);
		if(mAutoIPRadio.isChecked()){
			if(key == 0){
				mInfo.setRootKey("000000");
			}else{
				mInfo.setRootKey(key+"");
			}
			mInfo.setVisKey(key+"");
			if(isSupportNetMode){
				mInfo.setNetMode(1);
			}else{
				mInfo.setNetMode(0);
			}
			// Automatic mode sends NetType 1 with every address set to twelve zeros, the same
			// 12-digit width that transCodeNetString produces for static mode.
			mInfo.setNetType(1);
			mInfo.setIpAddress("000000000000");
			mInfo.setNetMask("000000000000");
			mInfo.setRoute("000000000000");
			mInfo.setDns("000000000000");
			return true;
		}else{
			String ip=null,mask=null,route=null,dns=null;
			// Fields are checked in order and each only if the previous ones passed, so only the
			// first bad field gets a toast. If any field fails, mInfo keeps its earlier values and
			// false tells the caller not to write them.
			boolean ipTrue=isInnerIP(mIpInput.getText().toString());
			if (ipTrue){
				ip=transCodeNetString(mIpInput.getText().toString());
			}else {
				Toast.makeText(mContext, getResources().getString(R.string.ip_error), Toast.LENGTH_SHORT).show();
			}
			boolean maskTrue=false;
			if (ipTrue) {
				maskTrue=isInnerIP(mMaskInput.getText().toString());
				if (maskTrue) mask=transCodeNetString(mMaskInput.getText().toString());
				else
					Toast.makeText(mContext, getResources().getString(R.string.mask_error), Toast.LENGTH_SHORT).show();
			}
			boolean routeTrue=false;
			if (ipTrue && maskTrue) {
				routeTrue=isInnerIP(mRouteInput.getText().toString());
				if (routeTrue){
					route=transCodeNetString(mRouteInput.getText().toString());
				} else
					Toast.makeText(mContext, getResources().getString(R.string.route_error), Toast.LENGTH_SHORT).show();
			}
			boolean dnsTrue=false;
			if(ipTrue && maskTrue && routeTrue){
				dnsTrue=isInnerIP(mDnsInput.getText().toString());
				if (dnsTrue)
					dns=transCodeNetString(mDnsInput.getText().toString());
				else
					Toast.makeText(mContext, getResources().getString(R.string.dns_error), Toast.LENGTH_SHORT).show();
			}
			if(ipTrue && maskTrue && routeTrue && dnsTrue){
				if(key == 0){
					mInfo.setRootKey("000000");
					mInfo.setVisKey("000000");
				}else{
					mInfo.setRootKey(key+"");
					mInfo.setVisKey(key+"");
				}
				if(isSupportNetMode){
					mInfo.setNetMode(1);
				}else{
					mInfo.setNetMode(0);
				}
				mInfo.setNetType(0);
				mInfo.setIpAddress(ip);
				mInfo.setNetMask(mask);
				mInfo.setRoute(route);
				mInfo.setDns(dns);
			}
			return ipTrue && maskTrue && routeTrue && dnsTrue;
		}
	}
	private String getNetWorkString(String config) {
		int net1 = Integer.parseInt(config.substring(0, 3));
		int net2 = Integer.parseInt(config.substring(3, 6));
		int net3 = Integer.parseInt(config.substring(6, 9));
		int net4 = Integer.parseInt(config.substring(9, 12));
		return net1 + "." + net2 + "." + net3 + "." + net4;
	}

	private String transCodeNetString(String netStr) {
		String[] mSplit = netStr.split("\\.");
		return getThirdString(mSplit[0]) + getThirdString(mSplit[1])
				+ getThirdString(mSplit[2]) + getThirdString(mSplit[3]);
	}

	/**
	 * Pads a part to three digits. A part that is already three characters or longer is returned
	 * as it is.
	 */
	private String getThirdString(String part) {
		String thirdStr;
		switch (part.length()) {
		case 1:
			thirdStr = "00" + part;
			break;
		case 2:
			thirdStr = "0" + part;
			break;
		default:
			thirdStr = part;
			break;
		}
		return thirdStr;
	}

	private boolean isInnerIP(String ipAddress) {
		boolean rv = false;
		if (ipAddress != null) {
			String[] mSplit = ipAddress.split("\\.");
			if ((mSplit.length == 4) && isNumeric(mSplit[0]) && isNumeric(mSplit[1]) && isNumeric(mSplit[2]) && isNumeric(mSplit[3])
					&& isNumberRange(mSplit[0]) && isNumberRange(mSplit[1]) && isNumberRange(mSplit[2]) && isNumberRange(mSplit[3])){
				rv=true;
			}
		}
		return rv;
	}

	private boolean isNumberRange(String value) {
		try {
			// The catch turns an unparsable part into a rejection. For example, an empty part or
			// "99999999999", which overflows int, returns false.
			return (Integer.parseInt(value) >= 0) && (Integer.parseInt(value) <= 255) ? true:false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns true for an empty string because the loop never runs; isNumberRange rejects that
	 * case instead.
	 */
	private boolean isNumeric(String value) {
		int i = value.length();
		while (--i >= 0) {
			if (!Character.isDigit(value.charAt(i)))
				return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
}
