/*
 * Backs the scene editor's device list. One state item per device ID lives in items and survives
 * repeated SetAdapter calls. Each item holds whether the device is ticked into the scene and the
 * state the scene gives it. SetAdapter merges the gateway's devices, the scene's saved states and
 * any states edited here. The rows toggle ticks and launch the matching device screen in scene
 * model for result, and updateConfigDataInfo folds the returned states back in. The context must
 * be a SceneModifyView activity.
 */
package com.pelletia.ledo.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.DragTextActivity;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SceneModifyItemData;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.viwa.lamp.WarmLampActivity;
import com.pelletia.ledo.viwa.lamp.WhiteLampActivity;
import com.pelletia.ledo.viwa.plug.PlugActivity;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.provider.LampDataInfo;
import com.pelletia.viwa.provider.ViwaDataInfo;
import com.pelletia.viwa.provider.ViwaManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices of the scene editor: each row ticks a device into the scene, and its edit button
 * opens the device's screen in scene model to set the state the scene gives it.
 */
public class SceneModifyAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<ViwaDataInfo> devices = new ArrayList<ViwaDataInfo>();
	/**
	 * Keyed by device ID, and never cleared, so ticks and edited states outlive each reload of the
	 * device list.
	 */
	private final ConcurrentHashMap<String, SceneModifyItemData> items = new ConcurrentHashMap<String, SceneModifyItemData>();
	/**
	 * Selects which request code the device screens are started with.
	 */
	private boolean editModel;
	private boolean needFlicker;
	private CustomInterface.ICallBack checkChangeListener;
	private ArrayList<String> masterLampList;

	public SceneModifyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * devices are the gateway's devices; sceneData the scene's saved states (ticked), null to keep
	 * the ticks made so far (a default scene, state 0, starts all ticked); recordConfig the states
	 * edited here; isAllCheck 1 unticks all, 2 ticks all.
	 */
	public void SetAdapter(ArrayList<ViwaDataInfo> devices, ArrayList<ViwaDataInfo> sceneData, ArrayList<ViwaDataInfo> recordConfig,
			boolean editModel, int isAllCheck, int sceneState, CustomInterface.ICallBack checkChangeListener, ArrayList<String> masterLampList) {
		// True only on the first call, when no items exist yet.
		boolean first = items.isEmpty();
		this.devices = devices == null ? new ArrayList<ViwaDataInfo>() : devices;
		this.editModel = editModel;
		this.checkChangeListener = checkChangeListener;
		this.masterLampList = masterLampList;
		for (ViwaDataInfo device : this.devices) {
			String id = device.getViwaid();
			SceneModifyItemData item = items.get(id);
			ViwaDataInfo data = find(sceneData, id);
			if (item == null) {
				// A new item is ticked if the scene has data for the device, or on the first call
				// in edit model with sceneState 0. Its state is the scene's data if present,
				// otherwise the device's own. A device the scene lacks, on a later call, starts
				// unticked.
				item = new SceneModifyItemData(data != null || (first && editModel && sceneState == 0), data != null ? data : device);
				items.put(id, item);
			} else if (data != null && first) {
				item.setViwaDataInfo(data);
			}
			// States edited in this editor override both the scene's state and the device's own.
			ViwaDataInfo edited = find(recordConfig, id);
			if (edited != null) {
				item.setViwaDataInfo(edited);
			}
			// Bulk ticking or unticking applies only to the devices in this list.
			if (isAllCheck != Parameter.CHBNORMAL) {
				item.setSelectStatus(isAllCheck == Parameter.CHBCHECK);
			}
		}
		if (isAllCheck != Parameter.CHBNORMAL) {
			needFlicker = false;
			((SceneModifyView) context).resetCheckStatus();
			if (checkChangeListener != null) {
				checkChangeListener.CallBack();
			}
		}
	}

	/**
	 * A linear search that returns the first match by ID; a null list or no match gives null.
	 */
	private static ViwaDataInfo find(ArrayList<ViwaDataInfo> list, String id) {
		if (list != null) {
			for (ViwaDataInfo info : list) {
				if (info.getViwaid().equals(id)) {
					return info;
				}
			}
		}
		return null;
	}

	public ConcurrentHashMap<String, SceneModifyItemData> getSceneModifyItemsData() {
		return items;
	}

	/**
	 * Follows the order of the current device list and skips items for devices that are no longer
	 * listed.
	 */
	public ArrayList<String> getAllChooseItem() {
		ArrayList<String> chosen = new ArrayList<String>();
		for (ViwaDataInfo device : devices) {
			SceneModifyItemData item = items.get(device.getViwaid());
			if (item != null && item.getSelectStatus()) {
				chosen.add(device.getViwaid());
			}
		}
		return chosen;
	}

	/** Whether the last change was a row ticked by hand, so the ticked devices should blink. */
	public boolean isNeedFlicker() {
		return needFlicker;
	}

	/**
	 * Sets the picture on every lamp item in the map, including those not currently listed or
	 * ticked.
	 */
	public void updateImagePath(String path) {
		for (SceneModifyItemData item : items.values()) {
			if (item.getViwaDataInfo() instanceof LampDataInfo) {
				((LampDataInfo) item.getViwaDataInfo()).setImagePath(path);
			}
		}
	}

	/**
	 * States for IDs with no item are ignored, then the list redraws.
	 */
	public void updateConfigDataInfo(ArrayList<ViwaDataInfo> recordConfig) {
		for (ViwaDataInfo info : recordConfig) {
			SceneModifyItemData item = items.get(info.getViwaid());
			if (item != null) {
				item.setViwaDataInfo(info);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.scene_modify_adapter, parent, false);
		}
		final String id = devices.get(position).getViwaid();
		final SceneModifyItemData item = items.get(id);
		final int type = SysTool.getViwaTypeWithID(id);
		((ImageView) convertView.findViewById(R.id.scene_modify_light_logo)).setImageResource(SysTool.getViwaIconWithType(type));
		((TextView) convertView.findViewById(R.id.scene_modify_light_name)).setText(ViwaManager.getViwaNameWithID(context, id));
		convertView.findViewById(R.id.scene_modify_light_master_logo)
				.setVisibility(masterLampList != null && masterLampList.contains(id) ? View.VISIBLE : View.GONE);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.scene_modify_light_select);
		// The old listener is removed before setChecked, so binding a recycled row does not fire
		// the previous item's handler.
		check.setOnCheckedChangeListener(null);
		check.setChecked(item.getSelectStatus());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setSelectStatus(isChecked);
				needFlicker = isChecked;
				checkChangeListener.CallBack(id, isChecked);
			}
		});
		convertView.findViewById(R.id.scene_modify_light_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 21 opens the plug screen, 25 the white lamp screen, 27 the warm lamp
				// screen, and every other type the colour screen.
				Intent intent = new Intent(context, type == 21 ? PlugActivity.class : type == 25 ? WhiteLampActivity.class
						: type == 27 ? WarmLampActivity.class : DragTextActivity.class);
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(id);
				Bundle bundle = new Bundle();
				bundle.putString(Parameter.DRAG_MODEL, Parameter.SCENE_MODEL);
				bundle.putStringArrayList("viwaid_list", ids);
				// The device screen starts from the state currently held for this device in the
				// scene.
				bundle.putSerializable(Parameter.LAMP_DATA_INFO, item.getViwaDataInfo());
				bundle.putString(Parameter.DRAG_TITLE, id);
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, editModel ? Parameter.SCENE_MODIFY_EDIT_REQUESTCODE
						: Parameter.SCENE_MODIFY_ADD_REQUESTCODE);
			}
		});
		return convertView;
	}
}
