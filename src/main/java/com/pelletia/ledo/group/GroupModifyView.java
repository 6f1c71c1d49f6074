/*
 * Builds the device list from the passed devices or from the gateway, keeping only type 21 or
 * types from 25 up. In edit mode it adds the group's current members and ticks them. Rows toggle
 * membership in checked, which always holds devices of a single type. Saving checks the name and
 * that at least one device is ticked, then writes the group with the type of the first ticked
 * device and returns the add or edit result code.
 */
package com.pelletia.ledo.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaInfo;
import com.pelletia.viwa.provider.LampGroupManager;
import com.pelletia.viwa.provider.ViwaManager;

import java.util.ArrayList;

/**
 * Adds a group (GROUP_ADD, result 21) or edits one (GROUP_EDIT, result 23): its name and its
 * devices, which are all of one kind. Editing can also delete the group.
 */
public class GroupModifyView extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText nameEdit;
	private ListView listView;
	private boolean editModel;
	private int groupID;
	private String gatewayID;
	private final ArrayList<String> devices = new ArrayList<String>();
	/**
	 * Every ID here has the same type, because onItemClick refuses a device of any other type.
	 */
	private final ArrayList<String> checked = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_modify_view);
		gatewayID = SysTool.getCurrentGatewayID(this);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; getExtras returning null would throw here.
		editModel = Parameter.GROUP_EDIT.equals(bundle.getString("group model"));
		nameEdit = (EditText) findViewById(R.id.group_modify_name);
		listView = (ListView) findViewById(R.id.group_modify_light_list);
		ArrayList<ViwaInfo> viwas = (ArrayList<ViwaInfo>) bundle.getSerializable(Parameter.GROUP_LAMP);
		if (viwas == null) {
			viwas = ViwaHandle.getLampInfoWithGateWayID(gatewayID);
		}
		for (ViwaInfo info : SysTool.orderViwaInfoList(viwas)) {
			// Only devices of type 21, or of type 25 and above, can be offered as new members.
			if (info.getViwaType() == 21 || info.getViwaType() >= 25) {
				devices.add(info.getViwaID());
			}
		}
		if (editModel) {
			groupID = bundle.getInt(Parameter.GROUP_ID);
			nameEdit.setText(bundle.getString(Parameter.GROUP_NAME));
			// Current members that the type filter dropped are appended, so they stay visible and
			// can still be unticked.
			checked.addAll(bundle.getStringArrayList(Parameter.GROUP_DB_LAMP));
			for (String id : checked) {
				if (!devices.contains(id)) {
					devices.add(id);
				}
			}
			((TextView) findViewById(R.id.group_modify_title)).setText(R.string.edit_group);
		} else {
			((TextView) findViewById(R.id.group_modify_title)).setText(R.string.add_group);
			findViewById(R.id.group_modify_delete).setVisibility(View.GONE);
		}
		listView.setAdapter(new DeviceAdapter());
		listView.setOnItemClickListener(this);
		findViewById(R.id.group_modify_ok).setOnClickListener(this);
		findViewById(R.id.group_modify_return).setOnClickListener(this);
		findViewById(R.id.group_modify_delete).setOnClickListener(this);
	}

	/** Ticks or unticks the device; a device of another kind than the ticked ones is refused. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is backed by this same list, so a row position indexes it directly.
		String viwaID = devices.get(position);
		if (checked.contains(viwaID)) {
			checked.remove(viwaID);
		} else if (checked.isEmpty() || SysTool.getViwaTypeWithID(checked.get(0)) == SysTool.getViwaTypeWithID(viwaID)) {
			checked.add(viwaID);
		} else {
			CustomToast.showToast(this, R.string.can_not_mix_plug, 3000);
		}
		((DeviceAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_modify_return:
			finish();
			break;
		case R.id.group_modify_delete:
			new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.sure_to_del_group)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LampGroupManager.deleteLampGroup(GroupModifyView.this, groupID);
							// Deleting a group returns the same result code as editing one.
							setResult(Parameter.GROUP_EDIT_RESULT_CODE);
							finish();
						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		case R.id.group_modify_ok:
			save();
			break;
		}
	}

	private void save() {
		String name = nameEdit.getText().toString().trim();
		// Passes the group's own ID when editing and -1 when adding. A non-zero return is shown as
		// a toast message resource, and the save stops there.
		int refusal = SysTool.refuseGroupName(this, gatewayID, name, editModel ? groupID : -1);
		if (refusal != 0) {
			CustomToast.showToast(this, refusal, 3000);
			return;
		}
		if (checked.isEmpty()) {
			CustomToast.showToast(this, R.string.group_no_light, 3000);
			return;
		}
		// The group's type is taken from the first ticked device, which stands for all of them.
		int type = SysTool.getViwaTypeWithID(checked.get(0));
		if (editModel) {
			LampGroupManager.updateLampGroup(this, groupID, name, type, checked);
			setResult(Parameter.GROUP_EDIT_RESULT_CODE);
		} else {
			LampGroupManager.addLampGroup(this, gatewayID, name, type, checked);
			setResult(Parameter.GROUP_ADD_RESULT_CODE);
		}
		finish();
	}

	class DeviceAdapter extends ArrayAdapter<String> {
		DeviceAdapter() {
			super(GroupModifyView.this, R.layout.group_modify_adapter, devices);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupModifyView.this).inflate(R.layout.group_modify_adapter, parent, false);
			}
			String viwaID = devices.get(position);
			((ImageView) convertView.findViewById(R.id.group_modify_light_logo)).setImageResource(SysTool.getViwaIconWithType(SysTool.getViwaTypeWithID(viwaID)));
			((TextView) convertView.findViewById(R.id.group_modify_light_name)).setText(ViwaManager.getViwaNameWithID(GroupModifyView.this, viwaID));
			((CheckBox) convertView.findViewById(R.id.group_modify_light_check)).setChecked(checked.contains(viwaID));
			return convertView;
		}
	}
}
