/*
 * Test helpers that drive screens under Robolectric as a user would. start builds an activity
 * through its full setup and keeps its controller in a map, so resume and close can later act on
 * that same instance. next turns the next queued started intent into a running screen. Every
 * action ends with settle, which alternates main-looper idling with short real sleeps so worker
 * threads can post their results before a test asserts.
 */
package com.pelletia.ledo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.ViwaLib;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * Drives the app under Robolectric as a user would: starts screens, follows the screens they
 * start, lets worker threads and the main looper settle, and reads what a screen shows.
 */
public class AppDriver {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A fresh run of the app: the phone on the gateway's Wi-Fi, the stand-in gateways fresh from
	 * their settings, and SysTool's shared state as a new process has it.
	 */
	public static void freshRun() {
		// Registers a connected Wi-Fi network both as the Wi-Fi entry and as the active network,
		// so connectivity checks in the app see the phone on Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		StandInGateway.load();
		ViwaLib.ViwaStartServer(app());
		// Being static, these would otherwise carry over whatever an earlier test in the same run
		// left in them, so each is set to its starting value here.
		SysTool.fillingWanGatewayPassword = SysTool.fillPasswordBefore;
		SysTool.showPwdDialog = false;
		SysTool.setPasswdLock = false;
		SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
	}

	/**
	 * Keyed by the activity instance. close removes the entry, so calling resume or close on an
	 * activity not started here, or already closed, fails with a NullPointerException.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and becoming visible, and
		// settle then lets its start-up work finish.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	/** Hands the result the screen set back to the screen that started it. */
	public static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		settle();
	}

	/** Comes back to the screen after another one. */
	public static void resume(Activity activity) {
		controllers.get(activity).pause().resume();
		settle();
	}

	/** Leaves the screen: paused, stopped and destroyed. */
	public static void close(Activity activity) {
		controllers.remove(activity).pause().stop().destroy();
		settle();
	}

	/** Lets worker threads finish what they post to the main looper. */
	public static void settle() {
		// Eight rounds of idling plus a 60 ms sleep give other threads roughly half a second to
		// post. The last idle runs whatever arrived during the final sleep.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles until the condition holds, for up to the seconds given. */
	public static void settleUntil(int seconds, java.util.function.BooleanSupplier condition) {
		// Each settle lasts about half a second, so seconds * 2 rounds cover the time given: 5
		// seconds allows at most 10 rounds. It returns quietly when time runs out, so callers
		// assert the condition afterwards.
		for (int i = 0; i < seconds * 2 && !condition.getAsBoolean(); i++) {
			settle();
		}
	}

	/** The intent of the next screen the app started, or null. */
	public static Intent nextIntent() {
		// Robolectric takes the intent off its queue, so each call yields the next one and a
		// second call never sees the same intent.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the next screen the app started; null when it started none. */
	public static Activity next() {
		Intent intent = nextIntent();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Another phone shares its setup: one datagram to the sync port of this machine. */
	public static void share(String json) throws IOException {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			// The datagram goes to the loopback address and no reply is awaited, so the app's
			// listener must already be waiting or the data is lost.
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), Parameter.LAN_TCPSYNC_REC_PORT));
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Taps row position of the list, laid out first. */
	public static void clickRow(ListView list, int position) {
		layout(list);
		// A ListView holds children only for its visible rows, so the child index is the position
		// minus the first visible position: position 3 with row 0 on top is child 3.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		settle();
	}

	public static void layout(View view) {
		// An exact 1080×1920 size forces the view and its rows to be measured and laid out, so
		// child views exist before getChildAt or isShown is used.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}

	public static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when no dialog has been shown or when the latest one is not an AlertDialog.
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}

	/** Types text into the dialog's field and presses its button. */
	public static void answer(AlertDialog dialog, String text, int button) {
		// Null text skips typing and only presses the button. Otherwise the first EditText found
		// in the dialog's view tree gets the text.
		if (text != null) {
			((EditText) findAll(dialog.getWindow().getDecorView(), EditText.class).get(0)).setText(text);
		}
		dialog.getButton(button).performClick();
		settle();
	}

	public static <T extends View> List<View> findAll(View root, Class<T> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts a view shows, in order. */
	public static List<String> texts(View root) {
		layout(root);
		List<String> texts = new ArrayList<String>();
		for (View view : findAll(root, TextView.class)) {
			CharSequence text = ((TextView) view).getText();
			// Hidden views and empty texts are left out, so only what a user could read is listed.
			if (view.isShown() && text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		return texts;
	}

	public static String screen(Activity activity) {
		return activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView());
	}
}
