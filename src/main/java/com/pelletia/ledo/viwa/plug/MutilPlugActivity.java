/*
 * Shows the multi_plug_view layout; the activity has no logic or state of its own.
 */
package com.pelletia.ledo.viwa.plug;

import android.app.Activity;
import android.os.Bundle;

import com.pelletia.tikteck.R;

public class MutilPlugActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_plug_view);	
	}
}
