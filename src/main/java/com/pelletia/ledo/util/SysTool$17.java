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
class SysTool$17 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final CustomInterface.ICallBack val$interBack;
  private final Context val$context;
  private final String val$gwID;

  SysTool$17(Context context, String gwID, CustomInterface.ICallBack interBack)
  {
    this.val$context = context;this.val$gwID = gwID;this.val$interBack = interBack;
  }

  public void CallBack(Object... result) {
    // A null result is ignored. Otherwise result[0] must be a Boolean.
    if (result != null) {
      AlertDialog mProgressDialog;
      if (((Boolean) result[0]).booleanValue()) {
        // The key comes from the stored default gateway entry, not from user input, and it is read
        // before the lock check.
        long key = SysTool.getKeyFromDefaultGateway(this.val$context, this.val$gwID);
        if (SysTool.setPasswdLock) {
          return;
        }
        mProgressDialog = SysTool.CreateDialog(this.val$context, this.val$context.getString(R.string.choosing_gateway_wait));
        mProgressDialog.show();
        new SysTool.SetPasswdThread(this.val$gwID, key, new SysTool$17$1(this, this.val$context, mProgressDialog, this.val$gwID, key, this.val$interBack)).start();
      } else {
        // Without a re-send, the mode still switches to intranet, and the scan-lamp save starts in
        // both branches.
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        if (!SysTool.GatewayIsConfig(this.val$context, this.val$gwID)) {
          new SysTool.saveGwScanLamp(this.val$context, this.val$gwID).start();
          SysTool.startGuidActivity(this.val$context, this.val$gwID, this.val$interBack);
        } else {
          new SysTool.saveGwScanLamp(this.val$context, this.val$gwID).start();
          ((Activity)this.val$context).finish();
        }
      }
    }
  }
}
