/*
 * Stand-in for the gateway SDK's provider (which cannot be had): a lamp's saved state, with the
 * picture and the point its colour was picked at.
 */
package com.pelletia.viwa.provider;

public class LampDataInfo extends ViwaDataInfo {
	private static final long serialVersionUID = 1L;
	private String lampBright = "ff";
	private String lampColor = "ffffff";
	private String lampFlicker = "00";
	private String imagePath;
	private int lampX, lampY;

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

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getLampX() {
		return lampX;
	}

	public void setLampX(int lampX) {
		this.lampX = lampX;
	}

	public int getLampY() {
		return lampY;
	}

	public void setLampY(int lampY) {
		this.lampY = lampY;
	}
}
