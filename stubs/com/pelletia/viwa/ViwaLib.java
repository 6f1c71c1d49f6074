/*
 * Stand-in for the gateway SDK (which cannot be had): starting the SDK, its network mode and the
 * gateway's device list as text. It talks to StandInGateway instead of a gateway.
 */
package com.pelletia.viwa;

import android.content.Context;
import android.content.Intent;

public class ViwaLib {
	/** 0 reaches the gateway on the LAN, 1 through the cloud. */
	private static volatile int netMode = 0;
	static Context context;

	/** Starts the SDK: loads the gateways once and announces the ones found. */
	public static synchronized void ViwaStartServer(Context mContext) {
		if (context == null) {
			StandInGateway.load();
		}
		context = mContext.getApplicationContext();
		broadcast("lightserver.gateway.update");
	}

	static void broadcast(String action) {
		if (context != null) {
			context.sendBroadcast(new Intent(action));
		}
	}

	public static int ViwaGetNetMode() {
		return netMode;
	}

	public static void ViwaChangeNetMode(int mode) {
		netMode = mode;
	}

	public static void ViwaAutoDetect(long gatewayID, boolean on) {
		ViwaHandle.SetViwaAutoDetect(String.valueOf(gatewayID), on);
	}

	/** The device ids, comma separated, "KeyError" for a wrong key, null when unreachable. */
	public static String ViwaGetViwaListWithVgID(long gatewayID) {
		String gw = String.valueOf(gatewayID);
		int check = ViwaHandle.check(gw);
		if (check == 3) {
			return "KeyError";
		} else if (check != 0) {
			return null;
		}
		synchronized (StandInGateway.class) {
			return String.join(",", StandInGateway.get(gw).devices.keySet());
		}
	}
}
