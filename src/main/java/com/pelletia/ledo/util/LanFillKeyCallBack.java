/*
 * Carries the gateway's answer to a key that LanFillKeyStep sent. It takes that answer from the
 * SetPasswdThread worker back to the UI thread, where LanFillKeyResult either asks for the key
 * again or marks the key check finished.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result and hands it to the UI thread through runOnUiThread. Because
 * of that, context must be an Activity.
 */
class LanFillKeyCallBack implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;

  /**
   * Passed on unchanged, so a retried dialog applies the same network-mode check as the first one.
   */
  private final boolean setNetMode;
  private final Context context;
  private final String gwID;

  LanFillKeyCallBack(Context context, String gwID, boolean setNetMode)
  {
    this.context = context;this.gwID = gwID;this.setNetMode = setNetMode;
  }

  public void CallBack(Object... result)
  {
    ((Activity)this.context).runOnUiThread(new LanFillKeyResult(result, this.context, this.gwID, this.setNetMode));
  }
}
