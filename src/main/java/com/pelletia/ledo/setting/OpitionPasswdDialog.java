/*
 * Lets the user change the current gateway's six-digit password and toggle a network-mode flag, by
 * reading the gateway's 62-character lamp config and writing back a rebuilt one. On creation a
 * GetConfigThread fetches the config while the UI handler shows a progress dialog, and its final
 * message decides whether the old-password field is needed and sets the checkbox. The OK button
 * validates the fields and starts a SetPasswdThread, which calls ViwaHandle on its own thread and
 * reports the outcome as a message code. The handler turns these codes into toasts and dialogs,
 * and on success stores the new key and finishes.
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.LampProgressDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class OpitionPasswdDialog extends Activity {
	private EditText mOldPasswd, mNewPasswd, mConfirmPasswd;
	private CheckBox netModeCheck;
	private Context mContext;
	private String mGateWayID;
	/**
	 * Raw config written by GetConfigThread and read by the handler and SetPasswdThread; a null
	 * reply is replaced by a fixed fallback string.
	 */
	private String getConfig;
	private TextView oldPasswdText;
	/**
	 * Keeps a second SetPasswdThread from doing its work while one is in progress; GetConfigThread
	 * also clears it on its error exits.
	 */
	private boolean isRuning = false;
	/**
	 * Exact reply from GetLampConfig that sends GetConfigThread into its key-recovery path.
	 */
	private final String KEY_ERROR = "KeyError";
	private Dialog mProgressDialog;
	/**
	 * Set by handler message 9 and false until then, so the old password is not validated before
	 * the config fetch finishes.
	 */
	private boolean havePasswd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opition_passwd_dialog);
		mOldPasswd = (EditText) findViewById(R.id.oldedit);
		mNewPasswd = (EditText) findViewById(R.id.newedit);
		oldPasswdText = (TextView) findViewById(R.id.old_password_text);
		mConfirmPasswd = (EditText) findViewById(R.id.retryedit);
		netModeCheck = (CheckBox) findViewById(R.id.modecheck);
		mContext = this;
		mGateWayID = SysTool.getCurrentGatewayID(this);
		Button cancleBt = (Button) findViewById(R.id.cancleBt);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button okBt = (Button) findViewById(R.id.okBt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPasswd = mOldPasswd.getText().toString();
				String NewPasswd = mNewPasswd.getText().toString();
				String ConfirmPasswd = mConfirmPasswd.getText().toString();
				// The old password is validated only when the gateway has one; otherwise check
				// stays 0 and validation moves on to the new password.
				int check = 0;
				if (havePasswd) {
					// Passing false skips the all-same test, so the old password can fail only
					// with 1 or 2.
					check = checkPassword(oldPasswd, false);
				}
				if (check == 1) {
					Toast.makeText(
							getBaseContext(),
							getStringFromID(R.string.oldpasswd)
									+ getStringFromID(R.string.passwd_empty),
							Toast.LENGTH_SHORT).show();
				} else if (check == 2) {
					Toast.makeText(
							getBaseContext(),
							getStringFromID(R.string.oldpasswd)
									+ getStringFromID(R.string.passwd_six),
							Toast.LENGTH_SHORT).show();
				} else {
					// The new and confirm entries get the full test, so "111111" returns 3 and
					// shows the passwd_same toast.
					check = checkPassword(NewPasswd, true);
					if (check == 1) {
						Toast.makeText(
								getBaseContext(),
								getStringFromID(R.string.newpasswd)
										+ getStringFromID(R.string.passwd_empty),
								Toast.LENGTH_SHORT).show();
					} else if (check == 2) {
						Toast.makeText(
								getBaseContext(),
								getStringFromID(R.string.newpasswd)
										+ getStringFromID(R.string.passwd_six),
								Toast.LENGTH_SHORT).show();
					} else if (check == 3) {
						Toast.makeText(
								getBaseContext(),
								getStringFromID(R.string.newpasswd)
										+ getStringFromID(R.string.passwd_same),
								Toast.LENGTH_SHORT).show();
					} else {
						check = checkPassword(ConfirmPasswd, true);
						if (check == 1) {
							Toast.makeText(
									getBaseContext(),
									getStringFromID(R.string.retrypasswd)
											+ getStringFromID(R.string.passwd_empty),
									Toast.LENGTH_SHORT).show();
						} else if (check == 2) {
							Toast.makeText(
									getBaseContext(),
									getStringFromID(R.string.retrypasswd)
											+ getStringFromID(R.string.passwd_six),
									Toast.LENGTH_SHORT).show();
						} else if (check == 3) {
							Toast.makeText(
									getBaseContext(),
									getStringFromID(R.string.retrypasswd)
											+ getStringFromID(R.string.passwd_same),
									Toast.LENGTH_SHORT).show();
						} else if (!NewPasswd.equals(ConfirmPasswd)) {
							// Reached only when both entries pass on their own; they must then
							// match exactly.
							Toast.makeText(
									getBaseContext(),
									getStringFromID(R.string.error_same),
									Toast.LENGTH_SHORT).show();
						} else {
							// The thread keeps the raw strings and parses the old one as a number
							// later, which works because only digits got this far.
							SetPasswdThread mThread = new SetPasswdThread(
									NewPasswd, oldPasswd);
							mThread.start();
						}
					}
				}
			}
		});
		// The fetch starts at once; until its message 9 arrives, havePasswd is false and the
		// checkbox is unset.
		GetConfigThread thread = new GetConfigThread();
		thread.start();
	}

	private String getStringFromID(int id) {
		return mContext.getResources().getString(id);
	}

	/**
	 * 密码检验，
	 * 
	 * @param Passwd
	 *            待检验的密码
	 * @param passwd
	 *            true新密码，false旧密码
	 * @return 0 OK，1 密码为空 ，2密码不是六位数字，3密码的六位数全部相同
	 */
	private int checkPassword(String Passwd, boolean passwd) {
		// Starts at 1, so only null counts as empty; an empty string fails isNumeric and gives 2.
		int ret = 1;
		if (Passwd != null) {
			if (!isNumeric(Passwd)) {
				ret = 2;
			} else if (passwd) {
				// isNumeric has already required six digit characters, so indexes 0 to 5 exist; if
				// all six are equal the result is 3.
				byte[] mByte = Passwd.getBytes();
				if (mByte[0] == mByte[1] && mByte[1] == mByte[2]
						&& mByte[2] == mByte[3] && mByte[3] == mByte[4]
						&& mByte[4] == mByte[5]) {
					ret = 3;
				} else {
					ret = 0;
				}

			} else {
				ret = 0;
			}
		}

		return ret;

	}

	/**
	 * True only for exactly six characters that are all digits: "123456" passes, while "12345" and
	 * "12a456" fail; the scan runs from the last character and returns at the first non-digit.
	 */
	private boolean isNumeric(String str) {
		boolean ret = false;
		if (str.length() == 6) {
			int i = str.length();
			while (--i >= 0) {
				if (Character.isDigit(str.charAt(i))) {
					ret = true;
				} else
					return false;
			}
		}
		return ret;
	}

	/**
	 * Returning false skips Activity's default touch handling, which can finish a dialog-styled
	 * activity on a touch outside its window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records this screen's sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Writes the new password by rebuilding the config, then maps the SDK result to a handler
	 * message.
	 */
	class SetPasswdThread extends Thread {
		String NewPasswd = "";
		String OldPasswd = "";

		public SetPasswdThread(String mNewPasswd, String mOldPasswd) {
			NewPasswd = mNewPasswd;
			OldPasswd = mOldPasswd;
		}

		@Override
		public void run() {
			if (!isRuning) {
				isRuning = true;
				// The device session gets the current password first: the typed old one, or
				// "000000" when the gateway has none.
				if(havePasswd){
					ViwaHandle.setPasswordIntoDevice(mGateWayID,
							Long.parseLong(OldPasswd), 0);
				}else{
					ViwaHandle.setPasswordIntoDevice(mGateWayID,
							Long.parseLong("000000"), 0);					
				}
				// The default of 2 shows viwa_error when the config is missing or not exactly 62
				// characters long.
				int result = 2;
				if (getConfig != null && getConfig.length() == 62) {
					// The new config is the password twice (6 + 6 characters), the mode flag (1),
					// then characters 13 to 61 of the old config (49), giving 62, the same length
					// as the config read.
					result = ViwaHandle.SetLampConfig(mGateWayID, "0",
							NewPasswd
									+ NewPasswd
									+ (netModeCheck.isChecked() ? "1" : "0")
									+ getConfig.substring(13, 62));
				}
				if (result != 0) {
					// A refused set leaves the typed key in the SDK: the saved one goes back.
					SysTool.setKeyForGateway(OpitionPasswdDialog.this, "", "");
				}
				// Codes 1 to 4 reuse the same message numbers; any other result becomes 6.
				switch (result) {
				case 0:
					// Success shows the restart dialog now, then message 0 after the reboot delay
					// stores the key and finishes.
					handler.sendEmptyMessage(7);
					handler.sendEmptyMessageDelayed(0, Parameter.REBOOT_DELAY_TIME);
					break;
				case 1:
					handler.sendEmptyMessage(1);
					break;
				case 2:
					handler.sendEmptyMessage(2);
					break;
				case 3:
					handler.sendEmptyMessage(3);
					break;
				case 4:
					handler.sendEmptyMessage(4);
					break;
				default:
					handler.sendEmptyMessage(6);
					break;
				}
				isRuning = false;
			}
		}
	}

	/**
	 * Fetches the config, retrying once after key recovery, and ends with message 9 unless an
	 * error message ends it first.
	 */
	class GetConfigThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Message 8 shows the loading dialog, which the handler then dismisses on every later
			// code except 5.
			handler.sendEmptyMessage(8);
			getConfig = ViwaHandle.GetLampConfig(mGateWayID);
			if (getConfig != null) {
				// Only the exact KEY_ERROR reply goes to recovery; any other string, of any
				// length, is kept as it is.
				if (getConfig.length() < 62 && getConfig.equals(KEY_ERROR)) {

					Log.d("qjp", "-------------unknow:" + getConfig);
					// A recovery result of 3 gives up with the undefined-error toast.
					if (SysTool.setKeyForGetConfigError(
							OpitionPasswdDialog.this, mGateWayID) == 3) {
						handler.sendEmptyMessage(6);
						isRuning = false;
						return;
					}
					getConfig = ViwaHandle.GetLampConfig(mGateWayID);
					if (getConfig == null) {
						// A null reply after recovery falls back to the same fixed config as a
						// null first read.
						getConfig = "00000000000001000000000000000000000000000000000000000000000000";
					} else if (getConfig.equals(KEY_ERROR)) {
						handler.sendEmptyMessage(6);
						isRuning = false;
						return;
					}
				}
			} else {
				getConfig = "00000000000001000000000000000000000000000000000000000000000000";
			}
			handler.sendEmptyMessage(9);

		}
	}

	/**
	 * Runs on the UI thread and dismisses any showing progress dialog before handling every code
	 * except 5.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()
					&& msg.what != 5) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getBaseContext(),
						getStringFromID(R.string.passwd_success),
						Toast.LENGTH_SHORT).show();
				// The new key is read back from the input field, saved for the gateway, and loaded
				// into the device session.
				SysTool.setKeyFromDefaultGateway(OpitionPasswdDialog.this, mGateWayID, mNewPasswd.getText().toString());
				ViwaHandle.setPasswordIntoDevice(mGateWayID,Long.parseLong(mNewPasswd.getText().toString()), 0);
				finish();
				break;
			case 1:
				Toast.makeText(getBaseContext(),
						getStringFromID(R.string.viwa_busy), Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(getBaseContext(),
						getStringFromID(R.string.viwa_error), Toast.LENGTH_SHORT)
						.show();

				break;
			case 3:
				Toast.makeText(getBaseContext(),
						getStringFromID(R.string.viwa_check_error),
						Toast.LENGTH_SHORT).show();

				break;
			case 4:
				Toast.makeText(getBaseContext(),
						getStringFromID(R.string.viwa_network_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				mProgressDialog = LampProgressDialog.create(
						OpitionPasswdDialog.this, getResources().getString(
								R.string.setting_password));
				mProgressDialog.show();
				break;
			case 6:
				Toast.makeText(getBaseContext(),
						getStringFromID(R.string.viwa_undefine_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				mProgressDialog = LampProgressDialog.create(
						OpitionPasswdDialog.this, getResources().getString(
								R.string.restart_gateway_now));
				mProgressDialog.show();
				break;
			case 8:
				mProgressDialog = LampProgressDialog.create(
						OpitionPasswdDialog.this, getResources().getString(
								R.string.get_setting_config));
				mProgressDialog.show();
				break;
			case 9:
				// A result of 0 from setting the key "000000" is taken to mean there is no
				// password, which hides the old-password field; any other result shows it.
				int result = SysTool.setKeyForGateway(OpitionPasswdDialog.this,
						"", "000000");
				if (result == 0) {
					havePasswd = false;
					oldPasswdText.setVisibility(View.GONE);
					mOldPasswd.setVisibility(View.GONE);
				} else {
					havePasswd = true;
					oldPasswdText.setVisibility(View.VISIBLE);
					mOldPasswd.setVisibility(View.VISIBLE);
				}
				// Clears the probe key again, as SetPasswdThread does after a refused set.
				SysTool.setKeyForGateway(OpitionPasswdDialog.this,
						"", "");
				// Character 12 of the config drives the checkbox; it is the same position
				// SetPasswdThread fills with the checkbox state.
				if (getConfig.substring(12, 13).equals("1")) {
					netModeCheck.setChecked(true);
				} else {
					netModeCheck.setChecked(false);
				}
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			default:
				break;
			}

		}
	};

}
