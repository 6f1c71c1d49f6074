/*
 * Runs on the UI thread after the password thread answers. On 0 it saves the key for the gateway,
 * sends it to the device with 0 as the third value, and sets fillingWanGatewayPassword to
 * fillingPasswordFinish. On any other code it only toasts the key error.
 */
package com.pelletia.ledo.util;

import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;

/**
 * Handles the result for JustSetKeyConfirm. result[0] must be an Integer, and only 0 is success.
 */
class JustSetKeyResult implements Runnable {
  private final Context context;
  private final String gatewayID;
  private final Object[] result;
  private final String key;
  private final DialogInterface dialog;

  JustSetKeyResult(Object[] result, Context context, String gatewayID, String key, DialogInterface dialog) {
    this.result = result;this.context = context;this.gatewayID = gatewayID;this.key = key;this.dialog = dialog;
  }

  public void run() {
    switch ((Integer) this.result[0]) {
      case 0:
        // Success stores the key, pushes it to the device and marks filling finished. Unlike
        // SetKeyResult, it sets neither runCode nor showPwdDialog.
        SysTool.setKeyFromDefaultGateway(this.context, this.gatewayID, this.key);
        // Parsing cannot fail here: JustSetKeyConfirm parsed this same string before starting the
        // thread.
        ViwaHandle.setPasswordIntoDevice(this.gatewayID, Long.parseLong(this.key), 0L);
        SysTool.dismissDialogOrNot(this.dialog, true);
        // The filling state is set before the dialog is closed.
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
        this.dialog.dismiss();
        break;
      default:
        // On failure dialog.dismiss() is not called here, because JustSetKeyConfirm has already
        // called it after starting the thread.
        SysTool.dismissDialogOrNot(this.dialog, false);
        CustomToast.showToast(this.context, R.string.key_error, 3000);
    }
  }
}
