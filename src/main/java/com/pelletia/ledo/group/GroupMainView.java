/*
 * Lists the device groups of the current gateway and opens the matching control screen when a
 * group is tapped. onResume reads the gateway ID, loads the groups from LampGroupManager and
 * starts FressThread, which fetches the devices off the UI thread and then binds groups and
 * devices to the adapter on the UI thread. While the activity is resumed, ViwaReceiver reacts to
 * the update broadcast: it refreshes the devices, copies each group's matching device state into
 * the stored group data and rebinds. Three control screens get this activity as a static listener
 * and call onUpdateGroupState, which rebinds one group and makes the next onResume skip its
 * reload.
 */
package com.pelletia.ledo.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelletia.ledo.DragTextActivity;
import com.pelletia.ledo.setting.SettingActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UpdateDevStateListener;
import com.pelletia.ledo.viwa.lamp.WarmLampActivity;
import com.pelletia.ledo.viwa.lamp.WhiteLampActivity;
import com.pelletia.ledo.viwa.plug.PlugActivity;
import com.pelletia.ledo.widget.CustomCircle;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.util.ArrayList;

/**
 * 分组主界面
 */
public class GroupMainView extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, UpdateDevStateListener {

	private ImageButton btnAdd;
	private ImageButton settingBtn;
	private ListView listView;
	private GroupMainAdapter groupAdapter;

	/**
	 * Devices of mGatewayID as last fetched by FressThread or the receiver; handed to the adapter
	 * and to the add screen, so it holds whatever the last refresh stored.
	 */
	private ArrayList<ViwaInfo> viwas;
	/**
	 * Groups of mGatewayID; list positions match adapter rows, which onItemClick relies on.
	 */
	private ArrayList<LampGroup> lampGroupList;
	private BroadcastReceiver viwaReceiver;
	private IntentFilter intentFilter;

	/**
	 * Empty until onResume reads the current gateway; every device and group query is keyed on it.
	 */
	private String mGatewayID = "";

	/**
	 * First visible row and its pixel offset, saved when scrolling stops and restored after
	 * rebinds.
	 */
	private int scrollPos = 0;
	private int scrollTop = 0;

	/**
	 * 是否需要刷新列表
	 */
	private boolean needFressList = true;

