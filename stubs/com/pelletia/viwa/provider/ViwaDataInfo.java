/*
 * Stand-in for the gateway SDK's provider (which cannot be had): what the app saves of a device's
 * state, kept in the app's own database.
 */
package com.pelletia.viwa.provider;

import java.io.Serializable;

public class ViwaDataInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String viwaid;
	private int viwatype;
	private String viwaGateway;

	public String getViwaid() {
		return viwaid;
	}

	public void setViwaid(String viwaid) {
		this.viwaid = viwaid;
	}

	public int getViwatype() {
		return viwatype;
	}

	public void setViwatype(int viwatype) {
		this.viwatype = viwatype;
	}

	public void setViwaGateway(String viwaGateway) {
		this.viwaGateway = viwaGateway;
	}
}
