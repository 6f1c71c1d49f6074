/*
 * Stand-in for the gateway SDK (which cannot be had): the commands and reads the app sends to a
 * gateway, carried out on StandInGateway. Results use the SDK's codes: 0 success, 2 bad config or
 * address, 3 wrong key, 4 no answer. Key setting answers 0, or -1 for a wrong key. The SDK's
 * broadcasts go to the context given to ViwaLib.ViwaStartServer.
 */
package com.pelletia.viwa;

import android.content.Context;
import android.content.Intent;

import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.LampScenesManager;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;
import com.pelletia.viwa.provider.ViwaManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ViwaHandle {
	/** The key the app gave the SDK for each gateway; "000000" until it gives one. */
	private static final Map<String, String> keys = new ConcurrentHashMap<String, String>();
	private static final Set<String> autoDetect = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private static final Timer delays = new Timer(true);
	private static DatagramSocket syncSocket;

	/** A fresh run: the SDK forgets the keys, auto-detect and modes of an earlier one. */
	static void forget() {
		keys.clear();
		autoDetect.clear();
		stopSyncUdpServer(null);
		ViwaLib.ViwaChangeNetMode(0);
		WLanControl.StopWLanService(null);
	}

	/** 0 when the gateway answers and takes the key, 3 for a wrong key, 4 when it does not answer. */
	static int check(String gatewayID) {
		StandInGateway gw = StandInGateway.get(gatewayID);
		if (gw == null || (ViwaLib.ViwaGetNetMode() == 1 ? !gw.wanOpen() : !gw.online)) {
			return 4;
		}
		String key = keys.get(gatewayID);
		return gw.key().equals(key == null ? "000000" : key) ? 0 : 3;
	}

	private static void changed(String gatewayID) {
		if (autoDetect.contains(gatewayID)) {
			ViwaLib.broadcast("lightserver.viwa.update");
		}
	}

	public static ArrayList<ViwaInfo> getLampInfoWithGateWayID(String gatewayID) {
		ArrayList<ViwaInfo> list = new ArrayList<ViwaInfo>();
		if (check(gatewayID) == 0) {
			synchronized (StandInGateway.class) {
				for (StandInGateway.Device d : StandInGateway.get(gatewayID).devices.values()) {
					list.add(d.info(gatewayID));
				}
			}
		}
		return list;
	}

	public static ArrayList<ViwaInfo> getViwaListDirect(String gatewayID) {
		return getLampInfoWithGateWayID(gatewayID);
	}

	public static boolean isHaveViwaListWithID(String gatewayID) {
		return check(gatewayID) == 0;
	}

	/** A gateway that starts watching its devices reports them (lightserver.viwa.update). */
	public static void SetViwaAutoDetect(String gatewayID, boolean on) {
		if (on) {
			if (autoDetect.add(gatewayID)) {
				changed(gatewayID);
			}
		} else {
			autoDetect.remove(gatewayID);
		}
	}

	/** The master lamps, which the gateway's other lamps follow. */
	public static ArrayList<String> ViwaGetAffiliate(String gatewayID) {
		ArrayList<String> list = new ArrayList<String>();
		if (check(gatewayID) == 0) {
			synchronized (StandInGateway.class) {
				list.addAll(StandInGateway.get(gatewayID).masters);
			}
		}
		return list;
	}

	/** Makes the lamp a master lamp whose followers take state (brightness and colour); null clears it. */
	public static int ViwaSetAffiliate(String gatewayID, String viwaID, String state) {
		int result = check(gatewayID);
		if (result == 0) {
			synchronized (StandInGateway.class) {
				if (state != null) {
					StandInGateway.get(gatewayID).masters.add(viwaID);
				} else {
					StandInGateway.get(gatewayID).masters.remove(viwaID);
				}
			}
			changed(gatewayID);
		}
		return result;
	}

	public static int SetLampState(String gatewayID, ArrayList<String> viwaList, String color, String bright) {
		return setLamps(gatewayID, viwaList, bright, color, "00");
	}

	/** brightColor is the brightness's two hex digits followed by the colour's six. */
	public static int ViwaSetFlickerVstate(String gatewayID, ArrayList<String> viwaList, int flicker, String brightColor) {
		return setLamps(gatewayID, viwaList, brightColor.substring(0, 2), brightColor.substring(2, 8), String.format("%02x", flicker));
	}

	public static int ViwaSetFlickerVstate(String gatewayID, ArrayList<ViwaInfo> viwas) {
		return setViwaState(gatewayID, viwas);
	}

	private static int setLamps(String gatewayID, ArrayList<String> viwaList, String bright, String color, String flicker) {
		int result = check(gatewayID);
		if (result == 0) {
			synchronized (StandInGateway.class) {
				for (String id : viwaList) {
					StandInGateway.Device d = StandInGateway.get(gatewayID).devices.get(id);
					if (d != null && d.type >= 25) {
						d.bright = bright;
						d.color = color;
						d.flicker = flicker;
					}
				}
			}
			changed(gatewayID);
		}
		return result;
	}

	/** Sets each device as its info says; a plug with a delay switches when the delay ends. */
	public static int setViwaState(String gatewayID, ArrayList<ViwaInfo> viwas) {
		int result = check(gatewayID);
		if (result != 0) {
			return result;
		}
		synchronized (StandInGateway.class) {
			for (ViwaInfo info : viwas) {
				final StandInGateway.Device d = StandInGateway.get(gatewayID).devices.get(info.getViwaID());
				if (d == null) {
					continue;
				}
				if (info instanceof LampInfo) {
					LampInfo lamp = (LampInfo) info;
					d.bright = lamp.getLampBright();
					d.color = lamp.getLampColor();
					d.flicker = lamp.getLampFlicker() == null ? "00" : lamp.getLampFlicker();
				} else if (info instanceof PlugMultiInfo) {
					d.multiState.putAll(((PlugMultiInfo) info).getMultiState());
				} else if (info instanceof PlugInfo) {
					final PlugInfo plug = (PlugInfo) info;
					d.plugDelay = plug.getPlugDelay();
					if (d.plugDelay == 0) {
						d.plugState = plug.getPlugState();
					} else {
						final String gw = gatewayID;
						delays.schedule(new TimerTask() {
							@Override
							public void run() {
								synchronized (StandInGateway.class) {
									if (d.plugDelay != plug.getPlugDelay()) {
										return;
									}
									d.plugState = plug.getPlugState();
									d.plugDelay = 0;
								}
								changed(gw);
							}
						}, d.plugDelay * 60000L);
					}
				}
			}
		}
		changed(gatewayID);
		return 0;
	}

	public static PlugInfo getPlugState(String gatewayID, String viwaID) {
		if (check(gatewayID) != 0) {
			return null;
		}
		synchronized (StandInGateway.class) {
			StandInGateway.Device d = StandInGateway.get(gatewayID).devices.get(viwaID);
			return d != null && d.type == 21 ? (PlugInfo) d.info(gatewayID) : null;
		}
	}

	/** 1 opens add mode: the waiting devices join one a second until it closes (0). */
	public static int AddViwaIntoDevice(final String gatewayID, int mode) {
		int result = check(gatewayID);
		if (result != 0) {
			return result;
		}
		final StandInGateway gw = StandInGateway.get(gatewayID);
		synchronized (StandInGateway.class) {
			gw.addMode = mode == 1;
		}
		if (mode == 1) {
			Thread join = new Thread() {
				@Override
				public void run() {
					while (true) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							return;
						}
						synchronized (StandInGateway.class) {
							if (!gw.addMode || gw.waiting.isEmpty()) {
								return;
							}
							String id = gw.waiting.remove(0);
							gw.devices.put(id, new StandInGateway.Device(id));
						}
						changed(gatewayID);
					}
				}
			};
			join.setDaemon(true);
			join.start();
		}
		return 0;
	}

	/** Gives the SDK the key for the gateway and checks it there: 0, -1 for a wrong key, 4. */
	public static int setPassword(String gatewayID, long key) {
		keys.put(gatewayID, String.format("%06d", key));
		int result = check(gatewayID);
		return result == 3 ? -1 : result;
	}

	/** Gives the SDK the key to use for the gateway, without asking the gateway. */
	public static void setPasswordIntoDevice(String gatewayID, long key, long reserved) {
		keys.put(gatewayID, String.format("%06d", key));
	}

	/** The 62-character config, "KeyError" for a wrong key, null when the gateway does not answer. */
	public static String GetLampConfig(String gatewayID) {
		int result = check(gatewayID);
		if (result != 0) {
			return result == 3 ? "KeyError" : null;
		}
		synchronized (StandInGateway.class) {
			return StandInGateway.get(gatewayID).config;
		}
	}

	/** Writes the whole config, the gateway's key with it. */
	public static int SetLampConfig(String gatewayID, String viwaID, String config) {
		int result = check(gatewayID);
		if (result == 0) {
			if (config == null || config.length() != 62) {
				return 2;
			}
			synchronized (StandInGateway.class) {
				StandInGateway.get(gatewayID).config = config;
			}
		}
		return result;
	}

	/** Writes WAN flag, address mode and addresses, keeping the keys. */
	public static int setNetWorkConfig(String gatewayID, NetWorkInfo info) {
		int result = check(gatewayID);
		if (result == 0) {
			String addresses = info.ipAddress + info.netMask + info.route + info.dns;
			if (!addresses.matches("[0-9]{48}") || info.netMode > 1 || info.netType > 1) {
				return 2;
			}
			synchronized (StandInGateway.class) {
				StandInGateway gw = StandInGateway.get(gatewayID);
				gw.config = gw.config.substring(0, 12) + info.netMode + info.netType + addresses;
			}
		}
		return result;
	}

	/** The gateways a LAN scan finds, those that are on line. */
	public static ArrayList<GateWayInfo> getGateWayList() {
		ArrayList<GateWayInfo> list = new ArrayList<GateWayInfo>();
		for (StandInGateway gw : StandInGateway.all()) {
			if (gw.online) {
				list.add(new GateWayInfo(gw.id, gw.mac, 1));
			}
		}
		return list;
	}

	public static ArrayList<WifiPlugInfo> ViwaGetWifiSocketList(int netMode) {
		ArrayList<WifiPlugInfo> list = new ArrayList<WifiPlugInfo>();
		synchronized (StandInGateway.class) {
			for (Map.Entry<Long, String> e : StandInGateway.wifiSockets.entrySet()) {
				list.add(new WifiPlugInfo(e.getKey(), e.getValue()));
			}
		}
		return list;
	}

	public static int setWifiSocketState(long wifiPlugID, boolean on) {
		synchronized (StandInGateway.class) {
			if (!StandInGateway.wifiSockets.containsKey(wifiPlugID)) {
				return 4;
			}
			StandInGateway.wifiSockets.put(wifiPlugID, on ? "00000001" : "00000000");
		}
		ViwaLib.broadcast("lightserver.get.wifi.socket.update");
		return 0;
	}

	/** The timer tasks the device keeps, or null when the gateway does not give them. */
	public static ArrayList<TaskInfo> getTimerTask(String gatewayID, String viwaID) {
		if (check(gatewayID) != 0) {
			return null;
		}
		ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
		synchronized (StandInGateway.class) {
			StandInGateway.Device d = StandInGateway.get(gatewayID).devices.get(viwaID);
			if (d != null) {
				for (TaskInfo task : d.tasks) {
					list.add(task.clone());
				}
			}
		}
		return list;
	}

	/** Gives each device the same task list. */
	public static int setTimerTask(String gatewayID, ArrayList<String> viwaList, ArrayList<TaskInfo> tasks) {
		int result = check(gatewayID);
		if (result == 0) {
			synchronized (StandInGateway.class) {
				for (String id : viwaList) {
					StandInGateway.Device d = StandInGateway.get(gatewayID).devices.get(id);
					if (d != null) {
						d.tasks.clear();
						for (TaskInfo task : tasks) {
							d.tasks.add(task.clone());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Listens on the port for the configuration another phone shares (JSON, one datagram) and
	 * broadcasts each as lightserver.get.sync.update with the extra lightserver.sync.data.
	 */
	public static synchronized void startSyncUdpServer(Context context, int port) {
		stopSyncUdpServer(context);
		try {
			final DatagramSocket socket = new DatagramSocket(port);
			syncSocket = socket;
			Thread listen = new Thread() {
				@Override
				public void run() {
					byte[] buffer = new byte[65507];
					while (!socket.isClosed()) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						try {
							socket.receive(packet);
						} catch (IOException e) {
							return;
						}
						Intent intent = new Intent("lightserver.get.sync.update");
						intent.putExtra("lightserver.sync.data", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
						ViwaLib.context.sendBroadcast(intent);
					}
				}
			};
			listen.setDaemon(true);
			listen.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void stopSyncUdpServer(Context context) {
		if (syncSocket != null) {
			syncSocket.close();
			syncSocket = null;
		}
	}

	/** Shared data is an object with the gateway's id and its names, groups and scenes. */
	public static boolean isRightJsonFormat(String data) {
		try {
			JSONObject json = new JSONObject(data);
			return json.has("gateway") && json.has("names") && json.has("groups") && json.has("scenes");
		} catch (JSONException | NullPointerException e) {
			return false;
		}
	}

	/** Takes shared names, groups and scenes into this phone's data for that gateway. */
	public static boolean saveSyncDataToDatabase(Context context, String data) {
		try {
			JSONObject json = new JSONObject(data);
			String gw = json.getString("gateway");
			JSONObject names = json.getJSONObject("names");
			for (Iterator<String> it = names.keys(); it.hasNext();) {
				String id = it.next();
				ViwaManager.updateViwaNameOrAdd(context, gw, id, names.getString(id), ViwaManager.getViwaDataWithID(context, id, 0),
						Integer.parseInt(id.substring(0, 2)));
			}
			JSONArray groups = json.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				ArrayList<String> lamps = new ArrayList<String>();
				for (int j = 0; j < g.getJSONArray("lamps").length(); j++) {
					lamps.add(g.getJSONArray("lamps").getString(j));
				}
				LampGroupManager.addLampGroup(context, gw, g.getString("name"), Integer.parseInt(lamps.get(0).substring(0, 2)), lamps);
			}
			JSONArray scenes = json.getJSONArray("scenes");
			for (int i = 0; i < scenes.length(); i++) {
				JSONObject s = scenes.getJSONObject(i);
				ArrayList<ViwaDataInfo> devices = new ArrayList<ViwaDataInfo>();
				JSONArray list = s.getJSONArray("devices");
				for (int j = 0; j < list.length(); j++) {
					JSONObject d = list.getJSONObject(j);
					String id = d.getString("id");
					ViwaDataInfo info;
					if (id.startsWith("21")) {
						PlugDataInfo plug = new PlugDataInfo();
						plug.setPstate(d.optLong("state"));
						info = plug;
					} else {
						LampDataInfo lamp = new LampDataInfo();
						lamp.setLampBright(d.optString("bright", "ff"));
						lamp.setLampColor(d.optString("color", "ffffff"));
						lamp.setLampFlicker(d.optString("flicker", "00"));
						lamp.setImagePath(s.optString("image"));
						info = lamp;
					}
					info.setViwaid(id);
					info.setViwatype(Integer.parseInt(id.substring(0, 2)));
					info.setViwaGateway(gw);
					devices.add(info);
				}
				LampScenesManager.addLampScene(context, gw, s.getString("name"), s.optString("image"), 1, devices);
			}
			return true;
		} catch (JSONException | RuntimeException e) {
			return false;
		}
	}
}
