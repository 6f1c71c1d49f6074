/*
 * Stand-in for the gateways and their devices (hardware that cannot be had here), kept in this
 * process. What they hold at start comes from the settings file that the system property
 * viwa.gateway names, stubs/gateway.properties by default; a try or a test may point at another.
 * The SDK stand-in (ViwaLib, ViwaHandle, WLanControl) reaches them as it would over the LAN or the
 * cloud.
 */
package com.pelletia.viwa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Properties;

public final class StandInGateway {
	public static final String SETTINGS = "stubs/gateway.properties";

	/** A device on a gateway; its type is the first two digits of its id. */
	public static final class Device {
		public final String id;
		public final int type;
		public String bright = "ff", color = "ffffff", flicker = "00";
		public long plugState, plugDelay;
		public final HashMap<Integer, Integer> multiState = new HashMap<Integer, Integer>();
		public final ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();

		Device(String id) {
			this.id = id;
			this.type = Integer.parseInt(id.substring(0, 2));
		}

		ViwaInfo info(String gatewayID) {
			ViwaInfo info;
			if (type == 21) {
				PlugInfo plug = new PlugInfo();
				plug.setPlugState(plugState);
				plug.setPlugDelay(plugDelay);
				info = plug;
			} else if (type == 22) {
				PlugMultiInfo multi = new PlugMultiInfo();
				multi.getMultiState().putAll(multiState);
				info = multi;
			} else {
				LampInfo lamp = new LampInfo();
				lamp.setLampBright(bright);
				lamp.setLampColor(color);
				lamp.setLampFlicker(flicker);
				info = lamp;
			}
			info.setViwaID(id);
			info.setViwaType(type);
			info.setGateWayID(gatewayID);
			return info;
		}
	}

	private static final LinkedHashMap<String, StandInGateway> gateways = new LinkedHashMap<String, StandInGateway>();
	/** Wi-Fi sockets by id, with their state ("00000000" off). */
	public static final LinkedHashMap<Long, String> wifiSockets = new LinkedHashMap<Long, String>();

	public final String id;
	public final String mac;
	public boolean online;
	/** 62 characters: root key, visit key, WAN flag, automatic-address flag, four 12-digit addresses. */
	public String config;
	public final LinkedHashMap<String, Device> devices = new LinkedHashMap<String, Device>();
	/** Devices that join one by one while the gateway is in add mode. */
	public final ArrayList<String> waiting = new ArrayList<String>();
	/** Master lamps, which the gateway's other lamps follow. */
	public final LinkedHashSet<String> masters = new LinkedHashSet<String>();
	public boolean addMode;

	private StandInGateway(String id, Properties p) {
		this.id = id;
		mac = p.getProperty(id + ".mac", "");
		online = Boolean.parseBoolean(p.getProperty(id + ".online", "true"));
		config = p.getProperty(id + ".config");
		for (String d : list(p, id + ".devices")) {
			devices.put(d, new Device(d));
		}
		waiting.addAll(list(p, id + ".waiting"));
	}

	private static ArrayList<String> list(Properties p, String key) {
		ArrayList<String> out = new ArrayList<String>();
		for (String s : p.getProperty(key, "").split(",")) {
			if (s.trim().length() > 0) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/**
	 * Loads the gateways from the settings file named by viwa.gateway, dropping what was held: a
	 * fresh run, in which the SDK also forgets its keys and modes.
	 */
	public static synchronized void load() {
		String path = System.getProperty("viwa.gateway", SETTINGS);
		Properties p = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in gateway settings not readable: " + path, e);
		}
		gateways.clear();
		for (String id : list(p, "gateways")) {
			gateways.put(id, new StandInGateway(id, p));
		}
		wifiSockets.clear();
		for (String s : list(p, "wifisockets")) {
			wifiSockets.put(Long.parseLong(s), "00000000");
		}
		ViwaHandle.forget();
	}

	public static synchronized StandInGateway get(String id) {
		return gateways.get(id);
	}

	static synchronized ArrayList<StandInGateway> all() {
		return new ArrayList<StandInGateway>(gateways.values());
	}

	public String key() {
		return config.substring(0, 6);
	}

	boolean wanOpen() {
		return config.charAt(12) == '1';
	}
}
