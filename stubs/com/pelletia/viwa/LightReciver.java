/*
 * Stand-in for the gateway SDK (which cannot be had): the receiver base for the SDK's broadcasts
 * (lightserver.viwa.update, lightserver.gateway.update, lightserver.get.sync.update,
 * lightserver.get.wifi.socket.update).
 */
package com.pelletia.viwa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LightReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
