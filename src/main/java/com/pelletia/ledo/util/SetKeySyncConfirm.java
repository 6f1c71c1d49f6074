/*
 * Checks that the typed key is not empty and holds only digits, and on any failure keeps the
 * dialog open with a toast. Otherwise it shows a waiting dialog and sends the key on a
 * SetPasswdThread. The navigation flags are not read here; they ride along to SetKeySyncResult,
 * which also closes both dialogs.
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
 * Confirm handler of the password dialog. It checks the typed key and starts a SetPasswdThread
 * whose result goes to SetKeySyncCallBack.
 */
class SetKeySyncConfirm
  implements DialogInterface.OnClickListener
{
  private final EditText editText;
  private final Context context;
  private final String gatewayID;
  private final boolean justSetPasswd;
  private final CustomInterface.ICallBack interBack;
  private final boolean closeParentActivity;
  private final boolean stayCurrentActivity;
  private final boolean gotoTabView;

  SetKeySyncConfirm(EditText editText, Context context, String gatewayID, boolean justSetPasswd, CustomInterface.ICallBack interBack, boolean closeParentActivity, boolean stayCurrentActivity, boolean gotoTabView)
  {
    this.editText = editText;this.context = context;this.gatewayID = gatewayID;this.justSetPasswd = justSetPasswd;this.interBack = interBack;this.closeParentActivity = closeParentActivity;this.stayCurrentActivity = stayCurrentActivity;this.gotoTabView = gotoTabView;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // trim turns " 123 " into "123", so stray spaces neither fail the digit check nor reach the
    // parsed key.
    String str = this.editText.getText().toString().trim();
    // Blank or whitespace-only input shows key_empty and starts no thread.
    if (str.length() == 0) {
      CustomToast.showToast(this.context, R.string.key_empty, 3000);
      // Held open so the user can fix the text. Every path of this handler keeps it open, and only
      // SetKeySyncResult closes it.
      SysTool.dismissDialogOrNot(dialog, false);
    } else if (!str.matches("[0-9]+")) {
      // A key that is not a number is not the gateway's key.
      CustomToast.showToast(this.context, R.string.key_error, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else {
      SysTool.dismissDialogOrNot(dialog, false);
      // While setPasswdLock is set, the click returns here, after dismissDialogOrNot and before
      // any progress dialog is shown.
      if (SysTool.setPasswdLock) {
        return;
      }
      // Created only once a send is about to start, so every waiting dialog has a result handler
      // that closes it.
      AlertDialog progressDialog = SysTool.CreateDialog(this.context, this.context.getString(R.string.choosing_gateway_wait));
      // The waiting dialog is not cancelable, so it stays up until the answer arrives, however
      // long the gateway takes.
      progressDialog.show();
      // The trimmed str is what is parsed and what the result handler stores.
      new SysTool.SetPasswdThread(this.gatewayID, Long.parseLong(str), new SetKeySyncCallBack(this.context, progressDialog, this.gatewayID, str, dialog, this.justSetPasswd, this.interBack, this.closeParentActivity, this.stayCurrentActivity, this.gotoTabView)).start();
    }
  }
}
