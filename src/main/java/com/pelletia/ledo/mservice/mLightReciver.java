package com.pelletia.ledo.mservice;

import android.content.BroadcastReceiver;

/**
 * Base of the app's receivers for its own broadcasts (change.viwa.update, switch.net.mode).
 */
public abstract class mLightReciver extends BroadcastReceiver {
}
