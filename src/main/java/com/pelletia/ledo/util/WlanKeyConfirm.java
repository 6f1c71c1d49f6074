/*
 * Checks the key typed into a password dialog and, when it is all digits, parses it as a long and
 * starts SysTool.SetPasswdThread on a background thread. A progress dialog is shown first and
 * handed to WlanKeyCallBack, together with the clicked dialog and the optional callback.
 * WlanKeyResult later closes that progress dialog on the UI thread. The shared
 * SysTool.setPasswdLock flag is checked before anything starts, so a click while it is set sends
 * no request.
 */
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
class WlanKeyConfirm
  implements DialogInterface.OnClickListener
{
  private final EditText editText;
  private final Context context;
  private final String gatewayID;
  private final CustomInterface.ICallBack callback;

  WlanKeyConfirm(EditText editText, Context context, String gatewayID, CustomInterface.ICallBack callback)
  {
    this.editText = editText;this.context = context;this.gatewayID = gatewayID;this.callback = callback;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Surrounding spaces are trimmed first, so " 1234 " is accepted as 1234 and an entry of only
    // spaces counts as blank.
    String str = this.editText.getText().toString().trim();
    // Blank input shows key_empty and starts nothing.
    if (str.length() == 0) {
      CustomToast.showToast(this.context, R.string.key_empty, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else if (!str.matches("[0-9]+")) {
      // A key that is not a number is not the gateway's key.
      CustomToast.showToast(this.context, R.string.key_error, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else {
      SysTool.dismissDialogOrNot(dialog, false);
      // A locked click returns after dismissDialogOrNot and shows no progress dialog.
      if (SysTool.setPasswdLock) {
        return;
      }
      AlertDialog progressDialog = SysTool.CreateDialog(this.context, this.context.getString(R.string.set_password));
      progressDialog.show();
      new SysTool.SetPasswdThread(this.gatewayID, Long.parseLong(str), new WlanKeyCallBack(this.context, progressDialog, this.callback, dialog)).start();
    }
  }
}
