/*
 * Stand-in for the gateway SDK (which cannot be had): a Wi-Fi socket, reached without the gateway.
 * Its state is eight hex digits, "00000000" when off.
 */
package com.pelletia.viwa;

public class WifiPlugInfo {
	private long wifiPlugID;
	private String wifiPlugState;

	public WifiPlugInfo(long wifiPlugID, String wifiPlugState) {
		this.wifiPlugID = wifiPlugID;
		this.wifiPlugState = wifiPlugState;
	}

	public long getWifiPlugID() {
		return wifiPlugID;
	}

	public String getWifiPlugState() {
		return wifiPlugState;
	}
}
