package com.pelletia.ledo.util;

import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;

/**
 * Handles the result for SysTool$21. val$result[0] must be an Integer, and only 0 is success.
 */
class SysTool$21$1$1 implements Runnable {
  private final Context val$mcontext;
  private final String val$gatewayID;
  private final Object[] val$result;
  private final String val$lightName;
  private final DialogInterface val$dialog;
  final SysTool$21$1 this$2;

  SysTool$21$1$1(SysTool$21$1 sysTool$21$1, Object[] result, Context context, String gatewayID, String lightName, DialogInterface dialog) {
    this.this$2 = sysTool$21$1;this.val$result = result;this.val$mcontext = context;this.val$gatewayID = gatewayID;this.val$lightName = lightName;this.val$dialog = dialog;
  }

  public void run() {
    switch (((Integer) this.val$result[0]).intValue()) {
      case 0:
        // Success stores the key, pushes it to the device and marks filling finished. Unlike
        // SysTool$13$1$1, it sets neither runCode nor showPwdDialog.
        SysTool.setKeyFromDefaultGateway(this.val$mcontext, this.val$gatewayID, this.val$lightName);
        ViwaHandle.setPasswordIntoDevice(this.val$gatewayID, Long.parseLong(this.val$lightName), 0L);
        SysTool.dismissDialogOrNot(this.val$dialog, true);
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
        this.val$dialog.dismiss();
        break;
      default:
        // On failure dialog.dismiss() is not called here, because SysTool$21 has already called it
        // after starting the thread.
        SysTool.dismissDialogOrNot(this.val$dialog, false);
        CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
    }
  }
}
