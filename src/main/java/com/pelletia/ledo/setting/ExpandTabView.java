/*
 * Shows a popup menu under this image button and remembers the picked item, so that a later
 * setContentValue call can act on it. setCtlModeAndDevType must run before the first tap, because
 * onClick reads model, devType and isMaster to decide whether the master item appears and which
 * label it gets. Tapping an item closes the popup, stores the item and then calls the listener.
 * setContentValue then either renames or, after a confirm dialog, calls ViwaSetAffiliate on a
 * worker thread and toasts the result on the UI thread.
 */
package com.pelletia.ledo.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.provider.LampGroup;
import com.pelletia.viwa.provider.LampGroupManager;

import java.util.ArrayList;

/**
 * The title bar's menu button on a control screen. Its menu renames the device or the group, and
 * for a lamp sets or clears it as master lamp. Picking an item asks the screen, through
 * OnButtonClickListener, for setContentValue, which carries the item out.
 */
public class ExpandTabView extends ImageButton implements View.OnClickListener {
	/**
	 * These are the item codes. selected starts at 0, so setContentValue acts as a rename when no
	 * item has been picked yet.
	 */
	private static final int RENAME = 0, MASTER = 1;
	private int groupID;
	private String model;
	private int devType;
	private boolean isMaster;
	private int selected;
	private PopupWindow popup;
	private OnButtonClickListener listener;

	public interface OnButtonClickListener {
		void onClick(int selectPosition);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * Stores only groupID, model, devType and isMaster; gatewayID and viwaList are passed again to
	 * setContentValue.
	 */
	public void setCtlModeAndDevType(int groupID, String model, int devType, String gatewayID, ArrayList<String> viwaList, boolean isMaster) {
		this.groupID = groupID;
		this.model = model;
		this.devType = devType;
		this.isMaster = isMaster;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	/** Opens the menu, or closes it when it is open. */
	@Override
	public void onClick(View v) {
		// A second tap on the button while the menu is showing only closes it and builds no second
		// popup.
		if (onPressBack()) {
			return;
		}
		LinearLayout menu = new LinearLayout(getContext());
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		addItem(menu, R.string.rename, RENAME);
		// The master item appears only for a "light model" whose devType is 25 or more, for
		// example 25 shows it and 24 does not. Its label follows isMaster, so a master lamp is
		// offered the cancel text.
		if ("light model".equals(model) && devType >= 25) {
			addItem(menu, isMaster ? R.string.cancel_affiliated_lamp : R.string.set_master_light, MASTER);
		}
		// A new PopupWindow and new item views are built on every open. The true argument makes
		// the popup focusable.
		popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.showAsDropDown(this);
	}

	private void addItem(LinearLayout menu, int text, final int item) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setTextSize(18);
		view.setPadding(24, 16, 24, 16);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes and selected is set before the listener runs, so a
				// setContentValue called from the listener sees the chosen item.
				popup.dismiss();
				selected = item;
				if (listener != null) {
					listener.onClick(item);
				}
			}
		});
		menu.addView(view);
	}

	/** Closes an open menu; true when there was one. */
	public boolean onPressBack() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return true;
		}
		return false;
	}

	/** Carries out the item picked; value is the lamp's brightness and colour, "80ffffff". */
	public void setContentValue(String model, final String gatewayID, final ArrayList<String> viwaList, final String value, TextView titleView) {
		// A group is renamed in the local group store; any other model renames the first id of
		// viwaList through SysTool, so viwaList must not be empty.
		if (selected == RENAME) {
			if ("group model".equals(model)) {
				renameGroup(gatewayID, titleView);
			} else {
				SysTool.showRenameDialog(getContext(), gatewayID, viwaList.get(0), titleView);
			}
			return;
		}
		// Only the master item reaches this point. Both the confirm message and what is sent
		// follow isMaster.
		new AlertDialog.Builder(getContext()).setTitle(R.string.tips)
				.setMessage(isMaster ? R.string.delete_master_lamp_tip : R.string.set_master_lamp_tip)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								// The call runs off the UI thread. A master lamp sends null, which
								// clears it; otherwise value is sent. The result comes back
								// through runOnUiThread, so the context must be an Activity.
								final int result = ViwaHandle.ViwaSetAffiliate(gatewayID, viwaList.get(0), isMaster ? null : value);
								((Activity) getContext()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int tip;
										if (isMaster) {
											tip = result == 0 ? R.string.delete_master_lamp_success_tip : R.string.delete_master_lamp_fail_tip;
										} else {
											tip = result == 0 ? R.string.set_master_lamp_success_tip : R.string.set_master_lamp_fail_tip;
										}
										// isMaster flips only on result 0: true with 0 becomes
										// false, and any other result keeps it. This makes the
										// next menu offer the opposite item.
										isMaster ^= result == 0;
										CustomToast.showToast(getContext(), tip, 3000);
									}
								});
							}
						}.start();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/** Renames the group; refuses an empty name and one another group of the gateway has. */
	private void renameGroup(final String gatewayID, final TextView titleView) {
		final EditText editText = new EditText(getContext());
		// The field starts with the current title, so the user edits the shown name.
		editText.setText(titleView.getText());
		new AlertDialog.Builder(getContext()).setTitle(R.string.rename).setView(editText)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						// A non-zero refusal is a string resource to toast. The dialog is then
						// told not to close, so the name can be corrected.
						int refusal = SysTool.refuseGroupName(getContext(), gatewayID, name, groupID);
						if (refusal != 0) {
							CustomToast.showToast(getContext(), refusal, 3000);
							SysTool.dismissDialogOrNot(dialog, false);
							return;
						}
						// Every stored group of this gateway with a matching id is rewritten; only
						// the name changes, and its type and lamp list are kept.
						for (LampGroup group : LampGroupManager.getLampGroupWithVGID(getContext(), gatewayID)) {
							if (group.getGroud_id() == groupID) {
								LampGroupManager.updateLampGroup(getContext(), groupID, name, group.getGroud_type(), group.getLamp_list());
							}
						}
						// The title changes only after the store has been written.
						titleView.setText(name);
						SysTool.dismissDialogOrNot(dialog, true);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SysTool.dismissDialogOrNot(dialog, true);
						dialog.dismiss();
					}
				}).show();
	}
}
