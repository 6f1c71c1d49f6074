/*
 * Runs on the UI thread after WlanKeyCallBack posts it, so it can work on the dialogs and show
 * toasts directly. The progress dialog is closed before the result code is read. The password
 * dialog is dismissed at the end whichever branch ran.
 */
package com.pelletia.ledo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;

/**
 * Handles the SetPasswdThread result for WlanKeyConfirm. result[0] must be an Integer: 0 reports
 * true to the callback, and any other value shows key_error.
 */
class WlanKeyResult implements Runnable {
  private final AlertDialog progressDialog;
  private final DialogInterface dialog;
  private final CustomInterface.ICallBack callback;
  private final Object[] result;
  private final Context context;

  WlanKeyResult(AlertDialog progressDialog, Object[] result, CustomInterface.ICallBack callback, DialogInterface dialog, Context context) {
    this.progressDialog = progressDialog;this.result = result;this.callback = callback;this.dialog = dialog;this.context = context;
  }

  public void run() {
    this.progressDialog.setCancelable(true);
    this.progressDialog.dismiss();
    // Precondition: result[0] is an Integer. With an empty array or another type this line throws
    // after the progress dialog has already been dismissed.
    switch ((Integer) this.result[0]) {
      case 0:
        // The callback may be null, in which case success only closes the dialogs.
        if (this.callback != null) {
          // The callback runs before either dismissal call on the password dialog, so its work
          // happens while that dialog is still on screen.
          this.callback.CallBack(true);
        }
        SysTool.dismissDialogOrNot(this.dialog, true);
        break;
      default:
        SysTool.dismissDialogOrNot(this.dialog, false);
        CustomToast.showToast(this.context, R.string.key_error, 3000);
    }
    // Dismisses the password dialog; a refused key has kept it open.
    this.dialog.dismiss();
  }
}
