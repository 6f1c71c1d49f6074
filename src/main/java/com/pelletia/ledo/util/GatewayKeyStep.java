/*
 * Decides what follows when this callback fires, based on result[0]. With true it resends the
 * stored key on a SetPasswdThread behind a progress dialog, and GatewayKeyCallBack and
 * GatewayKeyResult finish the work. With false it goes on directly: it switches to intranet mode,
 * starts the scan-lamp save, and either opens the guide for an unconfigured gateway or finishes
 * the activity.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaLib;

/**
 * Uses a Boolean in result[0] to decide whether the stored gateway key is sent again before
 * continuing.
 */
class GatewayKeyStep implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final CustomInterface.ICallBack interBack;
  private final Context context;
  private final String gwID;

  GatewayKeyStep(Context context, String gwID, CustomInterface.ICallBack interBack)
  {
    this.context = context;this.gwID = gwID;this.interBack = interBack;
  }

  public void CallBack(Object... result) {
    // A null result is ignored. Otherwise result[0] must be a Boolean.
    if (result != null) {
      AlertDialog progressDialog;
      if ((Boolean) result[0]) {
        // The key comes from the stored default gateway entry, not from user input, and it is read
        // before the lock check.
        long key = SysTool.getKeyFromDefaultGateway(this.context, this.gwID);
        // While SysTool.setPasswdLock is set nothing more happens here: no dialog appears and no
        // thread starts.
        if (SysTool.setPasswdLock) {
          return;
        }
        // The dialog is handed down through GatewayKeyCallBack so that GatewayKeyResult can close
        // it.
        progressDialog = SysTool.CreateDialog(this.context, this.context.getString(R.string.choosing_gateway_wait));
        progressDialog.show();
        new SysTool.SetPasswdThread(this.gwID, key, new GatewayKeyCallBack(this.context, progressDialog, this.gwID, key, this.interBack)).start();
      } else {
        // Without a re-send, the mode still switches to intranet, and the scan-lamp save starts in
        // both branches.
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        // The finish in the else branch needs the context to be an Activity.
        if (!SysTool.GatewayIsConfig(this.context, this.gwID)) {
          new SysTool.saveGwScanLamp(this.context, this.gwID).start();
          SysTool.startGuidActivity(this.context, this.gwID, this.interBack);
        } else {
          new SysTool.saveGwScanLamp(this.context, this.gwID).start();
          ((Activity)this.context).finish();
        }
      }
    }
  }
}
