/*
 * Stand-in for the gateway SDK's provider (which cannot be had): each device's name and saved
 * state, in the app's database.
 */
package com.pelletia.viwa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ViwaManager {

	/** The saved name, or the id while the device has none. */
	public static String getViwaNameWithID(Context context, String viwaID) {
		try (Cursor c = ViwaDatabase.open(context).rawQuery("SELECT name FROM viwa WHERE viwaid = ?", new String[] { viwaID })) {
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : viwaID;
		}
	}

	public static ViwaDataInfo getViwaDataWithID(Context context, String viwaID, int type) {
		try (Cursor c = ViwaDatabase.open(context).rawQuery("SELECT data FROM viwa WHERE viwaid = ?", new String[] { viwaID })) {
			return c.moveToFirst() ? (ViwaDataInfo) ViwaDatabase.fromBytes(c.getBlob(0)) : null;
		}
	}

	public static void updateViwaNameOrAdd(Context context, String gatewayID, String viwaID, String name, ViwaDataInfo data, int type) {
		ContentValues values = new ContentValues();
		values.put("viwaid", viwaID);
		values.put("gateway", gatewayID);
		values.put("name", name);
		values.put("type", type);
		values.put("data", ViwaDatabase.toBytes(data));
		ViwaDatabase.open(context).insertWithOnConflict("viwa", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The appliance a plug feeds: -1 while none is chosen, 0 for a plain plug. */
	public static int getPlugElectricTypeWithID(Context context, String viwaID) {
		ViwaDataInfo data = getViwaDataWithID(context, viwaID, 21);
		return data instanceof PlugDataInfo ? ((PlugDataInfo) data).getElectricType() : -1;
	}
}
