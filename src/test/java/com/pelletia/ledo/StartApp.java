/*
 * Loops on next() until no further screen is started. On each known screen it presses the button
 * that moves a first run forward; on the tabs screen it starts the three tab activities directly
 * to print them.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelletia.ledo.group.GroupMainView;
import com.pelletia.ledo.scene.SceneMainView;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.tikteck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches the launcher activity under Robolectric with the stand-ins
 * from stubs/, takes a first run's way through the intro, the guide pages and the gateway's
 * setup guide to the main tabs, and prints each screen it reaches. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Prints the screen's description from screen() and, when a dialog is showing, all of its
	 * texts.
	 */
	private static void print(Activity activity) {
		System.out.println("SCREEN " + screen(activity));
		AlertDialog dialog = dialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  DIALOG " + texts(dialog.getWindow().getDecorView()));
		}
	}

	@Test
	public void firstRun() {
		freshRun();
		Activity screen = start(SplashActivity.class, null);
		print(screen);
		// The loop ends when next() returns null. Screens are matched by simple class name, so an
		// unmatched screen is only printed.
		while ((screen = next()) != null) {
			print(screen);
			if (screen.getClass().getSimpleName().equals("AnimationActivity")) {
				click(screen, R.id.startMainBtn);
			} else if (screen.getClass().getSimpleName().equals("GuidesActivity")) {
				click(screen, R.id.guide_skip_btn);
			} else if (screen.getClass().getSimpleName().equals("GuidMainActivity")) {
				click(screen, R.id.skip_btn);
				// Printed again after skip to capture the dialog it raised before that dialog is
				// confirmed.
				print(screen);
				answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
			} else if (screen instanceof TableMainView) {
				// Each tab's activity is started with an explicit intent from the tabs screen, so
				// its own content is printed.
				print(start(LightListView.class, new Intent(screen, LightListView.class)));
				print(start(GroupMainView.class, new Intent(screen, GroupMainView.class)));
				print(start(SceneMainView.class, new Intent(screen, SceneMainView.class)));
			}
		}
	}
}
