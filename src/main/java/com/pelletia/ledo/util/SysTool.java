/*
 * Static helpers shared by the app's screens, each working on a gateway identified by a
 * decimal-string ID. The key flows share one pattern: checkKey asks on a worker thread whether the
 * gateway refuses the key and posts the answer to a step class on the UI thread. A SetPasswdThread
 * then sends a key and calls back on its own thread, and the callback classes hop back to the UI
 * thread. Static state (setPasswdLock, fillingWanGatewayPassword, runCode and the open dialogs)
 * ties these steps to the screens that wait on them, while keys, the default gateway and set-up
 * flags live in SharedPreferences.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.TableMainView;
import com.pelletia.ledo.lead.AddDeviceActivity;
import com.pelletia.ledo.lead.FreshDeviceActivity;
import com.pelletia.ledo.lead.GuidMainActivity;
import com.pelletia.ledo.lead.RenameDeviceActivity;
import com.pelletia.ledo.lead.SyncConfigActivity;
import com.pelletia.ledo.mservice.mLightReciver;
import com.pelletia.ledo.scene.SceneMainView;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.GateWayInfo;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.LightReciver;
import com.pelletia.viwa.MqttInfo;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.WLanControl;
import com.pelletia.viwa.provider.GateWayManager;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroup;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.fb.model.Reply;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shared helpers: the gateway key dialogs and flows, navigation between the main screens and the
 * guide, gateway and device lists, scenes and pictures. The key dialogs' buttons and the key steps
 * are handled by the classes beside it (SetKeyConfirm, GatewayKeyStep and the like).
 */
public class SysTool {
	/** The built-in picture a colour picker starts with. */
	public static final String FIRST_IMAGE = "default_color";
	/** Where pictures from the gallery and the camera are kept. */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/ledo/";
	public static final String TEMP_FILE = "temp.jpg";
	/** The picture in use: a built-in picture's name or a file name under IMAGE_PATH. */
	public static String currentImagePathNameString = FIRST_IMAGE;
	/**
	 * Built on first use by getDefaultNativePic; initDefaultNativePic replaces it with a fresh
	 * list on each call.
	 */
	public static ArrayList<String> defaultImage;

	/**
	 * Holds the sync key dialog that StartGatewayKeyResult reopens after a refused key.
	 */
	public static AlertDialog dialog;
	/** The sync dialog that is showing. */
	public static AlertDialog alertDailag;
	/**
	 * True while a SetKeyConfirm key dialog is up; its Cancel button and a successful SetKeyResult
	 * clear it.
	 */
	public static boolean showPwdDialog = false;
	/** Set while a SetPasswdThread is at work, so a second press starts none. */
	public static volatile boolean setPasswdLock = false;
	/** Set once a key has been taken by the gateway. */
	public static boolean runCode = false;

	/**
	 * The three states of fillingWanGatewayPassword. lanFillGatewayPassword and
	 * wanFillGatewayPassword set fillingPassword, the key results set fillingPasswordFinish, and
	 * Cancel in showSetKeyDialog returns to fillPasswordBefore.
	 */
	public static final int fillPasswordBefore = 0;
	public static final int fillingPassword = 1;
	public static final int fillingPasswordFinish = 2;
	/** Where a key check that a screen waits for stands. */
	public static volatile int fillingWanGatewayPassword = fillPasswordBefore;

	public static LightReciver scanListener;
	public static mLightReciver onReceiveGatewayChange;
	public static mLightReciver onSceneGatewayChange;

	/**
	 * Preference file mapping each gateway ID to whether its guide setup was done.
	 */
	private static final String GUID_CONFIG = "guid_config";
	/**
	 * Bound to the main looper, so work posted from worker threads runs on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sends a key to the gateway and calls back with the result code in result[0]: 0 taken, -1
	 * refused, 4 no answer.
	 */
	public static class SetPasswdThread extends Thread {
		private final String gatewayID;
		private final long key;
		private final CustomInterface.ICallBack callBack;

		public SetPasswdThread(String gatewayID, long key, CustomInterface.ICallBack callBack) {
			this.gatewayID = gatewayID;
			this.key = key;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			// The lock is up only around the blocking call and is dropped before the callback. A
			// callback that starts another SetPasswdThread is therefore not turned away by this
			// thread's lock.
			setPasswdLock = true;
			int result = ViwaHandle.setPassword(gatewayID, key);
			setPasswdLock = false;
			// The int is boxed into result[0]. The callback runs on this worker thread, which is
			// why the result handlers are posted with runOnUiThread.
			callBack.CallBack(result);
		}
	}

	/**
	 * Saves each device of the gateway that the app has not saved yet, with its name and state.
	 */
	public static class saveGwScanLamp extends Thread {
		private final Context context;
		private final String gatewayID;

		public saveGwScanLamp(Context context, String gatewayID) {
			this.context = context;
			this.gatewayID = gatewayID;
		}

