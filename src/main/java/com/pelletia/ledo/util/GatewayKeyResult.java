/*
 * Runs on the UI thread with the result that the password thread delivered; result[0] must be an
 * Integer. On 0 it switches to intranet mode, sets SysTool.runCode, starts a scan-lamp save
 * thread, stores the gateway with its key, and then opens the guide only for an unconfigured
 * gateway. Any other code reopens the sync key dialog with the same listener.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.viwa.ViwaLib;

/**
 * This follows the same flow as StartGatewayKeyResult but adds a progress dialog. A configured
 * gateway only finishes the Activity and does not open the tab view.
 */
class GatewayKeyResult implements Runnable {
  private final Context context;
  private final long key;
  private final Object[] result;
  private final String gwID;
  private final CustomInterface.ICallBack interBack;
  private final AlertDialog progressDialog;

  GatewayKeyResult(AlertDialog progressDialog, Object[] result, Context context, String gwID, long key, CustomInterface.ICallBack interBack) {
    this.progressDialog = progressDialog;this.result = result;this.context = context;this.gwID = gwID;this.key = key;this.interBack = interBack;
  }

  public void run() {
    // The progress dialog closes first for both outcomes.
    this.progressDialog.setCancelable(true);
    this.progressDialog.dismiss();
    switch ((Integer) this.result[0]) {
      case 0:
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        SysTool.runCode = true;
        new SysTool.saveGwScanLamp(this.context, this.gwID).start();
        // The key is stored as its decimal string, so 123456 becomes "123456". This runs after the
        // scan thread has been started.
        SysTool.saveGatewayDb(this.context, this.gwID, String.valueOf(this.key));
        // The configured check runs after the save, and the else branch needs the context to be an
        // Activity.
        if (!SysTool.GatewayIsConfig(this.context, this.gwID)) {
          SysTool.startGuidActivity(this.context, this.gwID, this.interBack);
        } else {
          ((Activity)this.context).finish();
        }
        break;
      default:
        // On failure the sync key dialog is shown again. Unlike StartGatewayKeyResult, the last flag
        // is false and the dialog is not kept in SysTool.dialog.
        SysTool.showSetKeySyncDialog(this.context, this.gwID, this.interBack, true, false, false, false, false);
    }
  }
}
