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
 * whose result goes to SysTool$10$1.
 */
class SysTool$10
  implements DialogInterface.OnClickListener
{
  private final EditText val$editText;
  private final Context val$mcontext;
  private final String val$gatewayID;
  private final boolean val$mJustSetPasswd;
  private final CustomInterface.ICallBack val$interBack;
  private final boolean val$closeParentActivity;
  private final boolean val$mStayCurrentActivity;
  private final boolean val$gotoTabView;

  SysTool$10(EditText editText, Context context, String gatewayID, boolean justSetPasswd, CustomInterface.ICallBack interBack, boolean closeParentActivity, boolean stayCurrentActivity, boolean gotoTabView)
  {
    this.val$editText = editText;this.val$mcontext = context;this.val$gatewayID = gatewayID;this.val$mJustSetPasswd = justSetPasswd;this.val$interBack = interBack;this.val$closeParentActivity = closeParentActivity;this.val$mStayCurrentActivity = stayCurrentActivity;this.val$gotoTabView = gotoTabView;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    String str = this.val$editText.getText().toString().trim();
    // Blank or whitespace-only input shows key_empty and starts no thread.
    if (str.length() == 0) {
      CustomToast.showToast(this.val$mcontext, R.string.key_empty, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else if (!str.matches("[0-9]+")) {
      // A key that is not a number is not the gateway's key.
      CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
      SysTool.dismissDialogOrNot(dialog, false);
    } else {
      SysTool.dismissDialogOrNot(dialog, false);
      // While setPasswdLock is set, the click returns here, after dismissDialogOrNot and before
      // any progress dialog is shown.
      if (SysTool.setPasswdLock) {
        return;
      }
      AlertDialog mProgressDialog = SysTool.CreateDialog(this.val$mcontext, this.val$mcontext.getString(R.string.choosing_gateway_wait));
      mProgressDialog.show();
      // The trimmed str is what is parsed and what the result handler stores.
      new SysTool.SetPasswdThread(this.val$gatewayID, Long.parseLong(str), new SysTool$10$1(this, this.val$mcontext, mProgressDialog, this.val$gatewayID, str, dialog, this.val$mJustSetPasswd, this.val$interBack, this.val$closeParentActivity, this.val$mStayCurrentActivity, this.val$gotoTabView)).start();
    }
  }
}