		@Override
		public void run() {
			// The device list is fetched and written on this thread, so the work does not block
			// the UI.
			for (ViwaInfo info : ViwaHandle.getViwaListDirect(gatewayID)) {
				// A device already stored under this id and type is left as it is, so running the
				// save again never overwrites its record.
				if (ViwaManager.getViwaDataWithID(context, info.getViwaID(), info.getViwaType()) != null) {
					continue;
				}
				ViwaDataInfo data;
				if (info instanceof LampInfo) {
					LampDataInfo lamp = new LampDataInfo();
					lamp.setLampBright(((LampInfo) info).getLampBright());
					lamp.setLampColor(((LampInfo) info).getLampColor());
					data = lamp;
				} else {
					PlugDataInfo plug = new PlugDataInfo();
					if (info instanceof PlugInfo) {
						plug.setPstate(((PlugInfo) info).getPlugState());
					}
					data = plug;
				}
				data.setViwaid(info.getViwaID());
				data.setViwatype(info.getViwaType());
				data.setViwaGateway(gatewayID);
				// The name passed is whatever getViwaNameWithID returns for the id.
				ViwaManager.updateViwaNameOrAdd(context, gatewayID, info.getViwaID(),
						ViwaManager.getViwaNameWithID(context, info.getViwaID()), data, info.getViwaType());
			}
		}
	}

	// ---- gateways and keys ----

