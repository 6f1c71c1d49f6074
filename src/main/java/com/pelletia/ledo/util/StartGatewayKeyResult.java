/*
 * On the UI thread, turns the answer to the re-sent saved key into the next step of startup.
 * Success switches to LAN mode, marks a key as taken, saves the gateway's devices and the gateway
 * with its key, then opens the guide or the main tabs. Failure asks the user for the key through
 * the sync dialog.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.viwa.ViwaLib;

/**
 * Handles the outcome of re-sending a stored key. result[0] must be an Integer, with 0 meaning
 * success.
 */
class StartGatewayKeyResult implements Runnable {
  private final Context context;
  private final long key;
  private final Object[] result;
  private final String gwID;
  private final CustomInterface.ICallBack interBack;

  StartGatewayKeyResult(Object[] result, Context context, String gwID, long key, CustomInterface.ICallBack interBack) {
    this.result = result;this.context = context;this.gwID = gwID;this.key = key;this.interBack = interBack;
  }

  public void run() {
    switch ((Integer) this.result[0]) {
      case 0:
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        SysTool.runCode = true;
        new SysTool.saveGwScanLamp(this.context, this.gwID).start();
        // The key is stored as its decimal text, so 123456L becomes "123456".
        SysTool.saveGatewayDb(this.context, this.gwID, String.valueOf(this.key));
        // A configured gateway opens the tab view and finishes the current screen, so context must
        // be an Activity.
        if (!SysTool.GatewayIsConfig(this.context, this.gwID)) {
          SysTool.startGuidActivity(this.context, this.gwID, this.interBack);
        } else {
          SysTool.startTabMainActivity(this.context, this.gwID);
          ((Activity)this.context).finish();
        }
        break;
      // The reopened dialog gets closeParentActivity true, justSetPasswd false,
      // stayCurrentActivity false, cancelable false and gotoTabView true. A later success
      // therefore finishes this screen and opens the tabs for a configured gateway.
      default:
        // Any failure reopens the sync key dialog and keeps it in SysTool.dialog.
        SysTool.dialog = SysTool.showSetKeySyncDialog(this.context, this.gwID, this.interBack, true, false, false, false, true);
    }
  }
}