	/**
	 * The adapter starts empty and is filled by the first onResume; circle and conversation are
	 * set here because onResume reads them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_main_view);

		btnAdd = (ImageButton) findViewById(R.id.group_add_btn);
		settingBtn = (ImageButton) findViewById(R.id.group_setting_btn);
		settingBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.group_main_list);
		listView.setOnScrollListener(this);
		circle = (CustomCircle) findViewById(R.id.circle);

		groupAdapter = new GroupMainAdapter();

		btnAdd.setOnClickListener(this);// 添加设备
		listView.setOnItemClickListener(this);

		agent = new FeedbackAgent(this);
		conversation = agent.getDefaultConversation();
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The edit screen opens in add mode and receives the current device list; its result comes
		// back under GROUP_ADD_REQUEST_CODE.
		case R.id.group_add_btn:// 跳转到分组编辑界面
			intent.setClass(this, GroupModifyView.class);
			Bundle bundle = new Bundle();
			bundle.putString("group model", Parameter.GROUP_ADD);
			bundle.putSerializable(Parameter.GROUP_LAMP, viwas);
			intent.putExtras(bundle);
			startActivityForResult(intent, Parameter.GROUP_ADD_REQUEST_CODE);
			break;
		case R.id.group_setting_btn:
			// 跳转到设置界面
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The target screen depends on what the group holds. Checks run in the order plug, white,
	 * color, warm, and the first one that is true wins. Every branch then gets the same extras:
	 * group ID, stored group data, online device IDs and gateway ID.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		boolean isAllPlug = SysTool.isAllPlug(lampGroupList.get(position).getLamp_list());
		boolean isAllWhiteLamp = SysTool.isAllWhiteLamp(lampGroupList.get(position).getLamp_list());
		boolean isAllColorLamp = SysTool.isAllColorLamp(lampGroupList.get(position).getLamp_list());
		boolean isAllWarmLamp = SysTool.isAllWarmLamp(lampGroupList.get(position).getLamp_list());
		if (isAllPlug) {// 全是插座,跳转到插座分组界面
			bundle.putString(Parameter.GROUP_NAME, lampGroupList.get(position).getGroup_name());
			intent.setClass(this, PlugActivity.class);
			// The static listener lets the plug screen report changes back through
			// onUpdateGroupState.
			PlugActivity.updateDevStateListener = this;
		} else if (isAllWhiteLamp) {// 全是白光灯,跳转到白光灯控制
			intent.setClass(this, WhiteLampActivity.class);
			WhiteLampActivity.updateStateListener = this;
			bundle.putString(Parameter.GROUP_NAME, lampGroupList.get(position).getGroup_name());

		} else if (isAllColorLamp) {// 全是彩色灯,跳转到彩色灯控制
			intent.setClass(this, DragTextActivity.class);
			DragTextActivity.updateStateListener = this;
			bundle.putString(Parameter.DRAG_TITLE, lampGroupList.get(position).getGroup_name());
		} else if (isAllWarmLamp) {// 就是金色暖光灯
			intent.setClass(this, WarmLampActivity.class);
			bundle.putString(Parameter.GROUP_NAME, lampGroupList.get(position).getGroup_name());
		}
		bundle.putString(Parameter.DRAG_MODEL, "group model");
		bundle.putInt(Parameter.GROUP_ID, lampGroupList.get(position).getGroud_id());
		// The stored data is looked up with the type of the group's first device, so this needs a
		// non-empty lamp list.
		bundle.putSerializable(Parameter.LAMP_DATA_INFO, LampGroupManager.getGroupDataWithID(this, lampGroupList
				.get(position).getGroud_id(),
				SysTool.getViwaTypeWithID(lampGroupList.get(position).getLamp_list().get(0))));
		// Passes only the group's members that are online now; getViwaListOnline falls back to the
		// full stored list.
		bundle.putStringArrayList("viwaid_list", getViwaListOnline(mGatewayID, lampGroupList.get(position).getLamp_list()));// 获取当前在线的设备列表
		bundle.putString("GATEWAY_ID", mGatewayID);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 获取IVW在线列表，取获取数据库列表与当前在线列表的交集
	 * 
	 * @param gatewayID
	 * @param allDbViwaList
	 *            ：数据库中保存的在线和不在线列表
	 * @return 实际在线ViwaList 列表【实际在线】
	 */
	private ArrayList<String> getViwaListOnline(String gatewayID, ArrayList<String> allDbViwaList) {
		ArrayList<String> partOnlineViwaList = new ArrayList<String>();// 需要去的灯泡列表
		ArrayList<String> allOnlineViwaList = new ArrayList<String>();// 所有在线的灯泡

		// The intersection keeps the order of allDbViwaList because the loop below walks that
		// list.
		ArrayList<ViwaInfo> ViwaInfoList = SysTool.orderViwaInfoList(ViwaHandle.getLampInfoWithGateWayID(gatewayID));// 当前在线列表
		for (ViwaInfo viwaInfo : ViwaInfoList) {
			allOnlineViwaList.add(viwaInfo.getViwaID());// 获取当前所有在线的ViwaID
		}
		for (String item : allDbViwaList) {
			if (allOnlineViwaList.contains(item))
				partOnlineViwaList.add(item);// 求交集
		}
		// Example: stored [A,B,C] with online [B,D] gives [B]; with online [D] the intersection is
		// empty, so [A,B,C] is returned unchanged.
		return partOnlineViwaList.size() != 0 ? partOnlineViwaList : allDbViwaList; // 如果交集列表为0时返回数据库中的灯泡IDList
	}

	public void onUpdateViwaState(ViwaInfo lampinfo) {
	}

