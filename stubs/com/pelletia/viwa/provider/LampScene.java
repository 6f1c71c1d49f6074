/*
 * Stand-in for the gateway SDK's provider (which cannot be had): a scene, the saved state of each
 * of its devices. State 0 marks a default scene, 1 one the user made or edited.
 */
package com.pelletia.viwa.provider;

import java.io.Serializable;
import java.util.ArrayList;

public class LampScene implements Serializable {
	private static final long serialVersionUID = 1L;
	private int sceneID;
	private String sceneName;
	private String sceneImage;
	private int sceneState;
	private String gatewayid;
	private ArrayList<ViwaDataInfo> sceneData = new ArrayList<ViwaDataInfo>();

	public int getSceneID() {
		return sceneID;
	}

	void setSceneID(int sceneID) {
		this.sceneID = sceneID;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneImage() {
		return sceneImage;
	}

	public void setSceneImage(String sceneImage) {
		this.sceneImage = sceneImage;
	}

	public int getSceneState() {
		return sceneState;
	}

	void setSceneState(int sceneState) {
		this.sceneState = sceneState;
	}

	public void setGatewayid(String gatewayid) {
		this.gatewayid = gatewayid;
	}

	public ArrayList<ViwaDataInfo> getSceneData() {
		return sceneData;
	}

	public void setSceneData(ArrayList<ViwaDataInfo> sceneData) {
		this.sceneData = sceneData;
	}
}
