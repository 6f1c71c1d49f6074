/*
 * Validates the typed key in a fixed order: empty, then 000000 when the network mode is being set,
 * then non-digits. On any failure it shows a toast and keeps the dialog open; otherwise it sends
 * the key on a worker thread. The dialog stays open during the send, and only SetKeyResult closes
 * it, on success.
 */
package com.pelletia.ledo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;

/**
 * Confirm handler for entering a gateway key. On valid input it starts a SetPasswdThread whose
 * result goes to SetKeyCallBack.
 */
class SetKeyConfirm
  implements DialogInterface.OnClickListener
{
  private final EditText editText;
  private final Context context;
  private final boolean isSetNetwork;
  private final String gatewayID;
  private final boolean closeParentActivity;

  SetKeyConfirm(EditText editText, Context context, boolean isSetNetwork, String gatewayID, boolean closeParentActivity)
  {
    this.editText = editText;this.context = context;this.isSetNetwork = isSetNetwork;this.gatewayID = gatewayID;this.closeParentActivity = closeParentActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Trimmed first, so surrounding spaces neither fail the digit check nor reach the parsed key.
    String str = this.editText.getText().toString().trim();
    if (str.length() == 0) {
      CustomToast.showToast(this.context, R.string.key_empty, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else if (this.isSetNetwork && str.equals("000000")) {
      CustomToast.showToast(this.context, R.string.change_password_before_set_wan_mode, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else if (!str.matches("[0-9]+")) {
      // A key that is not a number is not the gateway's key.
      CustomToast.showToast(this.context, R.string.key_error, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else {
      // The lock is checked before dismissDialogOrNot, so a locked click leaves the dialog
      // untouched.
      if (SysTool.setPasswdLock) {
        return;
      }
      // Held open while the key is sent, so a refused key can be corrected without reopening the
      // dialog.
      SysTool.dismissDialogOrNot(dialog, false);
      // The digit check and keyInput's six-character limit keep parseLong in range. The text str,
      // not the number, travels on, so a typed 0123 is sent as 123 but later stored as "0123".
      new SysTool.SetPasswdThread(this.gatewayID, Long.parseLong(str), new SetKeyCallBack(this.context, this.gatewayID, str, dialog, this.closeParentActivity)).start();
    }
  }
}
