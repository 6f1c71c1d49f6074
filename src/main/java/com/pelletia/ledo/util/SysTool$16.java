package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.viwa.ViwaLib;

/**
 * The start's key step: result[0] is a Boolean, true when the gateway asks for a key, which is
 * then the saved one (SysTool$16$1). Without one the app goes on to the guide or the main tabs.
 */
class SysTool$16 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final CustomInterface.ICallBack val$interBack;
  private final Context val$context;
  private final String val$gwID;

  SysTool$16(Context context, String gwID, CustomInterface.ICallBack interBack)
  {
    this.val$context = context;this.val$gwID = gwID;this.val$interBack = interBack;
  }

  public void CallBack(Object... result) {
    if (result != null) {
      if (((Boolean) result[0]).booleanValue()) {
        long key = SysTool.getKeyFromDefaultGateway(this.val$context, this.val$gwID);
        if (SysTool.setPasswdLock) {
          return;
        }
        new SysTool.SetPasswdThread(this.val$gwID, key, new SysTool$16$1(this, this.val$context, this.val$gwID, key, this.val$interBack)).start();
      } else {
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        new SysTool.saveGwScanLamp(this.val$context, this.val$gwID).start();
        if (!SysTool.GatewayIsConfig(this.val$context, this.val$gwID)) {
          SysTool.startGuidActivity(this.val$context, this.val$gwID, this.val$interBack);
        } else {
          SysTool.startTabMainActivity(this.val$context, this.val$gwID);
          ((Activity)this.val$context).finish();
        }
      }
    }
  }
}
