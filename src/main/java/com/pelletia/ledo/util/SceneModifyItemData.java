/*
 * A plain mutable holder that pairs a tick flag with a ViwaDataInfo. Both fields have setters, so
 * a row can be changed in place instead of being rebuilt.
 */
package com.pelletia.ledo.util;

import com.pelletia.viwa.provider.ViwaDataInfo;

/**
 * One device row of the scene editor: whether it is ticked, and the state the scene gives it.
 */
public class SceneModifyItemData {
	private boolean selectStatus;
	/**
	 * Not copied: the getter hands out, and the setter keeps, the very object the caller gave.
	 */
	private ViwaDataInfo viwaDataInfo;

	public SceneModifyItemData(boolean selectStatus, ViwaDataInfo viwaDataInfo) {
		this.selectStatus = selectStatus;
		this.viwaDataInfo = viwaDataInfo;
	}

	public boolean getSelectStatus() {
		return selectStatus;
	}

	public void setSelectStatus(boolean selectStatus) {
		this.selectStatus = selectStatus;
	}

	public ViwaDataInfo getViwaDataInfo() {
		return viwaDataInfo;
	}

	public void setViwaDataInfo(ViwaDataInfo viwaDataInfo) {
		this.viwaDataInfo = viwaDataInfo;
	}
}
