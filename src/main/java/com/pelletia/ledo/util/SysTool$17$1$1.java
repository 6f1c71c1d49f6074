package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.viwa.ViwaLib;

/**
 * This follows the same flow as SysTool$16$1$1 but adds a progress dialog. A configured gateway
 * only finishes the Activity and does not open the tab view.
 */
class SysTool$17$1$1 implements Runnable {
  private final Context val$context;
  private final long val$key;
  private final Object[] val$result;
  private final String val$gwID;
  private final CustomInterface.ICallBack val$interBack;
  private final AlertDialog val$mProgressDialog;
  final SysTool$17$1 this$2;

  SysTool$17$1$1(SysTool$17$1 sysTool$17$1, AlertDialog progressDialog, Object[] result, Context context, String gwID, long key, CustomInterface.ICallBack interBack) {
    this.this$2 = sysTool$17$1;this.val$mProgressDialog = progressDialog;this.val$result = result;this.val$context = context;this.val$gwID = gwID;this.val$key = key;this.val$interBack = interBack;
  }

  public void run() {
    // The progress dialog closes first for both outcomes.
    this.val$mProgressDialog.setCancelable(true);
    this.val$mProgressDialog.dismiss();
    switch (((Integer) this.val$result[0]).intValue()) {
      case 0:
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        SysTool.runCode = true;
        new SysTool.saveGwScanLamp(this.val$context, this.val$gwID).start();
        SysTool.saveGatewayDb(this.val$context, this.val$gwID, new StringBuilder(String.valueOf(this.val$key)).toString());
        if (!SysTool.GatewayIsConfig(this.val$context, this.val$gwID)) {
          SysTool.startGuidActivity(this.val$context, this.val$gwID, this.val$interBack);
        } else {
          ((Activity)this.val$context).finish();
        }
        break;
      default:
        // On failure the sync key dialog is shown again. Unlike SysTool$16$1$1, the last flag is
        // false and the dialog is not kept in SysTool.dialog.
        SysTool.showSetKeySyncDialog(this.val$context, this.val$gwID, this.val$interBack, true, false, false, false, false);
    }
  }
}
