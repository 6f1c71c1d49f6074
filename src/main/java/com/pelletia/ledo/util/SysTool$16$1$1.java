package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.viwa.ViwaLib;

/**
 * Handles the outcome of re-sending a stored key. val$result[0] must be an Integer, with 0 meaning
 * success.
 */
class SysTool$16$1$1 implements Runnable {
  private final Context val$context;
  private final long val$key;
  private final Object[] val$result;
  private final String val$gwID;
  private final CustomInterface.ICallBack val$interBack;
  final SysTool$16$1 this$2;

  SysTool$16$1$1(SysTool$16$1 sysTool$16$1, Object[] result, Context context, String gwID, long key, CustomInterface.ICallBack interBack) {
    this.this$2 = sysTool$16$1;this.val$result = result;this.val$context = context;this.val$gwID = gwID;this.val$key = key;this.val$interBack = interBack;
  }

  public void run() {
    switch (((Integer) this.val$result[0]).intValue()) {
      case 0:
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        SysTool.runCode = true;
        new SysTool.saveGwScanLamp(this.val$context, this.val$gwID).start();
        // The key is stored as its decimal text, so 123456L becomes "123456".
        SysTool.saveGatewayDb(this.val$context, this.val$gwID, new StringBuilder(String.valueOf(this.val$key)).toString());
        // A configured gateway opens the tab view and finishes the current screen, so context must
        // be an Activity.
        if (!SysTool.GatewayIsConfig(this.val$context, this.val$gwID)) {
          SysTool.startGuidActivity(this.val$context, this.val$gwID, this.val$interBack);
        } else {
          SysTool.startTabMainActivity(this.val$context, this.val$gwID);
          ((Activity)this.val$context).finish();
        }
        break;
      default:
        // Any failure reopens the sync key dialog and keeps it in SysTool.dialog.
        SysTool.dialog = SysTool.showSetKeySyncDialog(this.val$context, this.val$gwID, this.val$interBack, true, false, false, false, true);
    }
  }
}
