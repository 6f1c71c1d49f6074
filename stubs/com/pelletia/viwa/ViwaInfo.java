/*
 * Stand-in for the gateway SDK (which cannot be had): a device as the gateway reports it. The type
 * is the first two digits of the id (21 plug, 22 multi plug, 25 white, 26 colour, 27 warm lamp).
 */
package com.pelletia.viwa;

import java.io.Serializable;

public class ViwaInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	private String viwaID;
	private int viwaType;
	private String gateWayID;

	public String getViwaID() {
		return viwaID;
	}

	public void setViwaID(String viwaID) {
		this.viwaID = viwaID;
	}

	public int getViwaType() {
		return viwaType;
	}

	public void setViwaType(int viwaType) {
		this.viwaType = viwaType;
	}

	public String getGateWayID() {
		return gateWayID;
	}

	public void setGateWayID(String gateWayID) {
		this.gateWayID = gateWayID;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
