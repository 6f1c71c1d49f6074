package com.pelletia.ledo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;

/**
 * Confirm handler for entering a gateway key. On valid input it starts a SetPasswdThread whose
 * result goes to SysTool$13$1.
 */
class SysTool$13
  implements DialogInterface.OnClickListener
{
  private final EditText val$editText;
  private final Context val$mcontext;
  private final boolean val$isSetNetwork;
  private final String val$gatewayID;
  private final boolean val$closeParentActivity;

  SysTool$13(EditText editText, Context context, boolean isSetNetwork, String gatewayID, boolean closeParentActivity)
  {
    this.val$editText = editText;this.val$mcontext = context;this.val$isSetNetwork = isSetNetwork;this.val$gatewayID = gatewayID;this.val$closeParentActivity = closeParentActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    String str = this.val$editText.getText().toString().trim();
    if (str.length() == 0) {
      CustomToast.showToast(this.val$mcontext, R.string.key_empty, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else if ((this.val$isSetNetwork) && (str.equals("000000"))) {
      CustomToast.showToast(this.val$mcontext, R.string.change_password_before_set_wan_mode, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else if (!str.matches("[0-9]+")) {
      // A key that is not a number is not the gateway's key.
      CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else {
      // The lock is checked before dismissDialogOrNot, so a locked click leaves the dialog
      // untouched.
      if (SysTool.setPasswdLock) {
        return;
      }
      SysTool.dismissDialogOrNot(dialog, false);
      new SysTool.SetPasswdThread(this.val$gatewayID, Long.parseLong(str), new SysTool$13$1(this, this.val$mcontext, this.val$gatewayID, str, dialog, this.val$closeParentActivity)).start();
    }
  }
}
