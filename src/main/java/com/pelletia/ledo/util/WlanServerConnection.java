/*
 * Makes one blocking WLanControl.RequestMqttInfo call on its own thread and reports exactly one
 * code per run, checking for a null answer before reading the status. The callback is invoked on
 * this worker thread, so a caller that updates views must post to the UI thread itself.
 */
package com.pelletia.ledo.util;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.viwa.MqttInfo;
import com.pelletia.viwa.WLanControl;

/**
 * Asks the cloud whether a gateway can be reached from the internet, and calls back with 1 (go
 * on), 2 (the gateway's WAN mode is not open) or 3 (the cloud cannot be reached).
 */
public class WlanServerConnection extends Thread {
	private final String gatewayID;
	private final CustomInterface.ICallBack callBack;

	public WlanServerConnection(String gatewayID, CustomInterface.ICallBack callBack) {
		this.gatewayID = gatewayID;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		MqttInfo info = WLanControl.RequestMqttInfo(gatewayID);
		if (info == null) {
			callBack.CallBack(3);
		} else if (info.getStatus() != 0) {
			callBack.CallBack(2);
		} else {
			callBack.CallBack(1);
		}
	}
}
