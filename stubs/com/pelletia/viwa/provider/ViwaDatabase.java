/*
 * Stand-in for the gateway SDK's provider (which cannot be had): the app's own SQLite database
 * behind ViwaManager, LampGroupManager, LampScenesManager and GateWayManager. Saved states are
 * stored as serialized objects.
 */
package com.pelletia.viwa.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

final class ViwaDatabase extends SQLiteOpenHelper {
	private static ViwaDatabase instance;
	private final Context app;

	private ViwaDatabase(Context app) {
		super(app, "viwa.db", null, 1);
		this.app = app;
	}

	static synchronized SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new ViwaDatabase(app);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE viwa (viwaid TEXT PRIMARY KEY, gateway TEXT, name TEXT, type INTEGER, data BLOB)");
		db.execSQL("CREATE TABLE lamp_group (id INTEGER PRIMARY KEY AUTOINCREMENT, gateway TEXT, name TEXT, type INTEGER, lamps TEXT, data BLOB)");
		db.execSQL("CREATE TABLE lamp_scene (id INTEGER PRIMARY KEY AUTOINCREMENT, gateway TEXT, name TEXT, image TEXT, state INTEGER, data BLOB)");
		db.execSQL("CREATE TABLE gateway (id TEXT PRIMARY KEY, mac TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	static byte[] toBytes(Serializable value) {
		if (value == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	static Object fromBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
