package com.pelletia.ledo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;

class SysTool$21
  implements DialogInterface.OnClickListener
{
  private final EditText val$editText;
  private final Context val$mcontext;
  private final String val$gatewayID;

  SysTool$21(EditText editText, Context context, String gatewayID)
  {
    this.val$editText = editText;this.val$mcontext = context;this.val$gatewayID = gatewayID;
  }

  /**
   * Confirm handler that changes a gateway key with no navigation or mode change.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    String key = this.val$editText.getText().toString().trim();
    if (key.length() == 0) {
      CustomToast.showToast(this.val$mcontext, R.string.key_empty, 3000);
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
        new SysTool.SetPasswdThread(this.val$gatewayID, Long.parseLong(key), new SysTool$21$1(this, this.val$mcontext, this.val$gatewayID, key, dialog)).start();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
      }
      // This runs right after the thread starts, before its result arrives, and also after a parse
      // failure.
      dialog.dismiss();
    }
  }
}
