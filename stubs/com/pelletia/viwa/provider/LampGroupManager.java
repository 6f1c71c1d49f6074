/*
 * Stand-in for the gateway SDK's provider (which cannot be had): each gateway's groups, in the
 * app's database.
 */
package com.pelletia.viwa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class LampGroupManager {

	public static ArrayList<LampGroup> getLampGroupWithVGID(Context context, String gatewayID) {
		ArrayList<LampGroup> groups = new ArrayList<LampGroup>();
		try (Cursor c = ViwaDatabase.open(context).rawQuery("SELECT id, name, type, lamps, data FROM lamp_group WHERE gateway = ? ORDER BY id",
				new String[] { gatewayID })) {
			while (c.moveToNext()) {
				LampGroup group = new LampGroup();
				group.setGroud_id(c.getInt(0));
				group.setGroup_name(c.getString(1));
				group.setGroud_type(c.getInt(2));
				group.getLamp_list().addAll(Arrays.asList(c.getString(3).split(",")));
				group.setGroupViwaDataInfo((ViwaDataInfo) ViwaDatabase.fromBytes(c.getBlob(4)));
				groups.add(group);
			}
		}
		return groups;
	}

	public static ViwaDataInfo getGroupDataWithID(Context context, int groupID, int type) {
		try (Cursor c = ViwaDatabase.open(context).rawQuery("SELECT data FROM lamp_group WHERE id = ?", new String[] { String.valueOf(groupID) })) {
			return c.moveToFirst() ? (ViwaDataInfo) ViwaDatabase.fromBytes(c.getBlob(0)) : null;
		}
	}

	/** Saves the state last set for the whole group. */
	public static void updataLampGroup(Context context, int groupID, ViwaDataInfo data, int type) {
		ContentValues values = new ContentValues();
		values.put("data", ViwaDatabase.toBytes(data));
		ViwaDatabase.open(context).update("lamp_group", values, "id = ?", new String[] { String.valueOf(groupID) });
	}

	public static long addLampGroup(Context context, String gatewayID, String name, int type, ArrayList<String> lamps) {
		ContentValues values = groupValues(name, type, lamps);
		values.put("gateway", gatewayID);
		return ViwaDatabase.open(context).insert("lamp_group", null, values);
	}

	public static void updateLampGroup(Context context, int groupID, String name, int type, ArrayList<String> lamps) {
		ViwaDatabase.open(context).update("lamp_group", groupValues(name, type, lamps), "id = ?", new String[] { String.valueOf(groupID) });
	}

	public static void deleteLampGroup(Context context, int groupID) {
		ViwaDatabase.open(context).delete("lamp_group", "id = ?", new String[] { String.valueOf(groupID) });
	}

	private static ContentValues groupValues(String name, int type, ArrayList<String> lamps) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("lamps", TextUtils.join(",", lamps));
		return values;
	}
}
