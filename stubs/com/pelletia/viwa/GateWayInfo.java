/*
 * Stand-in for the gateway SDK (which cannot be had): a gateway, with state 1 when it answers on
 * the LAN and 0 when it does not.
 */
package com.pelletia.viwa;

public class GateWayInfo {
	private String gateWayID;
	private String macAddress;
	private int state;

	public GateWayInfo(String gateWayID, String macAddress, int state) {
		this.gateWayID = gateWayID;
		this.macAddress = macAddress;
		this.state = state;
	}

	public String getGateWayID() {
		return gateWayID;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