	/**
	 * Reloads all groups, finds the one with gourpID and attaches its stored data. If nothing is
	 * stored, it builds the data from the reported device instead. Plug groups are read with type
	 * 21, and lamp groups of types 25–27 are all read with 26, the same keys the receiver stores
	 * under.
	 */
	public void onUpdateGroupState(int gourpID, ViwaInfo lampinfo) {
		// Clearing the flag makes the next onResume skip its reload and FressThread once, keeping
		// the list just built here.
		needFressList = false;
		try {
			lampGroupList = LampGroupManager.getLampGroupWithVGID(GroupMainView.this, mGatewayID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lampGroupList != null) {
			for (int i = 0; i < lampGroupList.size(); i++) {
				if (lampGroupList.get(i).getGroud_id() == gourpID) {
					switch (lampGroupList.get(i).getGroud_type()) {
					case 21:
						PlugDataInfo plugDataInfo = (PlugDataInfo) LampGroupManager.getGroupDataWithID(this, gourpID,
								21);
						if (plugDataInfo == null) {
							plugDataInfo = (PlugDataInfo) createDataInfoByViwaInfo(lampinfo);
						}
						lampGroupList.get(i).setGroupViwaDataInfo(plugDataInfo);
						break;
					case 25:
					case 26:
					case 27:
						LampDataInfo lampDataInfo = (LampDataInfo) LampGroupManager.getGroupDataWithID(this, gourpID,
								26);
						if (lampDataInfo == null) {
							lampDataInfo = (LampDataInfo) createDataInfoByViwaInfo(lampinfo);
							lampGroupList.get(i).setGroupViwaDataInfo(lampDataInfo);
						}
						lampGroupList.get(i).setGroupViwaDataInfo(lampDataInfo);
						break;
					default:
						break;
					}
					break;
				}
			}
		}
		groupAdapter.setAdapter(false, GroupMainView.this, mGatewayID, lampGroupList, viwas);
		// Binding goes through runOnUiThread so it works whichever thread calls this method.
		runOnUiThread(new Runnable() {
			public void run() {
				listView.setAdapter(groupAdapter);
				groupAdapter.notifyDataSetChanged();
				listView.setSelectionFromTop(scrollPos, scrollTop);
			}
		});
	}

	/**
	 * 
	 * @param viwaInfo
	 *            ：设备信息
	 * @return 转换后的设备状态数据对象
	 */
	private ViwaDataInfo createDataInfoByViwaInfo(ViwaInfo viwaInfo) {
		// Returns null for null input. Types 25–27 become LampDataInfo with brightness and color
		// copied. Any other type is built as plug data, so the argument must then really be a
		// PlugInfo or the cast fails.
		if (viwaInfo == null)
			return null;
		switch (viwaInfo.getViwaType()) {
		case 25:
		case 26:
		case 27:
			LampDataInfo lampDataInfo = new LampDataInfo();
			lampDataInfo.setViwaGateway(viwaInfo.getGateWayID());
			lampDataInfo.setViwatype(viwaInfo.getViwaType());
			lampDataInfo.setViwaid(viwaInfo.getViwaID());
			lampDataInfo.setLampBright(((LampInfo) viwaInfo).getLampBright());
			lampDataInfo.setLampColor(((LampInfo) viwaInfo).getLampColor());
			return lampDataInfo;
		default:
			PlugDataInfo plugDataInfo = new PlugDataInfo();
			plugDataInfo.setViwaGateway(viwaInfo.getGateWayID());
			plugDataInfo.setViwatype(viwaInfo.getViwaType());
			plugDataInfo.setViwaid(viwaInfo.getViwaID());
			plugDataInfo.setDelay(((PlugInfo) viwaInfo).getPlugDelay());
			plugDataInfo.setPstate(((PlugInfo) viwaInfo).getPlugState());
			return plugDataInfo;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The badge shows only while the feedback conversation has unread replies.
		int count = SysTool.feedBackNewReplyCount(this, conversation.getReplyList());
		if (count > 0) {
			circle.setVisibility(View.VISIBLE);
		} else {
			circle.setVisibility(View.GONE);
		}
		mGatewayID = SysTool.getCurrentGatewayID(this);
		// Automatic device detection is turned on only in intranet mode; onPause turns it off.
		if (ViwaLib.ViwaGetNetMode() == Parameter.IntraNetModel) {
			ViwaHandle.SetViwaAutoDetect(mGatewayID, true);
		}
		// A fresh receiver is registered on every resume and unregistered in onPause, so update
		// broadcasts arrive only while this screen is in front.
		viwaReceiver = new ViwaReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("lightserver.viwa.update");
		registerReceiver(viwaReceiver, intentFilter);
		// When onUpdateGroupState already rebuilt the list, this resume only resets the flag.
		if (!needFressList) {
			needFressList = true;
		} else {

			try {
				lampGroupList = LampGroupManager.getLampGroupWithVGID(GroupMainView.this, mGatewayID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new FressThread().start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Detection is switched off whatever the net mode, undoing the intranet-mode switch in
		// onResume.
		ViwaHandle.SetViwaAutoDetect(mGatewayID, false);
		if (viwaReceiver != null) {
			unregisterReceiver(viwaReceiver);
			viwaReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		SysTool.wantToExit(this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * State 0 is the idle state. Example: if row 5 is first and sits 12 pixels above the top,
	 * scrollPos becomes 5 and scrollTop becomes -12, and later rebinds return to that spot.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0) {
			scrollPos = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
			listView.setSelectionFromTop(scrollPos, scrollTop);
		}
	}

	/**
	 * Loads devices on a background thread, then swaps viwas and rebinds on the UI thread.
	 */
	class FressThread extends Thread {

		@Override
		public void run() {
			super.run();
			// In extranet mode devices come from the gateway's list. Otherwise they are queried
			// directly. The list and the adapter change on the UI thread, where the receiver and the
			// drawing use them.
			final ArrayList<ViwaInfo> devices;
			if (ViwaLib.ViwaGetNetMode() == Parameter.ExtraNetModel) {
				devices = ViwaHandle.getLampInfoWithGateWayID(mGatewayID);
			} else {
				devices = ViwaHandle.getViwaListDirect(mGatewayID);

			}
			runOnUiThread(new Runnable() {
				public void run() {
					viwas = devices;
					groupAdapter.setAdapter(false, GroupMainView.this, mGatewayID, lampGroupList, viwas);
					listView.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();
					listView.setSelectionFromTop(scrollPos, scrollTop);
				}
			});
		}

	}

	/**
	 * Rebuilds the group list on each update broadcast and writes fresh device state into every
	 * group's stored data.
	 */
	class ViwaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("lightserver.viwa.update")) {
				viwas = ViwaHandle.getLampInfoWithGateWayID(mGatewayID);
				try {
					lampGroupList = LampGroupManager.getLampGroupWithVGID(GroupMainView.this, mGatewayID);

					if (lampGroupList != null && viwas != null) {
						for (int i = 0; i < lampGroupList.size(); i++) {
							for (int j = 0; j < viwas.size(); j++) {
								// Finds the first device of this group that is online. The break
								// below stops the inner loop, so each group takes its state from
								// that one device only.
								if (lampGroupList.get(i).getLamp_list().contains(viwas.get(j).getViwaID())) {
									PlugDataInfo PlugData = null;
									LampDataInfo lampData = null;
									switch (viwas.get(j).getViwaType()) {
									case 21:
										PlugData = (PlugDataInfo) lampGroupList.get(i).getGroupViwaDataInfo();
										// Existing group data is updated in place with the
										// device's delay and on state; otherwise new data is built
										// from the device.
										if (PlugData != null) {// 如果已经有分组数据了,直接向Group里面拿，不再向前端要
											PlugData.setDelay(((PlugInfo) viwas.get(j)).getPlugDelay());
											PlugData.setPstate(((PlugInfo) viwas.get(j)).getPlugState());
										} else {
											PlugData = (PlugDataInfo) createDataInfoByViwaInfo(viwas.get(j));
										}
										// Writes the plug group's data back to storage under type
										// 21.
										LampGroupManager.updataLampGroup(GroupMainView.this, lampGroupList.get(i).getGroud_id(),
												PlugData, 21);
										break;
									case 25:
									case 26:
									case 27:
										lampData = (LampDataInfo) lampGroupList.get(i).getGroupViwaDataInfo();
										if (lampData != null) {
											lampData.setLampBright(((LampInfo) viwas.get(j)).getLampBright());
											lampData.setLampColor(((LampInfo) viwas.get(j)).getLampColor());
										} else {
											lampData = (LampDataInfo) createDataInfoByViwaInfo(viwas.get(j));
										}
										// All three lamp types are stored under type 26, which is
										// the key onUpdateGroupState reads back.
										LampGroupManager.updataLampGroup(GroupMainView.this, lampGroupList.get(i).getGroud_id(),
												lampData, 26);
										break;
									default:
										break;
									}
									break;
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// This rebind passes true, while the other two pass false. It also leaves the
				// scroll position as it is.
				groupAdapter.setAdapter(true, GroupMainView.this, mGatewayID, lampGroupList, viwas);
				listView.setAdapter(groupAdapter);
				groupAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Feedback agent created in onCreate; its default conversation supplies the replies counted in
	 * onResume.
	 */
	private FeedbackAgent agent;

	private Conversation conversation;

	/**
	 * Badge shown on the screen while there are unread feedback replies.
	 */
	private CustomCircle circle;

}
