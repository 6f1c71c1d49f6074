package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;

/**
 * Handles the result for SysTool$13. val$result[0] must be an Integer, and only 0 is success. The
 * network mode is not changed on this path.
 */
class SysTool$13$1$1 implements Runnable {
  private final boolean val$closeParentActivity;
  private final Context val$mcontext;
  private final Object[] val$result;
  private final String val$gatewayID;
  private final String val$lightName;
  private final DialogInterface val$dialog;
  final SysTool$13$1 this$2;

  SysTool$13$1$1(SysTool$13$1 sysTool$13$1, Object[] result, Context context, String gatewayID, String lightName, DialogInterface dialog, boolean closeParentActivity) {
    this.this$2 = sysTool$13$1;this.val$result = result;this.val$mcontext = context;this.val$gatewayID = gatewayID;this.val$lightName = lightName;this.val$dialog = dialog;this.val$closeParentActivity = closeParentActivity;
  }

  public void run() {
    switch (((Integer) this.val$result[0]).intValue()) {
      case 0:
        // On success the key is stored for the gateway before it is pushed to the device.
        // showPwdDialog is cleared only on success.
        SysTool.setKeyFromDefaultGateway(this.val$mcontext, this.val$gatewayID, this.val$lightName);
        ViwaHandle.setPasswordIntoDevice(this.val$gatewayID, Long.parseLong(this.val$lightName), 0L);
        SysTool.dismissDialogOrNot(this.val$dialog, true);
        SysTool.runCode = true;
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
        this.val$dialog.dismiss();
        SysTool.showPwdDialog = false;
        // context must be an Activity when closeParentActivity is true. The scan-lamp save thread
        // starts only on this path.
        if (this.val$closeParentActivity) {
          new SysTool.saveGwScanLamp(this.val$mcontext, this.val$gatewayID).start();
          ((Activity)this.val$mcontext).finish();
        }
        break;
      default:
        // On failure only dismissDialogOrNot(false) and the toast run. dialog.dismiss() is reached
        // only on success.
        SysTool.dismissDialogOrNot(this.val$dialog, false);
        CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
    }
  }
}
