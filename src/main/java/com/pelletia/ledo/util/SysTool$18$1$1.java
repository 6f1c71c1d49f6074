package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

class SysTool$18$1$1 implements Runnable {
  private final Context val$context;
  private final boolean val$mSetNetMode;
  private final Object[] val$result;
  private final String val$gwID;
  final SysTool$18$1 this$2;

  SysTool$18$1$1(SysTool$18$1 sysTool$18$1, Object[] result, Context context, String gwID, boolean setNetMode) {
    this.this$2 = sysTool$18$1;this.val$result = result;this.val$context = context;this.val$gwID = gwID;this.val$mSetNetMode = setNetMode;
  }

  /**
   * Codes -2, -1 and 4 reopen the key dialog, 0 marks filling finished, and any other code changes
   * nothing. context must be an Activity.
   */
  public void run() {
    switch (((Integer) this.val$result[0]).intValue()) {
      case -2:
      case -1:
      case 4:
        ((Activity)this.val$context).runOnUiThread(new SysTool$18$1$1$1(this, this.val$context, this.val$gwID, this.val$mSetNetMode));
        break;
      case 0:
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
    }
  }
}
