/*
 * Second step of the LAN key check, fed the Boolean that checkKey posts. When havePasswd is set,
 * or the gateway refuses the app's key, it re-sends the saved key on a SetPasswdThread whose
 * answer goes to LanFillKeyCallBack. Otherwise it marks the check finished at once.
 */
package com.pelletia.ledo.util;

import android.content.Context;

import com.pelletia.ledo.CustomInterface;

class LanFillKeyStep implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final boolean havePasswd;
  private final boolean setNetMode;
  private final Context context;
  private final String gwID;

  LanFillKeyStep(boolean havePasswd, Context context, String gwID, boolean setNetMode)
  {
    this.havePasswd = havePasswd;this.context = context;this.gwID = gwID;this.setNetMode = setNetMode;
  }

  /**
   * A null result is ignored.
   */
  public void CallBack(Object... result) {
    if (result != null) {
      // When havePasswd is true, result[0] is never read. Otherwise it must be a Boolean.
      if (this.havePasswd || (Boolean) result[0]) {
        // getKeyFromDefaultGateway gives 0 when no key is saved, and 0 is then sent as the key.
        long key = SysTool.getKeyFromDefaultGateway(this.context, this.gwID);

        // When locked, nothing is sent and fillingWanGatewayPassword stays unchanged.
        if (SysTool.setPasswdLock) {
          return;
        }
        // The send blocks on the gateway, so it runs on its own thread. Its answer arrives on that
        // worker thread, which is why LanFillKeyCallBack forwards it to the UI thread.
        new SysTool.SetPasswdThread(this.gwID, key, new LanFillKeyCallBack(this.context, this.gwID, this.setNetMode)).start();
      }
      else
      {
        // Choosing not to send still marks filling finished.
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
      }
    }
  }
}
