/*
 * Stand-in for the gateway SDK's provider (which cannot be had): a group of devices of one kind,
 * with the state last set for the whole group.
 */
package com.pelletia.viwa.provider;

import java.util.ArrayList;

public class LampGroup {
	private int groud_id;
	private String group_name;
	private int groud_type;
	private ArrayList<String> lamp_list = new ArrayList<String>();
	private ViwaDataInfo groupViwaDataInfo;

	public int getGroud_id() {
		return groud_id;
	}

	void setGroud_id(int groud_id) {
		this.groud_id = groud_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public int getGroud_type() {
		return groud_type;
	}

	void setGroud_type(int groud_type) {
		this.groud_type = groud_type;
	}

	public ArrayList<String> getLamp_list() {
		return lamp_list;
	}

	public ViwaDataInfo getGroupViwaDataInfo() {
		return groupViwaDataInfo;
	}

	public void setGroupViwaDataInfo(ViwaDataInfo groupViwaDataInfo) {
		this.groupViwaDataInfo = groupViwaDataInfo;
	}
}
