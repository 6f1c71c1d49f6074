/*
 * Lists device groups, each with a name, an edit button and an on/off button, and switches whole
 * groups from that button. setAdapter must run first: initHash builds lampMap, one LampSwitch per
 * list index, holding each group's last known state. That state comes from the group's stored data
 * record, or else from the live device list passed in. A tap on the status button flips that entry
 * and marks it pending in first_buf. It then starts a LooperThread unless one is running. The
 * thread sends each pending entry to the gateway, updates the stored group record through
 * LampGroupManager, and posts results to the handler. The handler is bound to the thread that
 * builds the adapter.
 */
package com.pelletia.ledo.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.LampGroup;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.PlugDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GroupMainAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<LampGroup> groupList;
	private Context context;
	/**
	 * Keys are positions in groupList, so lookups by a row's tag find that row's switch.
	 */
	private HashMap<Integer, LampSwitch> lampMap;
	private String gwID;
	/**
	 * Volatile because the UI thread and LooperThread both read and write it. It ensures that only
	 * one send loop runs at a time.
	 */
	private volatile boolean isRuningThead = false;
	/**
	 * When true, getView takes button state from the live device list even when the group has
	 * stored data.
	 */
	private boolean freshBySDK = false;
	private ArrayList<ViwaInfo> viwas;

	/**
	 * Resets the running flag and rebuilds lampMap, which drops any pending toggles from an
	 * earlier call.
	 */
	public void setAdapter(boolean freshBySDK,Context context, String gwID,
			ArrayList<LampGroup> _list, ArrayList<ViwaInfo> mViwas) {
		this.context = context;
		this.groupList = _list;
		isRuningThead = false;
		this.gwID = gwID;
		viwas = mViwas;
		this.freshBySDK = freshBySDK;
		initHash(viwas);
	}

	@SuppressWarnings("unchecked")
	private void initHash(ArrayList<ViwaInfo> mviwas) {
		this.lampMap = new HashMap<Integer, LampSwitch>();
		if (groupList == null || groupList.size() == 0)
			return;
		int pos = 0;
		for (LampGroup item : groupList) {
			LampSwitch info = new LampSwitch();
			info.devList = item.getLamp_list();
			info.groupID = item.getGroud_id();
			// The first device ID decides the group's type, so a group with an empty device list
			// throws here. Types 25–27 are read as lamps and 21 as a plug.
			switch (SysTool.getViwaTypeWithID(item.getLamp_list().get(0))) {
			case 25:
			case 26:
			case 27:
				// With no stored record, the last matching live lamp wins. With no match, the
				// defaults "ffffff" and "ff" stay.
				LampDataInfo data = (LampDataInfo)item.getGroupViwaDataInfo();
				if(data == null)
				{
					if(mviwas != null)
					{
						for(ViwaInfo viwaInfo : mviwas)
						{
							if(item.getLamp_list().contains(viwaInfo.getViwaID()))
							{
								info.color = ((LampInfo)viwaInfo).getLampColor();
								info.bright = ((LampInfo)viwaInfo).getLampBright();
							}
						}
					}
				}
				else
				{
					info.color = ((LampDataInfo) item.getGroupViwaDataInfo())
							.getLampColor();
					info.bright = ((LampDataInfo) item.getGroupViwaDataInfo())
							.getLampBright();
				}

				// Brightness equal to LAMP_OFF means off (0). Any other value means on (1).
				if (info.bright.equals(Parameter.LAMP_OFF))
					info.switchStatus = 0;
				else
					info.switchStatus = 1;

				// Groups of any other type get no entry, but pos still advances so keys stay equal
				// to list indices.
				lampMap.put(pos, info);
				break;
			case 21:
				if (item.getGroupViwaDataInfo() == null) {
					if(mviwas != null)
					{
						for (ViwaInfo viwaInfo : mviwas) {
							if (viwaInfo.getViwaID().equals(
									item.getLamp_list().get(0))) {
								// Any nonzero plug state counts as on.
								info.switchStatus = ((PlugInfo) viwaInfo)
										.getPlugState() == 0 ? 0 : 1;
							}
						}
					}
				} else {
					info.switchStatus = ((PlugDataInfo) item
							.getGroupViwaDataInfo()).getPstate() == 0 ? 0 : 1;
				}
				lampMap.put(pos, info);
				break;
			}

			pos++;
		}
	}

	public int getCount() {
		return groupList != null ? groupList.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the view holder kept in the row's tag when a recycled view is passed in.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		groupItem group = new groupItem();
		int pos = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_adapter_view, null);
			group.logo = (ImageView) convertView
					.findViewById(com.pelletia.tikteck.R.id.group_main_light_logo);
			group.edit = (ImageButton) convertView
					.findViewById(com.pelletia.tikteck.R.id.group_main_light_edit);
			group.status = (Button) convertView
					.findViewById(com.pelletia.tikteck.R.id.group_main_light_status);
			group.name = (TextView) convertView
					.findViewById(com.pelletia.tikteck.R.id.group_main_light_name);
			convertView.setTag(group);
		} else {
			group = (groupItem) convertView.getTag();
		}

		if (SysTool.isAllWhiteLamp(groupList.get(position).getLamp_list())) {
			group.logo
					.setBackgroundResource(com.pelletia.tikteck.R.drawable.group_white);

		} else {
			group.logo
					.setBackgroundResource(com.pelletia.tikteck.R.drawable.group_white);

		}

		// 显示开关状态
		switch (groupList.get(position).getGroud_type()) {
		case 21:
			// Shows the state of the first live device that belongs to the group. With no such
			// device, or no device list at all, it shows off.
			if (freshBySDK || groupList.get(position).getGroupViwaDataInfo() == null) {
				ArrayList<String> mList = groupList.get(position).getLamp_list();
				if (mList != null && mList.size() > 0) {
					boolean isSet = false;
					if (viwas != null) {
						for (ViwaInfo item : viwas) {
							if (mList.contains(item.getViwaID())) {
								if (((PlugInfo)item).getPlugState() == 0)
									group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
								else
									group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_on);
								isSet = true;
								break;
							}
						}
						if (!isSet)
							group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
					} else
						group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
				} else
					group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
			} else {
				// Only a stored state of exactly 1 shows on.
				if (((PlugDataInfo) groupList.get(position)
						.getGroupViwaDataInfo()).getPstate() == 1)
					group.status
							.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_on);
				else
					group.status
							.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
			}
			break;
		case 27:
		case 26:
		case 25:
			if (freshBySDK || groupList.get(position).getGroupViwaDataInfo() == null) {
				ArrayList<String> mList = groupList.get(position).getLamp_list();
				if (mList != null && mList.size() > 0) {
					boolean isSet = false;
					if (viwas != null) {
						for (ViwaInfo item : viwas) {
							if (mList.contains(item.getViwaID())) {
								if (((LampInfo)item).getLampBright().equals(Parameter.LAMP_OFF))
									group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
								else
									group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_on);
								isSet = true;
								break;
							}
						}
						if (!isSet)
							group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
					} else
						group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
				} else
					group.status.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
			} else {
				// A lamp shows off only when its stored brightness equals LAMP_OFF.
				if (((LampDataInfo) groupList.get(position)
						.getGroupViwaDataInfo()).getLampBright().equals(
						Parameter.LAMP_OFF))
					group.status
							.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
				else
					group.status
							.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_on);
			}
			break;

		}

		group.name.setText(groupList.get(position).getGroup_name());
		group.edit.setOnClickListener(this);
		// Both buttons carry the row position, which onClick uses to index groupList and lampMap.
		group.edit.setTag(pos);
		group.status.setOnClickListener(this);
		group.status.setTag(pos);

		return convertView;
	}

	class groupItem {
		ImageView logo;
		ImageButton edit;
		Button status;
		TextView name;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelletia.tikteck.R.id.group_main_light_edit:
			// The edit screen gets the group's device list, name, ID and edit mode. Its result is
			// delivered to the hosting Activity with GROUP_EDIT_REQUEST_CODE.
			int pos = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.setClass(context, GroupModifyView.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(Parameter.GROUP_DB_LAMP, groupList.get(
					pos).getLamp_list());
			bundle.putString(Parameter.GROUP_NAME, groupList.get(pos)
					.getGroup_name());
			bundle.putString("group model", Parameter.GROUP_EDIT);
			bundle.putInt(Parameter.GROUP_ID, groupList.get(pos).getGroud_id());
			// The result comes back to the hosting Activity, so context must be an Activity.
			intent.putExtras(bundle);
			((Activity) context).startActivityForResult(intent,
					Parameter.GROUP_EDIT_REQUEST_CODE);
			break;
		case com.pelletia.tikteck.R.id.group_main_light_status:
			pos = (Integer) v.getTag();
			// Only groups of types 21 and 25–27 have an entry here.
			LampSwitch mSwitch = lampMap.get(pos);
			// Anything other than 0 becomes 0, so an unset -1 toggles to off and 1 toggles to off.
			// Only 0 becomes 1.
			mSwitch.switchStatus = (mSwitch.switchStatus == 0 ? 1 : 0);
			// Any non-null value marks the entry as waiting to be sent. LooperThread clears it.
			mSwitch.first_buf = "qjp";
			if (mSwitch.switchStatus == 1)
				v
						.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_on);
			else
				v
						.setBackgroundResource(com.pelletia.tikteck.R.drawable.plug_state_off);
			// A thread that is already running picks up this toggle itself, either in its loop or
			// on its second pass. The flag is set here, so a second tap starts no second thread.
			if (!isRuningThead) {
				isRuningThead = true;
				LooperThread mThread = new LooperThread();
				mThread.start();
			}
			break;
		}
	}

	/**
	 * The shared record for one group, written by the UI thread on taps and read by LooperThread.
	 */
	class LampSwitch {
		int groupID;
		ArrayList<String> devList;
		int switchStatus = -1;// 用于判断是否设置过状态
		String color = "ffffff";
		String bright = "ff";
		String first_buf;
		int position = 0;

	}

	/**
	 * What 3 opens the gateway key dialog unless one is already shown. What 5 shows a WLAN-mode
	 * toast. Other codes fall through with no action.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (!SysTool.showPwdDialog)
					SysTool.showSetKeyDialog(context, gwID, false, false,
							false, false);
				break;
			case 5:
				CustomToast.showToast(context, R.string.need_open_wlan_mode,
						3000);
				break;
			}
		}
	};

	/**
	 * A single pass only sends what the gateway listed as online when the thread started.
	 */
	class LooperThread extends Thread {
		public void run() {
			try {

				isRuningThead = true;

				ArrayList<ViwaInfo> devs = ViwaHandle
						.getLampInfoWithGateWayID(gwID);
				ArrayList<String> onlineDevs = new ArrayList<String>();
				if (devs != null) {
					for (int i = 0; i < devs.size(); i++) {
						onlineDevs.add(devs.get(i).getViwaID());
					}
				}

				// Two full sweeps, so an entry marked after the first sweep passed it is still
				// sent.
				int doubleCheck = 2;
				for (int i = 0; i < doubleCheck; i++) {
					for (Iterator<Integer> iter = lampMap.keySet().iterator(); iter
							.hasNext();) {
						int key = iter.next();
						LampSwitch lampSwitch = lampMap.get(key);
						while (lampSwitch.first_buf != null) {
							// Cleared before the send, so a tap made during the send marks the entry
							// again and the loop sends it too.
							lampSwitch.first_buf = null;
							int result = -1;
							switch (SysTool.getViwaTypeWithID(lampSwitch.devList.get(0))) {
							case 25:
							case 26:
							case 27:
								// A null color ends the whole run, leaving later pending entries
								// unsent until the next tap starts a thread.
								if (lampSwitch.color == null) {
									isRuningThead = false;
									return;
								}
								// Up to two tries. A result of 0 stops the retries.
								for (int k = 0; k < 2; k++) {
									ArrayList<String> setDevs = new ArrayList<String>();
									for (String item : lampSwitch.devList) {
										if (onlineDevs.contains(item)) {
											setDevs.add(item);
										}
									}
									// The stored group record is updated before each send,
									// whatever the send returns.
									LampGroupManager
											.updataLampGroup(
													context,
													lampSwitch.groupID,
													getViwaDataByLampSwitch(
															key, lampSwitch),
													SysTool
															.getViwaTypeWithID(lampSwitch.devList
																	.get(0)));
									// Black is sent as white. An "on" switch with stored
									// brightness LAMP_OFF is sent as LAMP_ON, otherwise its own
									// brightness. An "off" switch is always sent as LAMP_OFF.
									result = ViwaHandle
											.SetLampState(
													gwID,
													setDevs,
													lampSwitch.color
															.equals("000000") ? "ffffff"
															: lampSwitch.color,
													lampSwitch.switchStatus == 1 ? (lampSwitch.bright
															.equals(Parameter.LAMP_OFF) ? Parameter.LAMP_ON
															: lampSwitch.bright)
															: Parameter.LAMP_OFF);
									if (result == 0)
										break;
								}
								break;
							// 智能插座
							case 21:
								if (lampSwitch.switchStatus == -1) {
									isRuningThead = false;
									return;
								}
								for (int k = 0; k < 2; k++) {
									ArrayList<ViwaInfo> plugs = getPlugDataInfo(
											onlineDevs, lampSwitch);
									// With no online plug in the group, the run ends at once.
									if (plugs == null || plugs.size() <= 0) {
										isRuningThead = false;
										return;
									}
									LampGroupManager
											.updataLampGroup(
													context,
													lampSwitch.groupID,
													getViwaDataByLampSwitch(
															key, lampSwitch),
													SysTool
															.getViwaTypeWithID(lampSwitch.devList
																	.get(0)));
									result = ViwaHandle.setViwaState(gwID,
											plugs);
									if (result == 0)
										break;
									else
										continue;
								}
								break;
							}

							switch (result) {
							case 1:
								handler.sendEmptyMessage(1);
								break;
							case 2:
								handler.sendEmptyMessage(2);
								break;
							case 3:
								// Retries with the default gateway's key. Only if that fails is
								// the key dialog requested through message 3.
								int ret = SysTool.setKeyForGateway(context,
										gwID, String.valueOf(SysTool
												.getKeyFromDefaultGateway(
														context, gwID)));
								if (ret != 0)
									handler.sendEmptyMessage(3);
								break;
							case 4:
								// Message 5 is sent only when the network is connecting but the
								// gateway's WLAN mode is closed. Every other path sends 4.
								if (Parameter.IntraNetModel == ViwaLib
										.ViwaGetNetMode()
										&& SysTool.isWifiConnected(context)) {
									handler.sendEmptyMessage(4);
								} else {
									boolean isNetworkReady = SysTool
											.isNetworkConnecting(context);
									boolean isOpenWLan = SysTool
											.isOpenWLanMode(gwID);

									if (isNetworkReady && isOpenWLan) {
										handler.sendEmptyMessage(4);
									} else {
										if (!isNetworkReady)
											handler.sendEmptyMessage(4);
										else if (!isOpenWLan)
											handler.sendEmptyMessage(5);
									}
								}
								break;
							}

							// Waits 300 ms before the next send.
							Thread.sleep(300);
						}
					}
				}
			} catch (Exception e) {
				// The flag is cleared so the next tap can start a new thread.
				e.printStackTrace();
				isRuningThead = false;
			}
			isRuningThead = false;
		}
	}

	/**
	 * Builds a fresh record from the first live device in viwas that belongs to the group. Returns
	 * null when viwas is null, no device matches, or the type is none of 21 and 25–27.
	 */
	private ViwaDataInfo createViwaDataInfo(LampSwitch mSwitch){
		if(viwas != null){
			for(ViwaInfo viwaInfo : viwas){
				if(mSwitch.devList.contains(viwaInfo.getViwaID())){
					switch (SysTool.getViwaTypeWithID(mSwitch.devList.get(0))) {
					case 21:
						PlugDataInfo pInfo = new PlugDataInfo();
						pInfo.setDelay(((PlugInfo)viwaInfo).getPlugDelay());
						pInfo.setPstate(((PlugInfo)viwaInfo).getPlugState());
						pInfo.setViwaGateway(gwID);
						pInfo.setViwatype(SysTool.getViwaTypeWithID(mSwitch.devList
								.get(0)));
						pInfo.setViwaid(viwaInfo.getViwaID());
						return pInfo;
					case 27:
					case 26:
					case 25:
						LampDataInfo info = new LampDataInfo();
						info.setLampBright(((LampInfo)viwaInfo).getLampBright());
						info.setLampColor(((LampInfo)viwaInfo).getLampColor());
						info.setViwaGateway(gwID);
						info.setViwatype(SysTool.getViwaTypeWithID(mSwitch.devList.get(0)));
						info.setViwaid(viwaInfo.getViwaID());
						return info;
					}
				}
			}
		}
		return null;
	}
	/**
	 * pos is a lampMap key and so a groupList index. The result carries the toggled state: a plug
	 * gets state 0 or 1 with delay 0, and a lamp gets LAMP_OFF or its on brightness.
	 */
	private ViwaDataInfo getViwaDataByLampSwitch(int pos, LampSwitch mSwitch) {
		ViwaDataInfo viwaDataInfo = groupList.get(pos).getGroupViwaDataInfo();
		if(viwaDataInfo == null){
			viwaDataInfo = createViwaDataInfo(mSwitch);
		}
		if (viwaDataInfo == null)
			return null;
		// Switches on the group's stored type, while callers use the type of the first device ID.
		switch (groupList.get(pos).getGroud_type()) {
		case 21:
			if (mSwitch.switchStatus == 0)
				((PlugDataInfo) viwaDataInfo).setPstate(0L);
			else
				((PlugDataInfo) viwaDataInfo).setPstate(1L);

			((PlugDataInfo) viwaDataInfo).setDelay(0L);
			break;

		case 27:
		case 26:
		case 25:
			if (mSwitch.switchStatus == 0)
				((LampDataInfo) viwaDataInfo)
						.setLampBright(Parameter.LAMP_OFF);
			else
				((LampDataInfo) viwaDataInfo)
						.setLampBright((mSwitch.bright
								.equals(Parameter.LAMP_OFF) ? Parameter.LAMP_ON
								: mSwitch.bright));

			break;
		}

		return viwaDataInfo;
	}

	/**
	 * Each online device in the group becomes a new plug entry with the switch's state and zero
	 * delay. Offline devices are left out, so the list can be empty.
	 */
	private ArrayList<ViwaInfo> getPlugDataInfo(ArrayList<String> onlineDevs,
			LampSwitch mSwitch) {
		ArrayList<ViwaInfo> plugs = new ArrayList<ViwaInfo>();
		for (String item : mSwitch.devList) {
			if (onlineDevs.contains(item)) {
				PlugInfo info = new PlugInfo();
				info.setViwaID(item);
				info.setGateWayID(gwID);
				info.setViwaType(21);
				info.setPlugDelay(0L);
				info.setPlugState(mSwitch.switchStatus);
				plugs.add(info);
			}
		}
		return plugs;
	}

}
