/*
 * Stand-in for the gateway SDK (which cannot be had): a timer task a device keeps. days is one hex
 * byte, bit 0 Monday to bit 6 Sunday, bit 7 set when the task is off; event "0001" is a clock time
 * and "0002" a time relative to sunrise or sunset; state is eight hex digits, "00000000" for off.
 */
package com.pelletia.viwa;

import java.io.Serializable;

public class TaskInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	private int hour, minute, type;
	private String days = "00", event = "0001", state = "00000001", bright = "ff", color = "ffffff";

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getEvent() {
		return event;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBright() {
		return bright;
	}

	public void setBright(String bright) {
		this.bright = bright;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public TaskInfo clone() {
		try {
			return (TaskInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
