/*
 * Passes the answer to the saved key, re-sent during startup, from the SetPasswdThread worker to
 * the UI thread. It also passes the key itself, so StartGatewayKeyResult can store it without
 * reading preferences again.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for StartGatewayKeyStep and hands it to
 * StartGatewayKeyResult on the UI thread, so context must be an Activity.
 */
class StartGatewayKeyCallBack implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context context;
  private final String gwID;
  private final long key;
  /**
   * Handed on to the guide, or to the sync dialog shown again after a failure.
   */
  private final CustomInterface.ICallBack interBack;

  StartGatewayKeyCallBack(Context context, String gwID, long key, CustomInterface.ICallBack interBack) {
    this.context = context;this.gwID = gwID;this.key = key;this.interBack = interBack;
  }

  public void CallBack(Object... result) {
    ((Activity)this.context).runOnUiThread(new StartGatewayKeyResult(result, this.context, this.gwID, this.key, this.interBack));
  }
}
