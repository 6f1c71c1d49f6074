/*
 * Stand-in for the gateway SDK (which cannot be had): a plug's state (0 off, 1 on) and delay in
 * minutes.
 */
package com.pelletia.viwa;

public class PlugInfo extends ViwaInfo {
	private static final long serialVersionUID = 1L;
	private Long plugState = 0L;
	private Long plugDelay = 0L;

	public Long getPlugState() {
		return plugState;
	}

	public void setPlugState(long plugState) {
		this.plugState = plugState;
	}

	public Long getPlugDelay() {
		return plugDelay;
	}

	public void setPlugDelay(long plugDelay) {
		this.plugDelay = plugDelay;
	}
}
