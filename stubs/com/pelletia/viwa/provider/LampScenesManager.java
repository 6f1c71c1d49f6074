/*
 * Stand-in for the gateway SDK's provider (which cannot be had): each gateway's scenes, in the
 * app's database.
 */
package com.pelletia.viwa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

public class LampScenesManager {

	public static void addLampScene(Context context, String gatewayID, String name, String image, int state, ArrayList<ViwaDataInfo> data) {
		ContentValues values = sceneValues(name, image, data);
		values.put("gateway", gatewayID);
		values.put("state", state);
		ViwaDatabase.open(context).insert("lamp_scene", null, values);
	}

	public static void updateLampScene(Context context, int sceneID, String name, String image, ArrayList<ViwaDataInfo> data) {
		ViwaDatabase.open(context).update("lamp_scene", sceneValues(name, image, data), "id = ?", new String[] { String.valueOf(sceneID) });
	}

	public static void updateLampSceneState(Context context, int sceneID, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		ViwaDatabase.open(context).update("lamp_scene", values, "id = ?", new String[] { String.valueOf(sceneID) });
	}

	public static void deleteLampScene(Context context, int sceneID) {
		ViwaDatabase.open(context).delete("lamp_scene", "id = ?", new String[] { String.valueOf(sceneID) });
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<LampScene> getLampSceneWithVGID(Context context, String gatewayID) {
		ArrayList<LampScene> scenes = new ArrayList<LampScene>();
		try (Cursor c = ViwaDatabase.open(context).rawQuery("SELECT id, name, image, state, data FROM lamp_scene WHERE gateway = ? ORDER BY id",
				new String[] { gatewayID })) {
			while (c.moveToNext()) {
				LampScene scene = new LampScene();
				scene.setSceneID(c.getInt(0));
				scene.setSceneName(c.getString(1));
				scene.setSceneImage(c.getString(2));
				scene.setSceneState(c.getInt(3));
				scene.setGatewayid(gatewayID);
				scene.setSceneData((ArrayList<ViwaDataInfo>) ViwaDatabase.fromBytes(c.getBlob(4)));
				scenes.add(scene);
			}
		}
		return scenes;
	}

	/** Whether the gateway holds default scenes (state 0). */
	public static boolean isCreateDefaultScene(Context context, String gatewayID) {
		return DatabaseUtils.queryNumEntries(ViwaDatabase.open(context), "lamp_scene", "gateway = ? AND state = 0", new String[] { gatewayID }) > 0;
	}

	private static ContentValues sceneValues(String name, String image, ArrayList<ViwaDataInfo> data) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("image", image);
		values.put("data", ViwaDatabase.toBytes(data));
		return values;
	}
}
