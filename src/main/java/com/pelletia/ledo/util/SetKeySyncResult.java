/*
 * Finishes the sync key flow on the UI thread and closes the waiting dialog first. On success it
 * switches to LAN mode, saves the gateway's devices on a background thread, pushes and stores the
 * key, and picks the next screen from the flags. On failure it shows a toast.
 */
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
 * Handles the result of the SetPasswdThread started by SetKeySyncConfirm. result[0] must be an
 * Integer, and only 0 counts as success.
 */
class SetKeySyncResult implements Runnable {
  private final Context context;
  private final boolean justSetPasswd;
  private final boolean closeParentActivity;
  private final boolean gotoTabView;
  private final boolean stayCurrentActivity;
  private final String gatewayID;
  private final Object[] result;
  private final AlertDialog progressDialog;
  private final DialogInterface dialog;
  private final String key;
  private final CustomInterface.ICallBack interBack;

  SetKeySyncResult(AlertDialog progressDialog, Object[] result, Context context, String gatewayID, String key, DialogInterface dialog, boolean justSetPasswd, CustomInterface.ICallBack interBack, boolean closeParentActivity, boolean stayCurrentActivity, boolean gotoTabView) {
    this.progressDialog = progressDialog;this.result = result;this.context = context;this.gatewayID = gatewayID;this.key = key;this.dialog = dialog;this.justSetPasswd = justSetPasswd;this.interBack = interBack;this.closeParentActivity = closeParentActivity;this.stayCurrentActivity = stayCurrentActivity;this.gotoTabView = gotoTabView;
  }

  public void run() {
    // The progress dialog closes before either branch runs, so it never stays up past the result.
    this.progressDialog.setCancelable(true);
    this.progressDialog.dismiss();
    switch ((Integer) this.result[0]) {
      case 0:
        // The net mode is switched before the device save and key push that follow.
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        // Runs on its own thread, so the device records may still be written while the next screen
        // opens.
        new SysTool.saveGwScanLamp(this.context, this.gatewayID).start();
        ViwaHandle.setPasswordIntoDevice(this.gatewayID, Long.parseLong(this.key), 0L);
        // Restores the showing flag that SetKeySyncConfirm cleared, so the dismiss at the end
        // closes the dialog on success.
        SysTool.dismissDialogOrNot(this.dialog, true);
        // Records the gateway with the MAC found in the scanned list, and stores the trimmed key
        // text.
        SysTool.saveGatewayDb(this.context, this.gatewayID, this.key);
        // When only the password is being set, no activity is started or finished. interBack gets
        // the code 10 instead, and it is called without a null check, so it must be non-null here.
        if (!this.justSetPasswd) {
          // An unconfigured gateway always goes to the guide, whatever the close and stay flags
          // say.
          if (!SysTool.GatewayIsConfig(this.context, this.gatewayID)) {
            // Example: justSetPasswd false, gateway not configured, closeParentActivity true. The
            // guide opens and the current screen is not finished.
            SysTool.startGuidActivity(this.context, this.gatewayID, this.interBack);
          }
          else if (this.closeParentActivity && !this.stayCurrentActivity)
          {
            // The tab view opens only when the parent is being closed and not kept. context must
            // be an Activity for finish().
            if (this.gotoTabView) {
              // A configured gateway with closeParentActivity false or stayCurrentActivity true
              // opens nothing and stays on this screen. With gotoTabView false, the screen is only
              // finished, and the screen below it comes back.
              SysTool.startTabMainActivity(this.context, this.gatewayID);
            }
            ((Activity)this.context).finish();
          }
        } else {
          // The bare int 10 arrives boxed as result[0] of the callee's varargs array.
          this.interBack.CallBack(10);
        }

        // These three steps run on every success, whichever navigation branch was taken.
        ViwaHandle.stopSyncUdpServer(this.context);
        // runCode and fillingWanGatewayPassword change only after the key is pushed and stored, so
        // a screen reading them finds the key already kept.
        SysTool.runCode = true;
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
        break;
      default:
        // Nothing is stored or pushed on failure, and runCode and fillingWanGatewayPassword keep
        // their values.
        SysTool.dismissDialogOrNot(this.dialog, false);
        CustomToast.showToast(this.context, R.string.key_error, 3000);
    }
    // This runs after both outcomes, so the password dialog is dismissed even when the key was
    // rejected.
    this.dialog.dismiss();
  }
}
