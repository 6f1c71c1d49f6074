/*
 * Handles the confirm button of a key dialog. It reads and trims the typed key, and refuses an
 * empty one with a toast. Otherwise it starts a SetPasswdThread whose result returns through
 * JustSetKeyCallBack and JustSetKeyResult.
 */
package com.pelletia.ledo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;

/**
 * Holds the dialog's EditText, so the key is read when the button is pressed rather than when this
 * is built.
 */
class JustSetKeyConfirm
  implements DialogInterface.OnClickListener
{
  private final EditText editText;
  private final Context context;
  private final String gatewayID;

  JustSetKeyConfirm(EditText editText, Context context, String gatewayID)
  {
    this.editText = editText;this.context = context;this.gatewayID = gatewayID;
  }

  /**
   * Confirm handler that changes a gateway key with no navigation or mode change.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    String key = this.editText.getText().toString().trim();
    // A key of only spaces trims to empty and is refused the same way.
    if (key.length() == 0) {
      CustomToast.showToast(this.context, R.string.key_empty, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else {
      SysTool.dismissDialogOrNot(dialog, false);
      // A key that is not a valid long throws NumberFormatException, which is caught and told as a
      // wrong key, and no thread starts.
      try
      {
        if (SysTool.setPasswdLock) {
          // Returning here skips the dismiss below, so a locked click leaves the dialog as it is.
          return;
        }
        // Long.parseLong runs before the thread object is built, so a key such as "12a4" fails
        // before any work starts. The original string is kept for the result step.
        new SysTool.SetPasswdThread(this.gatewayID, Long.parseLong(key), new JustSetKeyCallBack(this.context, this.gatewayID, key, dialog)).start();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        CustomToast.showToast(this.context, R.string.key_error, 3000);
      }
      // This runs right after the thread starts, before its result arrives, and also after a parse
      // failure.
      dialog.dismiss();
    }
  }
}
