/*
 * Hosts three tab activities on a TabHost and drives them from a radio group instead of tab
 * indicators. The tag names and button IDs are matched by array index, and that index is what gets
 * saved and restored as the last tab.
 */
package com.pelletia.ledo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.pelletia.ledo.group.GroupMainView;
import com.pelletia.ledo.scene.SceneMainView;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.viwa.lamp.LightListView;
import com.pelletia.tikteck.R;

/**
 * The main screen: the device list, the groups and the scenes as three tabs, switched by the
 * radio buttons at the bottom. It opens on the tab used last.
 */
@SuppressWarnings("deprecation")
public class TableMainView extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String[] TABS = { "device", "group", "scene" };
	/**
	 * Index i here must match TABS[i]; the saved preference stores this index.
	 */
	private static final int[] BUTTONS = { R.id.btnDevice, R.id.btnGroup, R.id.btnScene };
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_main_view);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TABS[0]).setIndicator(TABS[0]).setContent(new Intent(this, LightListView.class)));
		tabHost.addTab(tabHost.newTabSpec(TABS[1]).setIndicator(TABS[1]).setContent(new Intent(this, GroupMainView.class)));
		tabHost.addTab(tabHost.newTabSpec(TABS[2]).setIndicator(TABS[2]).setContent(new Intent(this, SceneMainView.class)));
		RadioGroup radio = (RadioGroup) findViewById(R.id.main_radio);
		// The listener is attached before the initial check, so restoring the saved button also
		// switches the tab and writes the same index back.
		radio.setOnCheckedChangeListener(this);
		int tab = getSharedPreferences(Parameter.SHARE_PREFERENCES, MODE_PRIVATE).getInt(Parameter.SHARE_TAB_RECORD, 0);
		// The saved value must be 0, 1 or 2; any other value throws
		// ArrayIndexOutOfBoundsException. The default of 0 opens the device tab.
		radio.check(BUTTONS[tab]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == checkedId) {
				tabHost.setCurrentTabByTag(TABS[i]);
				// commit writes the preference synchronously, so the choice is on disk before the
				// method returns.
				getSharedPreferences(Parameter.SHARE_PREFERENCES, MODE_PRIVATE).edit().putInt(Parameter.SHARE_TAB_RECORD, i).commit();
			}
		}
	}
}
