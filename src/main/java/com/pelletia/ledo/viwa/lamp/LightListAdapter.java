/*
 * Backs a list whose positions run first over the gateway devices and then over the Wi-Fi sockets,
 * so every lookup in the second part subtracts lights.size(). getView draws each row and tags its
 * switch with the position. onClick reads that tag, updates the row ahead of the reply, reports
 * the change through the callback and sends the command on a worker thread. answer handles the
 * gateway's reply there.
 */
package com.pelletia.ledo.viwa.lamp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.LampInfo;
import com.pelletia.viwa.PlugInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.WifiPlugInfo;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;
import com.pelletia.viwa.provider.ViwaManager;

import java.util.ArrayList;

/**
 * The device list: the gateway's devices, then the Wi-Fi sockets. Each row shows the device's
 * name and state; its switch sends the other state and reports it through the callback as
 * (type, row, new brightness or plug state).
 */
public class LightListAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final CustomInterface.ICallBack callBack;
	private ArrayList<ViwaInfo> lights = new ArrayList<ViwaInfo>();
	private ArrayList<WifiPlugInfo> wifiPlugs = new ArrayList<WifiPlugInfo>();
	private ArrayList<String> masterList;

	public LightListAdapter(Context context, CustomInterface.ICallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * Null lists become empty ones so getCount and the position checks keep working, while
	 * masterList may stay null and getView checks for that. Nothing is redrawn until
	 * mNotifyDataSetChanged is called.
	 */
	public void setLightAdater(ArrayList<ViwaInfo> lights, ArrayList<WifiPlugInfo> wifiPlugs, ArrayList<String> masterList) {
		this.lights = lights == null ? new ArrayList<ViwaInfo>() : lights;
		this.wifiPlugs = wifiPlugs == null ? new ArrayList<WifiPlugInfo>() : wifiPlugs;
		this.masterList = masterList;
	}

	public void mNotifyDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lights.size() + wifiPlugs.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 lights and 2 Wi-Fi sockets, position 4 maps to wifiPlugs.get(1).
		return position < lights.size() ? lights.get(position) : wifiPlugs.get(position - lights.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both branches below set the name, logo, master marker and switch
		// image again rather than keep the previous row's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.light_item_layout, parent, false);
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.light_view_item_logo);
		TextView name = (TextView) convertView.findViewById(R.id.light_view_Item_name);
		ImageView master = (ImageView) convertView.findViewById(R.id.light_view_item_master);
		ImageView slip = (ImageView) convertView.findViewById(R.id.light_view_item_slip_switch);
		boolean on;
		if (position < lights.size()) {
			ViwaInfo info = lights.get(position);
			name.setText(ViwaManager.getViwaNameWithID(context, info.getViwaID()));
			master.setVisibility(masterList != null && masterList.contains(info.getViwaID()) ? View.VISIBLE : View.GONE);
			logo.setImageResource(SysTool.getViwaIconWithType(info.getViwaType()));
			if (info instanceof PlugInfo) {
				on = ((PlugInfo) info).getPlugState() != 0;
			} else {
				// A plug is on for any non-zero state and a lamp for any brightness other than
				// LAMP_OFF. A device that is neither is always drawn off.
				on = info instanceof LampInfo && !Parameter.LAMP_OFF.equals(((LampInfo) info).getLampBright());
			}
		} else {
			WifiPlugInfo plug = wifiPlugs.get(position - lights.size());
			logo.setImageResource(R.drawable.wifi_socket_logo);
			name.setText(context.getString(R.string.smart_wifi_dev) + " " + plug.getWifiPlugID());
			master.setVisibility(View.GONE);
			on = !plug.getWifiPlugState().equals("00000000");
		}
		slip.setImageResource(on ? R.drawable.on : R.drawable.off);
		slip.setTag(position);
		slip.setOnClickListener(this);
		return convertView;
	}

	/** The switch: the row's other state goes to the device on a worker thread. */
	@Override
	public void onClick(View v) {
		final int position = (Integer) v.getTag();
		// Wi-Fi sockets get no early update or callback and return before notifyDataSetChanged.
		// The request asks for on exactly when the current state is "00000000".
		if (position >= lights.size()) {
			final WifiPlugInfo plug = wifiPlugs.get(position - lights.size());
			new Thread() {
				@Override
				public void run() {
					ViwaHandle.setWifiSocketState(plug.getWifiPlugID(), plug.getWifiPlugState().equals("00000000"));
				}
			}.start();
			return;
		}
		final ViwaInfo info = lights.get(position);
		final String gatewayID = info.getGateWayID() != null ? info.getGateWayID() : SysTool.getCurrentGatewayID(context);
		final ArrayList<String> ids = new ArrayList<String>();
		ids.add(info.getViwaID());
		// Type 21 is cast to PlugInfo, so every device of that type must be one. The new state is
		// reported before the request is sent, and on failure the undo reports 1 - state. For
		// example, an off plug (0) is reported as 1, then as 0 again.
		if (info.getViwaType() == 21) {
			final int state = ((PlugInfo) info).getPlugState() == 0 ? 1 : 0;
			callBack.CallBack(21, position, state);
			new Thread() {
				@Override
				public void run() {
					answer(gatewayID, ViwaHandle.setViwaState(gatewayID, SysTool.getPlugArrayList(gatewayID, ids, 0, state)), () -> callBack.CallBack(21, position, 1 - state));
				}
			}.start();
		} else if (info instanceof LampInfo) {
			final LampInfo lamp = (LampInfo) info;
			String bright = Parameter.LAMP_OFF;
			// Turning a lamp on restores its saved brightness when the stored record is a
			// LampDataInfo that is not off, and otherwise uses LAMP_ON. Turning it off always
			// sends LAMP_OFF.
			if (Parameter.LAMP_OFF.equals(lamp.getLampBright())) {
				ViwaDataInfo saved = ViwaManager.getViwaDataWithID(context, info.getViwaID(), info.getViwaType());
				bright = saved instanceof LampDataInfo && !Parameter.LAMP_OFF.equals(((LampDataInfo) saved).getLampBright())
						? ((LampDataInfo) saved).getLampBright() : Parameter.LAMP_ON;
			}
			final String newBright = bright, oldBright = lamp.getLampBright();
			callBack.CallBack(info.getViwaType(), position, newBright);
			// The lamp object changes before the thread starts so that the notifyDataSetChanged
			// below draws the new state. The undo puts oldBright back on the UI thread.
			lamp.setLampBright(newBright);
			new Thread() {
				@Override
				public void run() {
					answer(gatewayID, ViwaHandle.SetLampState(gatewayID, ids, lamp.getLampColor(), newBright), () -> lamp.setLampBright(oldBright));
				}
			}.start();
		}
		// Devices that are neither type 21 nor a LampInfo send nothing but still redraw.
		notifyDataSetChanged();
	}

	/**
	 * The gateway's answer to a switch, as the lamp screens take it: 3 gives the saved key and asks
	 * for one where that is refused, 4 tells that the gateway does not answer. Where the answer is
	 * not 0, undo puts the row back to the device's state.
	 */
	private void answer(final String gatewayID, final int result, final Runnable undo) {
		// This runs on the worker thread, so setKeyForGateway is called before anything is posted.
		// Only a non-zero answer from it for result 3 leads to the key dialog, and a result of 0
		// leaves the early update in place.
		final boolean askKey = result == 3 && SysTool.setKeyForGateway(context, gatewayID, "") != 0;
		if (result != 0) {
			((Activity) context).runOnUiThread(() -> {
				undo.run();
				notifyDataSetChanged();
				// askKey can be true only for result 3, so a result of 4 always reaches the toast.
				// A result of 3 while SysTool.showPwdDialog is set shows nothing beyond the undo.
				if (askKey && !SysTool.showPwdDialog) {
					SysTool.showSetKeyDialog(context, gatewayID, false, false, false, false);
				} else if (result == 4) {
					CustomToast.showToast(context, R.string.net_exception, 3000);
				}
			});
		}
	}
}