	private static SharedPreferences prefs(Context context) {
		// The default gateway, the guide-seen flag and the feedback count share this private file.
		return context.getSharedPreferences(Parameter.SHARE_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getCurrentGatewayID(Context context) {
		// Empty when no gateway has been saved as the default.
		return prefs(context).getString(Parameter.DEFAUT_GATEWAY, "");
	}

	public static void saveDefaultGateway(Context context, String gatewayID) {
		// commit writes synchronously, so the value is stored before this method returns.
		prefs(context).edit().putString(Parameter.DEFAUT_GATEWAY, gatewayID).commit();
	}

	/** The key saved for the gateway, 0 when none is. */
	public static long getKeyFromDefaultGateway(Context context, String gatewayID) {
		// Keys are kept as text in their own file, one entry per gateway ID; a stored value that
		// is not a number makes parseLong throw.
		return Long.parseLong(context.getSharedPreferences(Parameter.SHARE_GATEWAY_KEY, Context.MODE_PRIVATE).getString(gatewayID, "0"));
	}

	public static void setKeyFromDefaultGateway(Context context, String gatewayID, String key) {
		// The key text is stored as given, so "0123" stays "0123" while getKeyFromDefaultGateway
		// returns 123.
		context.getSharedPreferences(Parameter.SHARE_GATEWAY_KEY, Context.MODE_PRIVATE).edit().putString(gatewayID, key).commit();
	}

	/** Keeps the gateway among the ones this phone has used, with its key. */
	public static void saveGatewayDb(Context context, String gatewayID, String key) {
		// Stays empty when the gateway is not in ViwaHandle's current list; with repeated IDs the
		// last match wins.
		String mac = "";
		for (GateWayInfo info : ViwaHandle.getGateWayList()) {
			if (info.getGateWayID().equals(gatewayID)) {
				mac = info.getMacAddress();
			}
		}
		GateWayManager.addGateWay(context, gatewayID, mac);
		// The gateway record is written first, then its key.
		setKeyFromDefaultGateway(context, gatewayID, key);
	}

	/**
	 * Gives the gateway a key and returns its answer (0 taken). An empty gateway id means the
	 * current gateway, an empty key the one saved for it.
	 */
	public static int setKeyForGateway(Context context, String gatewayID, String key) {
		// Example: ("", "") on a phone whose default gateway has the saved key "4321" sends 4321
		// to that gateway.
		if (gatewayID.length() == 0) {
			gatewayID = getCurrentGatewayID(context);
		}
		if (key.length() == 0) {
			key = String.valueOf(getKeyFromDefaultGateway(context, gatewayID));
		}
		// Blocks until the gateway answers; the key must be digits only or parseLong throws.
		return ViwaHandle.setPassword(gatewayID, Long.parseLong(key));
	}

	/** After a read was refused for its key: 0 when the saved key is taken, else 3. */
	public static int setKeyForGetConfigError(Context context, String gatewayID) {
		// Example: an answer of -1 or 4 becomes 3, and only 0 passes through.
		return setKeyForGateway(context, gatewayID, "") == 0 ? 0 : 3;
	}

	/** Whether the saved key opens the gateway; called off the UI thread. */
	public static boolean fillBridgePassword(Context context, String gatewayID) {
		return setKeyForGateway(context, gatewayID, "") == 0;
	}

	private static boolean needPassword(String gatewayID) {
		// Asks the gateway for its device list and reads a KEY_ERROR answer as the key being
		// refused. gatewayID must be a decimal number string for parseLong.
		return Parameter.KEY_ERROR.equals(ViwaLib.ViwaGetViwaListWithVgID(Long.parseLong(gatewayID)));
	}

	/** The scanned gateways (on line), then the saved ones the scan did not find (off line). */
	public static ArrayList<GateWayInfo> getAllGwList(ArrayList<GateWayInfo> scanList, ArrayList<GateWayInfo> dbList) {
		// The scan list is copied, so neither input list is reordered; the saved entries appended
		// are dbList's own objects, changed in place.
		ArrayList<GateWayInfo> all = new ArrayList<GateWayInfo>(scanList);
		for (GateWayInfo saved : dbList) {
			boolean found = false;
			for (GateWayInfo info : scanList) {
				found |= info.getGateWayID().equals(saved.getGateWayID());
			}
			// Example: scanned [A, B] and saved [B, C] give [A, B, C], with C's state set to 0.
			if (!found) {
				saved.setState(0);
				all.add(saved);
			}
		}
		return all;
	}

	public static boolean GatewayIsConfig(Context context, String gatewayID) {
		// false for a gateway never passed to addGuidConfig.
		return context.getSharedPreferences(GUID_CONFIG, Context.MODE_PRIVATE).getBoolean(gatewayID, false);
	}

	public static void addGuidConfig(Context context, String gatewayID) {
		context.getSharedPreferences(GUID_CONFIG, Context.MODE_PRIVATE).edit().putBoolean(gatewayID, true).commit();
	}

	public static boolean isOpenWLanMode(String gatewayID) {
		MqttInfo info = WLanControl.RequestMqttInfo(gatewayID);
		// No answer, or any status other than 0, counts as not open.
		return info != null && info.getStatus() == 0;
	}

	public static boolean isWifiConnected(Context context) {
		// Looks only at the Wi-Fi interface, whichever network is active.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnecting(Context context) {
		// Any active connected network counts, Wi-Fi or mobile.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A static address a gateway can take: a unicast host address, not a network or broadcast one. */
	public static boolean networkAvailable(String ip) {
		String[] parts = ip.split("\\.");
		// Anything but four parts is refused, so "10.0.1" fails here.
		if (parts.length != 4) {
			return false;
		}
		int[] n = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				// Each part must be a decimal from 0 to 255; "a" or an empty part throws and is
				// caught below as a refusal.
				n[i] = Integer.parseInt(parts[i]);
				if (n[i] < 0 || n[i] > 255) {
					return false;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return n[0] >= 1 && n[0] <= 223 && n[0] != 127 && n[3] != 0 && n[3] != 255;
	}

	// ---- key dialogs ----

	/** Keeps a dialog open after its button (false), or lets it close again (true). */
	public static void dismissDialogOrNot(DialogInterface dialog, boolean dismiss) {
		try {
			// mShowing is a private field of the framework Dialog, so it is reached through
			// reflection.
			Field showing = android.app.Dialog.class.getDeclaredField("mShowing");
			showing.setAccessible(true);
			showing.set(dialog, dismiss);
		} catch (ReflectiveOperationException e) {
			// A failed lookup or write is only printed, and the dialog's flag is left as it was.
			e.printStackTrace();
		}
	}

	private static EditText keyInput(Context context) {
		EditText editText = new EditText(context);
		// A numeric keypad with masked digits; with the six-character filter, every key typed here
		// has at most six digits, which keeps parseLong in range.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		return editText;
	}

	/**
	 * Asks for the gateway's key. justSetPasswd only gives the key (JustSetKeyConfirm); otherwise
	 * SetKeyConfirm also finishes the screen when closeParentActivity is set and stayCurrentActivity
	 * is not.
	 * showPwdDialog is set only for SetKeyConfirm's dialog, whose handler clears it.
	 */
	public static AlertDialog showSetKeyDialog(Context context, String gatewayID, boolean closeParentActivity, boolean justSetPasswd,
			boolean stayCurrentActivity, boolean isSetNetwork) {
		EditText editText = keyInput(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.input_passwd).setView(editText);
		if (justSetPasswd) {
			builder.setPositiveButton(R.string.ok, new JustSetKeyConfirm(editText, context, gatewayID));
		} else {
			// The two screen flags fold into one here, and justSetPasswd does not reach
			// SetKeyConfirm at all.
			builder.setPositiveButton(R.string.ok, new SetKeyConfirm(editText, context, isSetNetwork, gatewayID, closeParentActivity && !stayCurrentActivity));
		}
		builder.setNegativeButton(R.string.cancel, (DialogInterface d, int which) -> {
			showPwdDialog = false;
			// Only a running check is reset, so a check already finished keeps
			// fillingPasswordFinish.
			if (fillingWanGatewayPassword == fillingPassword) {
				fillingWanGatewayPassword = fillPasswordBefore;
			}
			// A confirm click may have left the showing flag false; restoring it first lets
			// d.dismiss() close the dialog.
			dismissDialogOrNot(d, true);
			d.dismiss();
		});
		AlertDialog keyDialog = builder.create();
		// Not cancelable, so only the two buttons close it.
		keyDialog.setCancelable(false);
		keyDialog.show();
		if (!justSetPasswd) {
			// Set after show, and only for SetKeyConfirm's dialog.
			showPwdDialog = true;
		}
		return keyDialog;
	}

	/**
	 * Asks for the key of the gateway being chosen; SetKeySyncConfirm gives it and goes on: to the
	 * guide for a gateway not yet set up, else to the main tabs (gotoTabView) or back.
	 */
	public static AlertDialog showSetKeySyncDialog(Context context, String gatewayID, CustomInterface.ICallBack interBack,
			boolean closeParentActivity, boolean justSetPasswd, boolean stayCurrentActivity, boolean cancelable, boolean gotoTabView) {
		EditText editText = keyInput(context);
		AlertDialog keyDialog = new AlertDialog.Builder(context).setTitle(R.string.input_passwd).setView(editText)
				.setPositiveButton(R.string.ok, new SetKeySyncConfirm(editText, context, gatewayID, justSetPasswd, interBack,
						closeParentActivity, stayCurrentActivity, gotoTabView))
				.create();
		// There is no cancel button, so whether the back key can close this dialog depends only on
		// cancelable.
		keyDialog.setCancelable(cancelable);
		keyDialog.show();
		return keyDialog;
	}

	/** Asks for the key before WAN mode is used; calls back true once it is taken, false on cancel. */
	public static void SwitchWlanNeedPasswdDialog(Context context, String gatewayID, CustomInterface.ICallBack callback) {
		EditText editText = keyInput(context);
		AlertDialog keyDialog = new AlertDialog.Builder(context).setTitle(R.string.input_passwd).setView(editText)
				.setPositiveButton(R.string.ok, new WlanKeyConfirm(editText, context, gatewayID, callback))
				.setNegativeButton(R.string.cancel, (DialogInterface d, int which) -> {
					dismissDialogOrNot(d, true);
					d.dismiss();
					// The callback gets a Boolean false on cancel, after the dialog has closed.
					callback.CallBack(false);
				}).create();
		// Not cancelable, so the callback always hears from one of the two buttons.
		keyDialog.setCancelable(false);
		keyDialog.show();
	}

	/** A waiting dialog with a spinner and the message. */
	public static AlertDialog CreateDialog(Context context, String msg) {
		// Inflated without a parent, so the layout root's own layout parameters are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.dark_dialog_layout, null);
		((TextView) view.findViewById(R.id.wait_text)).setText(msg);
		AlertDialog waitDialog = new AlertDialog.Builder(context).setView(view).create();
		// Not cancelable: the caller must dismiss it, as SetKeySyncResult does.
		waitDialog.setCancelable(false);
		return waitDialog;
	}

	/**
	 * Before a screen writes to the gateway: checks whether the gateway takes the app's key, and
	 * hands the answer to LanFillKeyStep, which gives the saved key or asks for one.
	 * fillingWanGatewayPassword tells the screen when it is done. The tip and message code the
	 * callers pass are not needed for that.
	 */
	public static void lanFillGatewayPassword(Context context, String gatewayID, boolean havePasswd, boolean showTip,
			boolean setNetMode, String tip, int what) {
		// Set before the worker starts, so a screen reading it right after this call already sees
		// the check running.
		fillingWanGatewayPassword = fillingPassword;
		checkKey(new LanFillKeyStep(havePasswd, context, gatewayID, setNetMode), gatewayID);
	}

	/**
	 * Before the device list is fetched through the cloud: when the gateway refuses the app's key
	 * and the saved one, asks for the key (JustSetKeyConfirm).
	 */
	public static void wanFillGatewayPassword(final Context context, final String gatewayID) {
		fillingWanGatewayPassword = fillingPassword;
		// needPassword and fillBridgePassword both block on the gateway, so they run on this
		// thread.
		new Thread(() -> {
			if (needPassword(gatewayID) && !fillBridgePassword(context, gatewayID)) {
				// The dialog is built on the UI thread through the post. The state stays
				// fillingPassword until the dialog's handling or its Cancel changes it.
				mainHandler.post(() -> showSetKeyDialog(context, gatewayID, false, true, false, false));
			} else {
				// Reached when the gateway does not refuse the key, or when the saved key is
				// taken.
				fillingWanGatewayPassword = fillingPasswordFinish;
			}
		}).start();
	}

	/**
	 * The switch to internet mode that choosing a gateway makes: the WLan service for the gateway,
	 * net mode ExtraNetModel, and the saved key where the gateway asks for one. Answers with the
	 * choose-gateway screen's codes: 4 switched, 5 the key must be asked for, 3 the cloud does not
	 * reach the gateway.
	 */
	public static int switchToWlan(Context context, String gatewayID) {
		MqttInfo mqttInfo = WLanControl.RequestMqttInfo(gatewayID);
		// No MQTT info or a non-zero status answers 3 without touching the running service or the
		// net mode.
		if (mqttInfo == null || mqttInfo.getStatus() != 0) {
			return 3;
		}
		// The running service is stopped before one is started with the new info.
		WLanControl.StopWLanService(context);
		WLanControl.StartWLanService(context, mqttInfo);
		try {
			// Blocks the calling thread for 3000 ms before the net mode changes; an interrupt only
			// cuts the wait short.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ViwaLib.ViwaChangeNetMode(Parameter.ExtraNetModel);
		// Example: a refused key whose saved key is also refused gives 5, and a key that is not
		// refused gives 4 without sending anything.
		return needPassword(gatewayID) && !fillBridgePassword(context, gatewayID) ? 5 : 4;
	}

	/**
	 * Makes the gateway the current one on the LAN. One not yet set up may first take the setup
	 * another phone shares (interBack hears the sync dialogs and then takes this key step too);
	 * then its key is checked and the guide follows.
	 */
	public static void switchGatewaySync(final Context context, final String gatewayID, final CustomInterface.ICallBack interBack) {
		// The default gateway and IntraNetModel are set first, so both hold whatever the user
		// picks in the dialog below.
		saveDefaultGateway(context, gatewayID);
		ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
		if (GatewayIsConfig(context, gatewayID)) {
			checkGatewayKey(context, gatewayID, interBack);
		} else {
			// This dialog keeps the builder's default cancelability, so closing it without a
			// button starts neither the sync nor the key check.
			new AlertDialog.Builder(context).setTitle(R.string.tips).setMessage(R.string.want_to_sync)
					.setPositiveButton(R.string.yes, (DialogInterface d, int which) -> CreateSyncDialog(context, interBack, 5))
					.setNegativeButton(R.string.no, (DialogInterface d, int which) -> checkGatewayKey(context, gatewayID, interBack))
					.show();
		}
	}

	/**
	 * The key step of choosing a gateway on the LAN (GatewayKeyStep): the saved key, else the one
	 * the user gives; the gateway is then kept with its key and the screen left (or the guide opened).
	 */
	public static void checkGatewayKey(Context context, String gatewayID, CustomInterface.ICallBack interBack) {
		checkKey(new GatewayKeyStep(context, gatewayID, interBack), gatewayID);
	}

	/**
	 * The start's way into a gateway: its key is checked (StartGatewayKeyStep), then the guide opens
	 * for a gateway not yet set up, else the main tabs. interBack is called when the guide is left.
	 */
	public static void startGateway(Context context, String gatewayID, CustomInterface.ICallBack interBack) {
		checkKey(new StartGatewayKeyStep(context, gatewayID, interBack), gatewayID);
	}

	/** Tells the next step, on the UI thread, whether the gateway asks for a key. */
	private static void checkKey(final CustomInterface.ICallBack next, final String gatewayID) {
		new Thread(() -> {
			// Computed here because it waits for the gateway, then delivered as the Boolean in
			// result[0] of a one-element array.
			final boolean need = needPassword(gatewayID);
			// Posting through mainHandler runs the step on the UI thread, so steps can show
			// dialogs and start activities directly.
			mainHandler.post(() -> next.CallBack(need));
		}).start();
	}

	/**
	 * The sync dialogs: 5 waits for the setup another phone shares (and starts listening for it),
	 * 6 says none came in time, 7 that it was taken. Each calls back with its type.
	 */
	public static void CreateSyncDialog(Context context, CustomInterface.ICallBack interBack, int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.synchronization).setCancelable(false);
		if (type == 5) {
			builder.setMessage(R.string.syncing_setting_explan).setNegativeButton(R.string.cancel, (DialogInterface d, int which) -> {
				// Cancel stops listening before reporting 6, the same code the timeout dialog
				// reports.
				ViwaHandle.stopSyncUdpServer(context);
				interBack.CallBack(6);
			});
			// Listening starts before the dialog is shown.
			ViwaHandle.startSyncUdpServer(context, Parameter.LAN_TCPSYNC_REC_PORT);
		} else {
			// Any type other than 5 and 7 shows the timeout message.
			builder.setMessage(type == 7 ? R.string.sync_setting_success : R.string.sync_setting_timeout)
					.setPositiveButton(R.string.ok, (DialogInterface d, int which) -> interBack.CallBack(type));
		}
		// Kept so DissmissSyncDialog can close it later; a new sync dialog replaces the reference
		// without closing the old one.
		alertDailag = builder.show();
		if (type == 5) {
			// 5 is reported right after the waiting dialog shows, before any setup arrives.
			interBack.CallBack(5);
		}
	}

	public static void DissmissSyncDialog(Context context) {
		// Does nothing when no dialog is open or it was already closed, and clears the reference
		// either way.
		if (alertDailag != null && alertDailag.isShowing()) {
			alertDailag.dismiss();
		}
		alertDailag = null;
	}

	// ---- navigation ----

	/** Opens the guide that adds devices; interBack is called when the guide is left. */
	public static void startGuidActivity(Context context, String gatewayID, CustomInterface.ICallBack interBack) {
		// The callback is handed over through a static field that is set before startActivity
		// runs.
		GuidMainActivity.inter = interBack;
		Intent intent = new Intent(context, GuidMainActivity.class);
		// The gateway ID travels under the extra key GATEWAYID.
		intent.putExtra("GATEWAYID", gatewayID);
		context.startActivity(intent);
	}

	public static void startTabMainActivity(Context context, String gatewayID) {
		// The gateway becomes the default before the tabs open.
		saveDefaultGateway(context, gatewayID);
		context.startActivity(new Intent(context, TableMainView.class));
	}

	public static void destroAllGuidActivity() {
		// Each guide screen is closed through its own static destroyActivity.
		GuidMainActivity.destroyActivity();
		AddDeviceActivity.destroyActivity();
		FreshDeviceActivity.destroyActivity();
		RenameDeviceActivity.destroyActivity();
		SyncConfigActivity.destroyActivity();
	}

	/** Marks the intro guide as seen. */
	public static void haveGuide(Context context) {
		prefs(context).edit().putBoolean(Parameter.SHARE_PREFERENCES_IS_GUIDE, true).commit();
	}

	/** Asks whether to leave the app, and leaves it. */
	public static void wantToExit(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.quit_title).setMessage(R.string.quit_application)
				.setPositiveButton(R.string.yes, (DialogInterface d, int which) -> {
					// The broadcast receivers are unregistered before anything is finished. A
					// screen hosted inside a parent finishes that parent instead of itself.
					LightListView.unregeditBroadcast();
					SceneMainView.unregeditBroadcast();
					(activity.getParent() != null ? activity.getParent() : activity).finish();
				}).setNegativeButton(R.string.no, null).show();
	}

	// ---- devices ----

	public static int getViwaTypeWithID(String viwaID) {
		// The first two characters are the type, so "21..." gives 21; an id shorter than two
		// characters or with non-digits there throws.
		return Integer.parseInt(viwaID.substring(0, 2));
	}

	/** The icon that stands for a kind of device. */
	public static int getViwaIconWithType(int type) {
		// 21 and 22 are plugs, 25 the white lamp and 27 the warm lamp; every other type, unknown
		// ones included, gets the colour lamp icon.
		return type == 21 || type == 22 ? R.drawable.plug_icon : type == 25 ? R.drawable.light_white : type == 27 ? R.drawable.warm_lamp : R.drawable.light_color;
	}

	private static boolean allOfType(ArrayList<String> viwaList, String type) {
		// An empty list counts as all of any type, since no id can fail the prefix test.
		for (String id : viwaList) {
			if (!id.startsWith(type)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAllPlug(ArrayList<String> viwaList) {
		return allOfType(viwaList, Parameter.PLUG_DEVICE);
	}

	public static boolean isAllWhiteLamp(ArrayList<String> viwaList) {
		return allOfType(viwaList, Parameter.WHITE_LAMP);
	}

	public static boolean isAllColorLamp(ArrayList<String> viwaList) {
		return allOfType(viwaList, Parameter.COLOR_LAMP);
	}

	public static boolean isAllWarmLamp(ArrayList<String> viwaList) {
		return allOfType(viwaList, Parameter.WARM_LAMP);
	}

	/** Sorted by id, so each kind of device stands together. */
	public static ArrayList<ViwaInfo> orderViwaInfoList(ArrayList<ViwaInfo> list) {
		if (list == null) {
			return null;
		}
		ArrayList<ViwaInfo> ordered = new ArrayList<ViwaInfo>(list);
		// Ids compare as strings and the sort is stable. The type is the leading two digits, so
		// each type ends up together, and the caller's list keeps its order.
		Collections.sort(ordered, Comparator.comparing(ViwaInfo::getViwaID));
		return ordered;
	}

	public static ArrayList<ViwaDataInfo> orderViwaDataInfoList(ArrayList<ViwaDataInfo> list) {
		if (list == null) {
			return null;
		}
		ArrayList<ViwaDataInfo> ordered = new ArrayList<ViwaDataInfo>(list);
		Collections.sort(ordered, Comparator.comparing(ViwaDataInfo::getViwaid));
		return ordered;
	}

	/** The master lamps of the current gateway; every caller passes false for the flag. */
	public static ArrayList<String> getMasterLampList(Context context, boolean flag) {
		return ViwaHandle.ViwaGetAffiliate(getCurrentGatewayID(context));
	}

	/** The command for each plug: switch to state, now (delay 0) or after delay minutes. */
	public static ArrayList<ViwaInfo> getPlugArrayList(String gatewayID, ArrayList<String> viwaList, int delay, int state) {
		ArrayList<ViwaInfo> plugs = new ArrayList<ViwaInfo>();
		for (String id : viwaList) {
			PlugInfo info = new PlugInfo();
			info.setViwaID(id);
			// Every entry is typed 21, whatever its id says.
			info.setViwaType(21);
			info.setGateWayID(gatewayID);
			info.setPlugDelay(delay);
			info.setPlugState(state);
			plugs.add(info);
		}
		return plugs;
	}

	/** Renames a device: refuses an empty name and one another device of the gateway has. */
	public static void showRenameDialog(final Context context, final String gatewayID, final String viwaID, final TextView title) {
		final EditText editText = new EditText(context);
		editText.setText(ViwaManager.getViwaNameWithID(context, viwaID));
		// Names are limited to 32 characters, and the checks below use the trimmed text.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		new AlertDialog.Builder(context).setTitle(R.string.rename).setView(editText)
				.setPositiveButton(R.string.ok, (DialogInterface d, int which) -> {
					String name = editText.getText().toString().trim();
					if (name.length() == 0) {
						CustomToast.showToast(context, R.string.name_empty, 3000);
						dismissDialogOrNot(d, false);
						return;
					}
					// Only devices returned by getLampInfoWithGateWayID are compared, and the
					// device being renamed is skipped, so keeping its own name passes.
					for (ViwaInfo info : ViwaHandle.getLampInfoWithGateWayID(gatewayID)) {
						if (!info.getViwaID().equals(viwaID) && ViwaManager.getViwaNameWithID(context, info.getViwaID()).equals(name)) {
							CustomToast.showToast(context, R.string.device_name_have_used, 3000);
							dismissDialogOrNot(d, false);
							return;
						}
					}
					// The type comes from the id's first two digits and is used both to find the
					// stored record and to save it.
					int type = getViwaTypeWithID(viwaID);
					ViwaManager.updateViwaNameOrAdd(context, gatewayID, viwaID, name, ViwaManager.getViwaDataWithID(context, viwaID, type), type);
					title.setText(name);
					// Restores the showing flag cleared by earlier refusals, so the dialog can
					// close once the handler returns.
					dismissDialogOrNot(d, true);
				}).setNegativeButton(R.string.cancel, (DialogInterface d, int which) -> {
					dismissDialogOrNot(d, true);
					d.dismiss();
				}).show();
	}

	/** The toast that refuses a group name (empty, or another group's of the gateway), 0 when groupID may take it. */
	public static int refuseGroupName(Context context, String gatewayID, String name, int groupID) {
		if (name.length() == 0) {
			// Returns string resource ids, which are never 0, so 0 cannot clash with a message.
			return R.string.group_name_empty;
		}
		for (LampGroup group : LampGroupManager.getLampGroupWithVGID(context, gatewayID)) {
			// Example: giving group 3 its own name finds only itself and returns 0, while another
			// group's name returns group_name_have_used.
			if (group.getGroup_name().equals(name) && group.getGroud_id() != groupID) {
				return R.string.group_name_have_used;
			}
		}
		return 0;
	}

	// ---- scenes ----

	/** The default scenes' pictures, in the order of SceneMainView's colour and brightness lists. */
	public static ArrayList<String> defaultSceneImageList() {
		return new ArrayList<String>(Arrays.asList(Parameter.colorfulSceneName, Parameter.filmSceneName, Parameter.partySceneName,
				Parameter.romanticSceneName, Parameter.relaxSceneName, Parameter.sleepSceneName, Parameter.delicacySceneName));
	}

	/** A default scene's name in the phone's language. */
	public static String getRealSceneName(Context context, String sceneName) {
		for (String key : new String[] { "colorful", "film", "party", "romantic", "relax", "sleep", "delicacy", "rainbow", "play", "game" }) {
			// getIdentifier gives 0 for a key with no string resource, and that key is skipped.
			int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
			// Example: "Party" matches the key party case-insensitively and comes back as that
			// string in the phone's language; a name that matches nothing is returned unchanged.
			if (id != 0 && (key.equalsIgnoreCase(sceneName) || context.getString(id).equals(sceneName))) {
				return context.getString(id);
			}
		}
		return sceneName;
	}

	public static boolean isCreateDefaultScene(Context context, String gatewayID) {
		// false until updateHaveCreateScene records true for the gateway.
		return context.getSharedPreferences(Parameter.CREATE_DEFAULT_SCENE, Context.MODE_PRIVATE).getBoolean(gatewayID, false);
	}

	public static void updateHaveCreateScene(Context context, String gatewayID, boolean created) {
		context.getSharedPreferences(Parameter.CREATE_DEFAULT_SCENE, Context.MODE_PRIVATE).edit().putBoolean(gatewayID, created).commit();
	}

	// ---- pictures ----

	/** The built-in pictures, FIRST_IMAGE first. */
	public static ArrayList<String> initDefaultNativePic() {
		// Each call builds a new list and replaces the cached one.
		defaultImage = new ArrayList<String>(Arrays.asList(FIRST_IMAGE, "colorful", "delicacy", "film", "game", "party", "play",
				"rainbow", "relax", "romantic", "sleep"));
		return defaultImage;
	}

	public static ArrayList<String> getDefaultNativePic() {
		return defaultImage != null ? defaultImage : initDefaultNativePic();
	}

	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int size = 1;
		// Doubles the sample size while the halved picture still covers the requested size, so the
		// result is a power of two, at least 1. Example: 2000x2000 for 500x500 becomes 2, then 4
		// because 500 still fits, and stops before 8 because 250 would not.
		while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) {
			size *= 2;
		}
		return size;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds into options without allocating pixels; the second
		// decodes at the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeSampledBitmapFromExternalResource(Resources res, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The same two-pass decode as the resource version, reading from the file path.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A large picture, decoded at the screen's size. */
	public static Drawable compressResIDToDrawable(Context context, int resId) {
		Resources res = context.getResources();
		// The screen's pixel size is the target, so the picture is sampled down only while it
		// still covers the screen.
		return new BitmapDrawable(res, decodeSampledBitmapFromResource(res, resId, res.getDisplayMetrics().widthPixels,
				res.getDisplayMetrics().heightPixels));
	}

	public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
		// Whatever its own size, the drawable is stretched to exactly width by height in a new
		// ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return new BitmapDrawable(null, bitmap);
	}

	/** A built-in picture by name, or a file under IMAGE_PATH; FIRST_IMAGE when neither is there. */
	public static Drawable getCurrentDrawable(Context context, String name) {
		Drawable drawable = null;
		// A built-in name is looked up as a drawable resource, and anything else is taken as a
		// file name under IMAGE_PATH.
		if (getDefaultNativePic().contains(name)) {
			drawable = context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
		} else if (new File(IMAGE_PATH + name).exists()) {
			drawable = Drawable.createFromPath(IMAGE_PATH + name);
		}
		// Covers both a missing file and a file that could not be decoded.
		if (drawable == null) {
			drawable = context.getResources().getDrawable(context.getResources().getIdentifier(FIRST_IMAGE, "drawable", context.getPackageName()));
		}
		return drawable;
	}

	/** Shows the current picture on the view. */
	public static void setWidgeBackground(Context context, View view) {
		// The current picture is drawn at the scene zoom size, converted from dp to pixels.
		view.setBackgroundDrawable(zoomDrawable(getCurrentDrawable(context, currentImagePathNameString),
				dipTopx(context, Parameter.SCENE_ZOOMIMG_WIDTH), dipTopx(context, Parameter.SCENE_ZOOMIMG_HEIGHT)));
	}

	/** A file under IMAGE_PATH; a new photo name when name is null. */
	public static File createFileByName(Context context, String name) {
		File dir = new File(IMAGE_PATH);
		// The result of mkdirs is not checked, and the returned File is not created here.
		dir.mkdirs();
		return new File(dir, name == null ? getTakePhotoName(context) : name);
	}

	public static String getTakePhotoName(Context context) {
		// The name has the form IMG_yyyyMMdd_HHmmss.jpg, so two photos taken in the same second
		// get the same name.
		return "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".jpg";
	}

	/** Crops the picture into a square written to targetFile; the result comes back as request 3. */
	public static void startPhotoZoom(Activity activity, Uri uri, File targetFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 1 to 1 makes the crop square, and the output is SHOW_IMAGE_WIDTH by
		// SHOW_IMAGE_HEIGHT.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", Parameter.SHOW_IMAGE_WIDTH);
		intent.putExtra("outputY", Parameter.SHOW_IMAGE_HEIGHT);
		intent.putExtra("return-data", true);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
		// Request code 3 is the one the calling activity's onActivityResult receives for this
		// crop.
		activity.startActivityForResult(intent, 3);
	}

	// ---- other ----

	public static int dipTopx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// plus 0.5 gives 17.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A task's time as the phone shows times: "07:05", or "7:05 AM" in 12-hour form. */
	public static String getCurrentTime(Context context, int hour, int minute) {
		if (DateFormat.is24HourFormat(context)) {
			// Example in 24-hour form: hour 7, minute 5 gives 07:05.
			return String.format("%02d:%02d", hour, minute);
		}
		String half = context.getString(hour < 12 ? R.string.timer_am : R.string.timer_pm);
		// Hours 0 and 12 both show as 12, so hour 0 minute 30 gives 12:30 with the AM text, and
		// hour 13 gives 1 with the PM text.
		return String.format("%d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, half);
	}

	/** Replies to the user's feedback not seen yet. */
	public static int feedBackNewReplyCount(Context context, List<Reply> replies) {
		// The count of replies already seen comes from the shared preferences, 0 when none was
		// stored.
		int seen = prefs(context).getInt(Parameter.SHARE_PREFERENCES_FEEDBACK_COUNT, 0);
		// The difference is not clamped, so a stored count above replies.size() gives a negative
		// number.
		return replies.size() - seen;
	}
}
