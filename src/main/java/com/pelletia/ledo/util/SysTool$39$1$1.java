package com.pelletia.ledo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;

/**
 * Handles the SetPasswdThread result for SysTool$39. result[0] must be an Integer: 0 reports true
 * to the callback, and any other value shows key_error.
 */
class SysTool$39$1$1 implements Runnable {
  private final AlertDialog val$mProgressDialog;
  private final DialogInterface val$dialog;
  private final CustomInterface.ICallBack val$callback;
  private final Object[] val$result;
  private final Context val$mcontext;
  final SysTool$39$1 this$2;

  SysTool$39$1$1(SysTool$39$1 sysTool$39$1, AlertDialog progressDialog, Object[] result, CustomInterface.ICallBack callback, DialogInterface dialog, Context context) {
    this.this$2 = sysTool$39$1;this.val$mProgressDialog = progressDialog;this.val$result = result;this.val$callback = callback;this.val$dialog = dialog;this.val$mcontext = context;
  }

  public void run() {
    this.val$mProgressDialog.setCancelable(true);
    this.val$mProgressDialog.dismiss();
    switch (((Integer) this.val$result[0]).intValue()) {
      case 0:
        // The callback may be null, in which case success only closes the dialogs.
        if (this.val$callback != null) {
          this.val$callback.CallBack(new Object[] { Boolean.valueOf(true) });
        }
        SysTool.dismissDialogOrNot(this.val$dialog, true);
        break;
      default:
        SysTool.dismissDialogOrNot(this.val$dialog, false);
        CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
    }
    // Dismisses the password dialog; a refused key has kept it open.
    this.val$dialog.dismiss();
  }
}
