package com.pelletia.ledo.util;

import android.content.Context;

import com.pelletia.ledo.CustomInterface;

class SysTool$18 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final boolean val$mHavePasswd;
  private final boolean val$mSetNetMode;
  private final Context val$context;
  private final String val$gwID;

  SysTool$18(boolean havePasswd, Context context, String gwID, boolean setNetMode)
  {
    this.val$mHavePasswd = havePasswd;this.val$context = context;this.val$gwID = gwID;this.val$mSetNetMode = setNetMode;
  }

  /**
   * A null result is ignored.
   */
  public void CallBack(Object... result) {
    if (result != null) {
      // When mHavePasswd is true, result[0] is never read. Otherwise it must be a Boolean.
      if ((this.val$mHavePasswd) || (((Boolean) result[0]).booleanValue())) {
        long key = SysTool.getKeyFromDefaultGateway(this.val$context, this.val$gwID);

        // When locked, nothing is sent and fillingWanGatewayPassword stays unchanged.
        if (SysTool.setPasswdLock) {
          return;
        }
        new SysTool.SetPasswdThread(this.val$gwID, key, new SysTool$18$1(this, this.val$context, this.val$gwID, this.val$mSetNetMode)).start();
      }
      else
      {
        // Choosing not to send still marks filling finished.
        SysTool.fillingWanGatewayPassword = SysTool.fillingPasswordFinish;
      }
    }
  }
}
