/*
 * Stand-in for the gateway SDK (which cannot be had): a lamp's state, brightness and flicker as two
 * hex digits and colour as six.
 */
package com.pelletia.viwa;

public class LampInfo extends ViwaInfo {
	private static final long serialVersionUID = 1L;
	private String lampBright;
	private String lampColor;
	private String lampFlicker = "00";

	public String getLampBright() {
		return lampBright;
	}

	public void setLampBright(String lampBright) {
		this.lampBright = lampBright;
	}

	public String getLampColor() {
		return lampColor;
	}

	public void setLampColor(String lampColor) {
		this.lampColor = lampColor;
	}

	public String getLampFlicker() {
		return lampFlicker;
	}

	public void setLampFlicker(String lampFlicker) {
		this.lampFlicker = lampFlicker;
	}
}
