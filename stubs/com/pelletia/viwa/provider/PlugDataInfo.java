/*
 * Stand-in for the gateway SDK's provider (which cannot be had): a plug's saved state, and the kind
 * of appliance it feeds (-1 not chosen yet, 0 a plain plug).
 */
package com.pelletia.viwa.provider;

public class PlugDataInfo extends ViwaDataInfo {
	private static final long serialVersionUID = 1L;
	private long delay;
	private long pstate;
	private int electricType = -1;

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public long getPstate() {
		return pstate;
	}

	public void setPstate(long pstate) {
		this.pstate = pstate;
	}

	public int getElectricType() {
		return electricType;
	}

	public void setElectricType(int electricType) {
		this.electricType = electricType;
	}
}
