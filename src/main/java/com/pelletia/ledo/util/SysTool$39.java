package com.pelletia.ledo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;

/**
 * Confirm handler that sets a gateway password and reports success through an optional callback.
 * It makes no network or navigation change.
 */
class SysTool$39
  implements DialogInterface.OnClickListener
{
  private final EditText val$editText;
  private final Context val$mcontext;
  private final String val$mGatewayID;
  private final CustomInterface.ICallBack val$callback;

  SysTool$39(EditText editText, Context context, String gatewayID, CustomInterface.ICallBack callback)
  {
    this.val$editText = editText;this.val$mcontext = context;this.val$mGatewayID = gatewayID;this.val$callback = callback;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    String str = this.val$editText.getText().toString().trim();
    // Blank input shows key_empty and starts nothing.
    if (str.length() == 0) {
      CustomToast.showToast(this.val$mcontext, R.string.key_empty, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else if (!str.matches("[0-9]+")) {
      // A key that is not a number is not the gateway's key.
      CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else {
      SysTool.dismissDialogOrNot(dialog, false);
      // A locked click returns after dismissDialogOrNot and shows no progress dialog.
      if (SysTool.setPasswdLock) {
        return;
      }
      AlertDialog mProgressDialog = SysTool.CreateDialog(this.val$mcontext, this.val$mcontext.getString(R.string.set_password));
      mProgressDialog.show();
      new SysTool.SetPasswdThread(this.val$mGatewayID, Long.parseLong(str), new SysTool$39$1(this, this.val$mcontext, mProgressDialog, this.val$callback, dialog)).start();
    }
  }
}
