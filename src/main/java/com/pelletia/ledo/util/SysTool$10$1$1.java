package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;

/**
 * Handles the result of the SetPasswdThread started by SysTool$10. val$result[0] must be an
 * Integer, and only 0 counts as success.
 */
class SysTool$10$1$1 implements Runnable {
  private final Context val$mcontext;
  private final boolean val$mJustSetPasswd;
  private final boolean val$closeParentActivity;
  private final boolean val$gotoTabView;
  private final boolean val$mStayCurrentActivity;
  private final String val$gatewayID;
  private final Object[] val$result;
  private final AlertDialog val$mProgressDialog;
  private final DialogInterface val$dialog;
  private final String val$lightName;
  private final CustomInterface.ICallBack val$interBack;
  final SysTool$10$1 this$2;

  SysTool$10$1$1(SysTool$10$1 sysTool$10$1, AlertDialog progressDialog, Object[] result, Context context, String gatewayID, String lightName, DialogInterface dialog, boolean justSetPasswd, CustomInterface.ICallBack interBack, boolean closeParentActivity, boolean stayCurrentActivity, boolean gotoTabView) {
    this.this$2 = sysTool$10$1;this.val$mProgressDialog = progressDialog;this.val$result = result;this.val$mcontext = context;this.val$gatewayID = gatewayID;this.val$lightName = lightName;this.val$dialog = dialog;this.val$mJustSetPasswd = justSetPasswd;this.val$interBack = interBack;this.val$closeParentActivity = closeParentActivity;this.val$mStayCurrentActivity = stayCurrentActivity;this.val$gotoTabView = gotoTabView;
  }

  public void run() {
    // The progress dialog closes before either branch runs, so it never stays up past the result.
    this.val$mProgressDialog.setCancelable(true);
    this.val$mProgressDialog.dismiss();
    switch (((Integer) this.val$result[0]).intValue()) {
      case 0:
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        new SysTool.saveGwScanLamp(this.val$mcontext, this.val$gatewayID).start();
        ViwaHandle.setPasswordIntoDevice(this.val$gatewayID, Long.parseLong(this.val$lightName), 0L);
        SysTool.dismissDialogOrNot(this.val$dialog, true);
        SysTool.saveGatewayDb(this.val$mcontext, this.val$gatewayID, this.val$lightName);
        // When only the password is being set, no activity is started or finished. interBack gets
        // the code 10 instead, and it is called without a null check, so it must be non-null here.
        if (!this.val$mJustSetPasswd) {
          // An unconfigured gateway always goes to the guide, whatever the close and stay flags
          // say.
          if (!SysTool.GatewayIsConfig(this.val$mcontext, this.val$gatewayID)) {
            SysTool.startGuidActivity(this.val$mcontext, this.val$gatewayID, this.val$interBack);
          }
          else if (this.val$closeParentActivity && !this.val$mStayCurrentActivity)
          {
            // The tab view opens only when the parent is being closed and not kept. context must
            // be an Activity for finish().
            if (this.val$gotoTabView) {
              SysTool.startTabMainActivity(this.val$mcontext, this.val$gatewayID);
            }
            ((Activity)this.val$mcontext).finish();
          }
        } else {
          this.val$interBack.CallBack(new Object[] { Integer.valueOf(10) });
        }

        // These three steps run on every success, whichever navigation branch was taken.
        ViwaHandle.stopSyncUdpServer(this.val$mcontext);
        SysTool.runCode = true;
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
        break;
      default:
        SysTool.dismissDialogOrNot(this.val$dialog, false);
        CustomToast.showToast(this.val$mcontext, R.string.key_error, 3000);
    }
    // This runs after both outcomes, so the password dialog is dismissed even when the key was
    // rejected.
    this.val$dialog.dismiss();
  }
}
