/*
 * Tests the scene tab: the SceneMainView grid, the SceneModifyView editor, and the lamp screens
 * opened from the editor. The checks cover both the scenes LampScenesManager stores for gateway
 * 1000000001 and the states that gateway's devices reach. setUp starts SceneMainView fresh for
 * every test; this creates seven default scenes. All grid taps go through tap(), which waits for
 * any send dialog to close. Position 0 opens the editor for a new scene, position 1 turns all off,
 * and saved scene i sits at position i + 2. For example, the first user scene is index 7 and grid
 * position 9. In edit mode (scene_edit_btn), a tap opens the editor for that scene instead of
 * playing it.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.view.KeyEvent;

import com.pelletia.ledo.scene.SceneMainView;
import com.pelletia.ledo.scene.SceneModifyView;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.WhiteLampActivity;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampScene;
import com.pelletia.viwa.provider.LampScenesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	/**
	 * Scene tab started in setUp; the grid and later resume() calls use this instance.
	 */
	private SceneMainView scenes;
	private StandInGateway gateway;

	@Before
	public void setUp() {
		freshRun();
		SysTool.saveDefaultGateway(app(), "1000000001");
		gateway = StandInGateway.get("1000000001");
		scenes = start(SceneMainView.class, null);
	}

	private GridView grid() {
		return (GridView) scenes.findViewById(R.id.scene_gridview);
	}

	/**
	 * Reads the store on every call, so it reflects writes made by the screens since the last
	 * call.
	 */
	private ArrayList<LampScene> saved() {
		return LampScenesManager.getLampSceneWithVGID(app(), "1000000001");
	}

	/** Taps the grid and waits for the scene's send (its wait dialog) to end. */
	private void tap(int position) {
		layout(grid());
		grid().performItemClick(grid().getChildAt(position), position, position);
		// The condition also holds when no dialog was shown at all, as for taps that only open the
		// editor.
		settleUntil(3, () -> dialog() == null || !dialog().isShowing());
	}

	/**
	 * Takes the alert's second text, then dismisses the alert with its neutral button so the next
	 * refused save can show a fresh one.
	 */
	private String warning() {
		AlertDialog dialog = dialog();
		String text = texts(dialog.getWindow().getDecorView()).get(1);
		answer(dialog, null, DialogInterface.BUTTON_NEUTRAL);
		return text;
	}

	@Test
	public void defaultScenesAreMadeOnceWithTheirOwnColourAndPoint() {
		// Seven defaults exist after the first start; resuming the tab must not add them again.
		assertEquals(7, saved().size());
		resume(scenes);
		assertEquals(7, saved().size());
		LampScene colourful = saved().get(0);
		assertEquals("colorful", colourful.getSceneImage());
		// Entry 1 of the scene's data is a LampDataInfo whose brightness and colour point equal
		// the Parameter constants.
		LampDataInfo lamp = (LampDataInfo) colourful.getSceneData().get(1);
		assertEquals(Parameter.colorful_bright, lamp.getLampBright());
		assertEquals(Parameter.colorful_color_x, lamp.getLampX());
		assertEquals(Parameter.colorful_color_y, lamp.getLampY());
		LampDataInfo film = (LampDataInfo) saved().get(1).getSceneData().get(1);
		assertEquals(Parameter.film_color, film.getLampColor());
		assertEquals(Parameter.film_color_x, film.getLampX());
	}

	@Test
	public void tappingASceneSetsItsDevicesAndAllOffTurnsEverythingOff() {
		// Position 3 is saved index 1, the film scene. Playing it sets 2600000001's colour and
		// 2500000001's brightness and turns the plug on.
		tap(3);
		assertEquals(Parameter.film_color, gateway.devices.get("2600000001").color);
		assertEquals(Parameter.film_bright, gateway.devices.get("2500000001").bright);
		assertEquals(1L, gateway.devices.get("2100000001").plugState);
		tap(1);
		for (StandInGateway.Device device : gateway.devices.values()) {
			// Devices of type 21 must have plugState 0; every other device must have brightness
			// "00".
			assertTrue(device.id, device.type == 21 ? device.plugState == 0 : device.bright.equals("00"));
		}
	}

	@Test
	public void defaultSceneAfterADeletedOnePlaysItsOwnValues() {
		// Edit mode makes tap(3) open the film scene's editor; its delete is then confirmed.
		click(scenes, R.id.scene_edit_btn);
		tap(3);
		click(next(), R.id.scene_modify_delete_scene);
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		resume(scenes);
		click(scenes, R.id.scene_edit_btn);
		// After the delete, position 3 holds the next default, so playing it must set party_color,
		// not the deleted scene's colour.
		tap(3);
		assertEquals(Parameter.party_color, gateway.devices.get("2600000001").color);
	}

	@Test
	public void sceneOffTheGatewaysWifiIsRefusedWhileItsInternetModeIsClosed() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No wifi network and a connected mobile one. Playing the scene is refused with
		// need_open_wlan_mode, and the lamp keeps colour "ffffff".
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		tap(3);
		assertEquals(scenes.getString(R.string.need_open_wlan_mode), ShadowToast.getTextOfLatestToast());
		assertEquals("ffffff", gateway.devices.get("2600000001").color);
	}

	@Test
	public void sceneIsAddedWithNameDevicesAndPictureThenEditedAndDeleted() {
		tap(0);
		SceneModifyView add = (SceneModifyView) next();
		((EditText) add.findViewById(R.id.scene_modify_scene_name)).setText("Reading");
		ListView devices = (ListView) add.findViewById(R.id.scene_modify_light_list);
		// Rows 1 and 2 are ticked, so the saved scene holds two device entries.
		clickRow(devices, 1);
		clickRow(devices, 2);
		click(add, R.id.select_img_btn);
		// The picker dialog may first offer select_pic_default; when present, it is tapped to
		// reach the picture grid.
		if (ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_default) != null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_default).performClick();
			settle();
		}
		GridView pictures = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
		layout(pictures);
		// Picture 9 of the grid is stored as the scene image "romantic".
		pictures.performItemClick(pictures.getChildAt(9), 9, 9);
		click(add, R.id.scene_modify_ok);
		assertTrue(add.isFinishing());
		resume(scenes);
		LampScene reading = saved().get(7);
		assertEquals("Reading", reading.getSceneName());
		assertEquals("romantic", reading.getSceneImage());
		assertEquals(2, reading.getSceneData().size());
		assertTrue(texts(grid()).contains("Reading"));

		// In edit mode, position 9 opens the new scene's editor with its name filled in.
		click(scenes, R.id.scene_edit_btn);
		tap(9);
		SceneModifyView edit = (SceneModifyView) next();
		assertEquals("Reading", ((EditText) edit.findViewById(R.id.scene_modify_scene_name)).getText().toString());
		((EditText) edit.findViewById(R.id.scene_modify_scene_name)).setText("Study");
		click(edit, R.id.scene_modify_ok);
		assertEquals("Study", saved().get(7).getSceneName());

		// Still in edit mode, the same position opens the renamed scene for deletion, which brings
		// the count back to 7.
		tap(9);
		SceneModifyView delete = (SceneModifyView) next();
		click(delete, R.id.scene_modify_delete_scene);
		answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, saved().size());
	}

	@Test
	public void galleryForASceneOffersThePhonesOwnPictures() {
		// With external storage mounted, the gallery option starts an activity for result whose
		// data is the images content URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(0);
		SceneModifyView add = (SceneModifyView) next();
		click(add, R.id.select_img_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_gallery).performClick();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(add).getNextStartedActivityForResult().intent.getData());
	}

	/**
	 * A new scene "Reading" with the device of the row, whose brightness is set on the screen that
	 * the row's edit button opens; the scene is then saved.
	 */
	private Activity newSceneWithBrightness(int row, int seekBar, int bright) {
		tap(0);
		SceneModifyView add = (SceneModifyView) next();
		((EditText) add.findViewById(R.id.scene_modify_scene_name)).setText("Reading");
		ListView devices = (ListView) add.findViewById(R.id.scene_modify_light_list);
		clickRow(devices, row);
		layout(devices);
		// The edit button of the ticked row opens that device's own lamp screen, which next()
		// returns.
		devices.getChildAt(row).findViewById(R.id.scene_modify_light_edit).performClick();
		settle();
		Activity lamp = next();
		SeekBar bar = (SeekBar) lamp.findViewById(seekBar);
		bar.setProgress(bright);
		((SeekBar.OnSeekBarChangeListener) lamp).onStopTrackingTouch(bar);
		settle();
		lamp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After the back key, the lamp screen's result is handed to the editor before OK saves the
		// scene.
		returnResult(add, lamp);
		click(add, R.id.scene_modify_ok);
		return lamp;
	}

	@Test
	public void lampsStateInANewSceneIsSetOnTheLampsScreen() {
		// Progress 0x30 is stored as the two hex characters "30"; the colour lamp is row 2 and is
		// edited on DragTextActivity.
		assertTrue(newSceneWithBrightness(2, R.id.color_lamp_bright_seekbar, 0x30) instanceof DragTextActivity);
		// Only one device was ticked, so its data is entry 0.
		LampDataInfo saved = (LampDataInfo) saved().get(7).getSceneData().get(0);
		assertEquals("2600000001", saved.getViwaid());
		assertEquals("30", saved.getLampBright());
	}

	@Test
	public void whiteLampSetForASceneIsSetWhenTheScenePlays() {
		assertTrue(newSceneWithBrightness(1, R.id.white_lamp_bright_seekbar, 0x50) instanceof WhiteLampActivity);
		resume(scenes);
		// All off runs first, so brightness "50" on 2500000001 can only come from playing the new
		// scene at position 9.
		tap(1);
		tap(9);
		assertEquals("50", gateway.devices.get("2500000001").bright);
	}

	@Test
	public void firstDeviceTickedInTheEditorBlinks() {
		tap(0);
		SceneModifyView add = (SceneModifyView) next();
		clickRow((ListView) add.findViewById(R.id.scene_modify_light_list), 2);
		// Advances the main looper 1100 ms before waiting for lamp 2600000001 to report brightness
		// "19".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		StandInGateway.Device lamp = gateway.devices.get("2600000001");
		settleUntil(3, () -> lamp.bright.equals("19"));
		assertEquals("19", lamp.bright);
		settleUntil(3, () -> false); // the blink round (2.4 s) ends before the next test's gateway
	}

	@Test
	public void sceneWithoutNameWithUsedNameOrWithoutDevicesIsRefused() {
		tap(0);
		SceneModifyView add = (SceneModifyView) next();
		// Three refusals in a row: empty name, then the name of saved scene 0, then a new name
		// with no device ticked. Nothing is saved, so the count stays 7.
		click(add, R.id.scene_modify_ok);
		assertEquals(add.getString(R.string.scene_name_not_allow_empty), warning());
		((EditText) add.findViewById(R.id.scene_modify_scene_name)).setText(saved().get(0).getSceneName());
		click(add, R.id.scene_modify_ok);
		assertEquals(add.getString(R.string.scene_name_have_used), warning());
		((EditText) add.findViewById(R.id.scene_modify_scene_name)).setText("Reading");
		click(add, R.id.scene_modify_ok);
		assertEquals(add.getString(R.string.scene_no_device), warning());
		assertEquals(7, saved().size());
	}
}
