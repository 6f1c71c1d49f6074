/*
 * Stand-in for the gateway SDK's cloud side (a server that commands other machines, not rebuilt):
 * it answers from StandInGateway, and reaches a gateway only when its config opens WAN mode.
 * Nothing is sent to the internet.
 */
package com.pelletia.viwa;

import android.content.Context;

import java.util.ArrayList;

public class WLanControl {
	private static MqttInfo service;

	/** null when the cloud knows no such gateway; status 0 when WAN mode is open on it, else 1. */
	public static MqttInfo RequestMqttInfo(String gatewayID) {
		StandInGateway gw = StandInGateway.get(gatewayID);
		if (gw == null) {
			return null;
		}
		return new MqttInfo(gatewayID, gw.wanOpen() ? 0 : 1);
	}

	public static void StartWLanService(Context context, MqttInfo info) {
		service = info;
	}

	public static void StopWLanService(Context context) {
		service = null;
	}

	public static ArrayList<ViwaInfo> GetWLanViwaList(String gatewayID) {
		if (service == null || !service.getGateWayID().equals(gatewayID)) {
			return new ArrayList<ViwaInfo>();
		}
		return ViwaHandle.getLampInfoWithGateWayID(gatewayID);
	}
}
