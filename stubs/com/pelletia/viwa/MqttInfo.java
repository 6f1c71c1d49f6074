/*
 * Stand-in for the gateway SDK (which cannot be had): the cloud's answer for a gateway, status 0
 * when the gateway can be reached from the internet.
 */
package com.pelletia.viwa;

public class MqttInfo {
	private final String gateWayID;
	private final int status;

	public MqttInfo(String gateWayID, int status) {
		this.gateWayID = gateWayID;
		this.status = status;
	}

	public String getGateWayID() {
		return gateWayID;
	}

	public int getStatus() {
		return status;
	}
}
