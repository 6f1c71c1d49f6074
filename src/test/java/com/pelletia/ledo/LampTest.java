/*
 * Drives the colour, white and warm lamp screens against gateway 1000000001 and checks what each
 * control sends, read back from the gateway's devices as lowercase hex strings. openFromList opens
 * a screen the way a user does, from the device list. The drag, touch and back helpers play the
 * gestures and settle afterwards. Further tests cover group model, the picture chooser with
 * gallery, camera and crop, a wrong key during a send, and what is kept for the next opening.
 */
package com.pelletia.ledo;

import static com.pelletia.ledo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.ledo.viwa.lamp.WarmLampActivity;
import com.pelletia.ledo.viwa.lamp.WhiteLampActivity;
import com.pelletia.ledo.widget.HuePickView;
import com.pelletia.ledo.widget.WarmPickerView;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.StandInGateway;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.WLanControl;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.ViwaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LampTest {
	private StandInGateway gateway;

	@Before
	public void setUp() {
		freshRun();
		SysTool.saveDefaultGateway(app(), "1000000001");
		gateway = StandInGateway.get("1000000001");
	}

	/** Taps the device's row in the device list and opens the screen it starts. */
	private Activity openFromList(int row) {
		LightListView list = start(LightListView.class, null);
		clickRow((ListView) list.findViewById(R.id.gateway_list), row);
		return next();
	}

	private static void drag(Activity activity, int seekBar, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(seekBar);
		bar.setProgress(progress);
		((SeekBar.OnSeekBarChangeListener) activity).onProgressChanged(bar, progress, true);
		((SeekBar.OnSeekBarChangeListener) activity).onStopTrackingTouch(bar);
		settle();
	}

	private static void touch(View view, float x, float y) {
		// Down and up at the same point and time make a tap at (x, y).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static void back(Activity activity) {
		// Only the key-down is dispatched.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void colourLampTakesBrightnessFlickerAndColourAndKeepsThemForNextTime() {
		Activity lamp = openFromList(2);
		assertTrue(lamp instanceof DragTextActivity);
		StandInGateway.Device device = gateway.devices.get("2600000001");
		drag(lamp, R.id.color_lamp_bright_seekbar, 0x80);
		// Progress 0x80 reaches the device as "80", and flicker 3 as "03", always two digits.
		assertEquals("80", device.bright);
		drag(lamp, R.id.color_lamp_flicker_seekbar, 3);
		assertEquals("03", device.flicker);
		touch(((LinearLayout) lamp.findViewById(R.id.dragLayout)).getChildAt(0), 10, 10);
		// A tap at (10, 10) on the first view in dragLayout sends colour e57373.
		assertEquals("e57373", device.color);
		// Leaving with back stores the lamp's brightness and colour, and reopening restores both
		// seek bars.
		back(lamp);
		LampDataInfo saved = (LampDataInfo) ViwaManager.getViwaDataWithID(app(), "2600000001", 26);
		assertEquals("80", saved.getLampBright());
		assertEquals("e57373", saved.getLampColor());

		Activity again = openFromList(2);
		assertEquals(0x80, ((SeekBar) again.findViewById(R.id.color_lamp_bright_seekbar)).getProgress());
		assertEquals(3, ((SeekBar) again.findViewById(R.id.color_lamp_flicker_seekbar)).getProgress());
	}

	@Test
	public void brightnessSetWhileASendWaitsOnTheGatewayFollowsIt() {
		Activity lamp = openFromList(2);
		StandInGateway.Device device = gateway.devices.get("2600000001");
		// Both drags happen while the test holds the lock on StandInGateway.class. After the lock
		// is released, the lamp must end at 80, the later value, not 40.
		synchronized (StandInGateway.class) {
			drag(lamp, R.id.color_lamp_bright_seekbar, 0x40);
			drag(lamp, R.id.color_lamp_bright_seekbar, 0x80);
		}
		settleUntil(3, () -> "80".equals(device.bright));
		assertEquals("80", device.bright);
	}

	@Test
	public void lampListedThroughTheCloudWithNoSavedStateAndNoBrightnessOpens() {
		SysTool.saveDefaultGateway(app(), "1000000002");
		SysTool.setKeyForGateway(app(), "1000000002", "654321");
		ViwaLib.ViwaChangeNetMode(Parameter.ExtraNetModel);
		WLanControl.StartWLanService(app(), WLanControl.RequestMqttInfo("1000000002"));
		// A lamp listed through the cloud, with no brightness and nothing saved for it, must still
		// open its white lamp screen.
		StandInGateway.get("1000000002").devices.get("2500000002").bright = null;
		assertTrue(openFromList(1) instanceof WhiteLampActivity);
	}

	@Test
	public void onOffButtonTurnsTheLampOffAndBackToItsLastBrightness() {
		Activity lamp = openFromList(3);
		StandInGateway.Device device = gateway.devices.get("2600000002");
		drag(lamp, R.id.color_lamp_bright_seekbar, 0x60);
		click(lamp, R.id.lamp_button);
		// Off sends 00, and on again sends 60, the value dragged before.
		assertEquals("00", device.bright);
		click(lamp, R.id.lamp_button);
		assertEquals("60", device.bright);
	}

	@Test
	public void whiteLampTakesBrightnessAndFlicker() {
		Activity lamp = openFromList(1);
		assertTrue(lamp instanceof WhiteLampActivity);
		StandInGateway.Device device = gateway.devices.get("2500000001");
		drag(lamp, R.id.white_lamp_bright_seekbar, 0x40);
		assertEquals("40", device.bright);
		drag(lamp, R.id.white_lamp_flicker_seekbar, 5);
		assertEquals("05", device.flicker);
		// The flicker drag leaves brightness at 40.
		assertEquals("40", device.bright);
	}

	@Test
	public void warmLampTakesColourTemperatureAndBrightness() {
		Activity lamp = openFromList(4);
		assertTrue(lamp instanceof WarmLampActivity);
		StandInGateway.Device device = gateway.devices.get("2700000001");
		WarmPickerView picker = (WarmPickerView) lamp.findViewById(R.id.picker_view);
		// The whole window is laid out first so the picker has a size before the touch at its left
		// edge, which sends ffb45a.
		layout(lamp.getWindow().getDecorView());
		touch(picker, 0, 10);
		assertEquals("ffb45a", device.color);
		drag(lamp, R.id.warm_lamp_bright_seekbar, 0x33);
		assertEquals("33", device.bright);
		assertEquals("ffb45a", device.color);
	}

	@Test
	public void builtInPictureChangesThePickersPictureAndName() {
		Activity lamp = openFromList(2);
		click(lamp, R.id.picture_button);
		// The picture button may open a chooser first, whose default entry then leads to the
		// built-in grid.
		if (!(ShadowDialog.getLatestDialog() instanceof com.pelletia.ledo.widget.SelectImageGrid)) {
			ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_default).performClick();
			settle();
		}
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
		layout(grid);
		// Grid item 3 names the picture film, and a tap at (5, 5) then sends fcd78c.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		settle();
		assertEquals("film", ((TextView) lamp.findViewById(R.id.pictureName)).getText().toString());
		HuePickView picker = (HuePickView) ((LinearLayout) lamp.findViewById(R.id.dragLayout)).getChildAt(0);
		touch(picker, 5, 5);
		assertEquals("fcd78c", gateway.devices.get("2600000001").color);
	}

	@Test
	public void warmLampKeepsItsFlickerAndColourThroughABrightnessDrag() {
		Activity lamp = openFromList(4);
		StandInGateway.Device device = gateway.devices.get("2700000001");
		drag(lamp, R.id.warm_lamp_flicker_seekbar, 4);
		drag(lamp, R.id.warm_lamp_bright_seekbar, 0x99);
		assertEquals("99", device.bright);
		assertEquals("04", device.flicker);
		// Flicker 4 and colour ffffff are kept through the brightness drag.
		assertEquals("ffffff", device.color);
	}

	/** Taps a row of the colour lamp's picture chooser; the intent of the screen it starts. */
	private Intent pictureRow(Activity lamp, int row, String action) {
		// External storage is reported as mounted before the chooser opens. The started intent is
		// taken off Robolectric's queue so the caller can feed a result back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(lamp, R.id.picture_button);
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		Intent intent = shadowOf(lamp).getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void galleryPictureIsCroppedAndThePickerTakesItsColour() throws Exception {
		Activity lamp = openFromList(2);
		Intent pick = pictureRow(lamp, R.id.select_pic_gallery, Intent.ACTION_PICK);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(lamp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		cropGivesThePickerItsColour(lamp);
	}

	@Test
	public void cameraPictureIsCroppedAndThePickerTakesItsColour() throws Exception {
		Activity lamp = openFromList(2);
		Intent capture = pictureRow(lamp, R.id.select_pic_camera, MediaStore.ACTION_IMAGE_CAPTURE);
		assertEquals("file", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		// The camera result carries no data; the picture is expected at the file URI the intent
		// named.
		shadowOf(lamp).receiveResult(capture, Activity.RESULT_OK, null);
		cropGivesThePickerItsColour(lamp);
	}

	private void cropGivesThePickerItsColour(Activity lamp) throws Exception {
		Intent crop = shadowOf(lamp).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File target = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 200×150 PNG filled with 0xff123456 is written where the crop was told to save, and the
		// bitmap is also returned under data.
		Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff123456);
		try (FileOutputStream out = new FileOutputStream(target)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(lamp).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// After the screen resumes from the crop result, it must record the file's name as the
		// current picture.
		resume(lamp);
		assertEquals(target.getName(), SysTool.currentImagePathNameString);
		touch(((LinearLayout) lamp.findViewById(R.id.dragLayout)).getChildAt(0), 20, 20);
		// With alpha ff dropped, the fill 0xff123456 gives colour 123456 at (20, 20).
		assertEquals("123456", gateway.devices.get("2600000001").color);
	}

	@Test
	public void wrongGatewayKeyDuringASendAsksForTheKey() {
		// No key is saved for 1000000002, so the first send must raise showPwdDialog and a dialog
		// that leads with input_passwd.
		SysTool.saveDefaultGateway(app(), "1000000002");
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("2600000004"));
		Bundle bundle = new Bundle();
		bundle.putString(Parameter.DRAG_MODEL, "light model");
		bundle.putStringArrayList("viwaid_list", ids);
		Activity lamp = start(DragTextActivity.class, new Intent().putExtras(bundle));
		drag(lamp, R.id.color_lamp_bright_seekbar, 0x20);
		assertTrue(SysTool.showPwdDialog);
		assertTrue(dialog().isShowing());
		assertEquals(lamp.getString(R.string.input_passwd), texts(dialog().getWindow().getDecorView()).get(0));
	}

	@Test
	public void groupModelSendsToAllItsLampsAndSavesTheGroupsState() {
		ArrayList<String> lamps = new ArrayList<String>(Arrays.asList("2600000001", "2600000002"));
		// The new group's ID comes back as a long and is narrowed to int for the GROUP_ID extra.
		int groupID = (int) LampGroupManager.addLampGroup(app(), "1000000001", "Hall", 26, lamps);
		Bundle bundle = new Bundle();
		bundle.putString(Parameter.DRAG_MODEL, "group model");
		bundle.putInt(Parameter.GROUP_ID, groupID);
		bundle.putString(Parameter.DRAG_TITLE, "Hall");
		bundle.putStringArrayList("viwaid_list", lamps);
		Activity lamp = start(DragTextActivity.class, new Intent().putExtras(bundle));
		assertEquals("Hall", ((TextView) lamp.findViewById(R.id.titleShow)).getText().toString());
		drag(lamp, R.id.color_lamp_bright_seekbar, 0x70);
		assertEquals("70", gateway.devices.get("2600000001").bright);
		assertEquals("70", gateway.devices.get("2600000002").bright);
		// Back stores 70 as the group's state, which is read back by its ID with type 26.
		back(lamp);
		assertEquals("70", ((LampDataInfo) LampGroupManager.getGroupDataWithID(app(), groupID, 26)).getLampBright());
	}
}
