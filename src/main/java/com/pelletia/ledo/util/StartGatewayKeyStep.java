/*
 * Runs on the UI thread with checkKey's Boolean as the first step of starting on a gateway. When a
 * key is asked for, it sends the saved key on a worker thread; if another send holds
 * setPasswdLock, startup goes no further. Otherwise it switches to LAN mode, saves the gateway's
 * devices on a background thread and navigates as the class comment says.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.viwa.ViwaLib;

/**
 * The start's key step: result[0] is a Boolean, true when the gateway asks for a key, which is
 * then the saved one (StartGatewayKeyCallBack). Without one the app goes on to the guide or the
 * main tabs.
 */
class StartGatewayKeyStep implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final CustomInterface.ICallBack interBack;
  private final Context context;
  private final String gwID;

  StartGatewayKeyStep(Context context, String gwID, CustomInterface.ICallBack interBack)
  {
    this.context = context;this.gwID = gwID;this.interBack = interBack;
  }

  public void CallBack(Object... result) {
    if (result != null) {
      if ((Boolean) result[0]) {
        // 0 is sent when no key was saved; a refusal then leads to the sync key dialog.
        long key = SysTool.getKeyFromDefaultGateway(this.context, this.gwID);
        if (SysTool.setPasswdLock) {
          return;
        }
        new SysTool.SetPasswdThread(this.gwID, key, new StartGatewayKeyCallBack(this.context, this.gwID, key, this.interBack)).start();
      } else {
        // Without a key request, nothing is sent and nothing is stored; only the net mode and the
        // device records change before navigation.
        ViwaLib.ViwaChangeNetMode(Parameter.IntraNetModel);
        new SysTool.saveGwScanLamp(this.context, this.gwID).start();
        if (!SysTool.GatewayIsConfig(this.context, this.gwID)) {
          SysTool.startGuidActivity(this.context, this.gwID, this.interBack);
        } else {
          SysTool.startTabMainActivity(this.context, this.gwID);
          ((Activity)this.context).finish();
        }
      }
    }
  }
}
