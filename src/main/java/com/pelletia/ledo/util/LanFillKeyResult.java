/*
 * Runs on the UI thread with the code that SetPasswdThread produced and turns it into the next
 * step of the LAN key check. That step is either another key dialog through LanFillKeyRetry or the
 * finished state in SysTool.fillingWanGatewayPassword.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

class LanFillKeyResult implements Runnable {
  private final Context context;
  private final boolean setNetMode;
  private final Object[] result;
  private final String gwID;

  LanFillKeyResult(Object[] result, Context context, String gwID, boolean setNetMode) {
    this.result = result;this.context = context;this.gwID = gwID;this.setNetMode = setNetMode;
  }

  /**
   * Codes -2, -1 and 4 reopen the key dialog, 0 marks filling finished, and any other code changes
   * nothing. context must be an Activity.
   */
  public void run() {
    // The cast unboxes the Integer that SetPasswdThread boxed from its int result, so result[0]
    // must not be null.
    switch ((Integer) this.result[0]) {
      case -2:
      case -1:
      case 4:
        ((Activity)this.context).runOnUiThread(new LanFillKeyRetry(this.context, this.gwID, this.setNetMode));
        break;
      case 0:
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
    }
  }
}
