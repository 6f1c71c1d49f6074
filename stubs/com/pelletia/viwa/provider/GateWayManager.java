/*
 * Stand-in for the gateway SDK's provider (which cannot be had): the gateways this phone has used,
 * in the app's database. Their state is 0 until a scan finds them.
 */
package com.pelletia.viwa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletia.viwa.GateWayInfo;

import java.util.ArrayList;

public class GateWayManager {

	public static ArrayList<GateWayInfo> getGateWayFromDB(Context context) {
		ArrayList<GateWayInfo> list = new ArrayList<GateWayInfo>();
		try (Cursor c = ViwaDatabase.open(context).rawQuery("SELECT id, mac FROM gateway ORDER BY id", null)) {
			while (c.moveToNext()) {
				list.add(new GateWayInfo(c.getString(0), c.getString(1), 0));
			}
		}
		return list;
	}

	public static void addGateWay(Context context, String gatewayID, String mac) {
		ContentValues values = new ContentValues();
		values.put("id", gatewayID);
		values.put("mac", mac);
		ViwaDatabase.open(context).insertWithOnConflict("gateway", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
