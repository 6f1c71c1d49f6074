/*
 * Runs on the UI thread with the gateway's answer to a key typed into the key dialog. Success
 * stores the key, pushes it to the device, marks the key check finished and closes the dialog.
 * When closeParentActivity is set, it also saves the gateway's devices and finishes the screen.
 * Failure keeps the dialog open for another try.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;

/**
 * Handles the result for SetKeyConfirm. result[0] must be an Integer, and only 0 is success. The
 * network mode is not changed on this path.
 */
class SetKeyResult implements Runnable {
  private final boolean closeParentActivity;
  private final Context context;
  private final Object[] result;
  private final String gatewayID;
  private final String key;
  private final DialogInterface dialog;

  SetKeyResult(Object[] result, Context context, String gatewayID, String key, DialogInterface dialog, boolean closeParentActivity) {
    this.result = result;this.context = context;this.gatewayID = gatewayID;this.key = key;this.dialog = dialog;this.closeParentActivity = closeParentActivity;
  }

  public void run() {
    switch ((Integer) this.result[0]) {
      case 0:
        // On success the key is stored for the gateway before it is pushed to the device.
        // showPwdDialog is cleared only on success.
        SysTool.setKeyFromDefaultGateway(this.context, this.gatewayID, this.key);
        // The stored text is parsed again here, so a typed 0123 is saved as "0123" but pushed as
        // 123.
        ViwaHandle.setPasswordIntoDevice(this.gatewayID, Long.parseLong(this.key), 0L);
        // Restores the showing flag that SetKeyConfirm cleared, so the dismiss below actually
        // closes the dialog.
        SysTool.dismissDialogOrNot(this.dialog, true);
        SysTool.runCode = true;
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
        this.dialog.dismiss();
        SysTool.showPwdDialog = false;
        // context must be an Activity when closeParentActivity is true. The scan-lamp save thread
        // starts only on this path.
        if (this.closeParentActivity) {
          new SysTool.saveGwScanLamp(this.context, this.gatewayID).start();
          ((Activity)this.context).finish();
        }
        break;
      default:
        // On failure only dismissDialogOrNot(false) and the toast run. dialog.dismiss() is reached
        // only on success.
        SysTool.dismissDialogOrNot(this.dialog, false);
        // The dialog stays up with the typed text, so the user can correct it.
        CustomToast.showToast(this.context, R.string.key_error, 3000);
    }
  }
}
