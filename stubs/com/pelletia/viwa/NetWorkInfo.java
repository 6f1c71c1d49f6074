/*
 * Stand-in for the gateway SDK (which cannot be had): the gateway's network settings as
 * setNetWorkConfig writes them into its 62-character config.
 */
package com.pelletia.viwa;

public class NetWorkInfo {
	String rootKey, visKey, ipAddress, netMask, route, dns;
	int netMode, netType;

	public void setRootKey(String rootKey) {
		this.rootKey = rootKey;
	}

	public void setVisKey(String visKey) {
		this.visKey = visKey;
	}

	public void setNetMode(int netMode) {
		this.netMode = netMode;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setNetMask(String netMask) {
		this.netMask = netMask;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}
}
