/*
 * Shows a tip page for adding devices to a gateway and, when next is pressed, opens
 * FreshDeviceActivity with the GATEWAYID extra this screen was started with. A static reference to
 * the live instance lets destroyActivity finish it from another screen. The return button and the
 * back key clear that reference before finishing.
 */
package com.pelletia.ledo.lead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelletia.tikteck.R;

public class AddDeviceActivity extends Activity {
	private static Context context;
	private String gatewayID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_tip_view);
		context=this;
		// Null when the screen is launched without the extra; it is forwarded unchanged.
		gatewayID=getIntent().getStringExtra("GATEWAYID");
		
		// Next_Button按钮注册
		Button next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("GATEWAYID", gatewayID);
				intent.setClass(AddDeviceActivity.this,
						FreshDeviceActivity.class);
				AddDeviceActivity.this.startActivity(intent);
			}
		});
		
		ImageButton return_button=(ImageButton) findViewById(R.id.add_device_return);
		return_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context=null;
				AddDeviceActivity.this.finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			context=null;
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Finishes the instance recorded in onCreate, if one is still recorded, and clears the
	 * reference so that repeated calls do nothing.
	 */
	public static void destroyActivity() {
		if (context != null) {
			((Activity) context).finish();
			context = null;
		}
	}

}
