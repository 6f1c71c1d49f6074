/*
 * Keeps everything that GatewayKeyResult needs, and when the password thread calls back, it posts
 * a GatewayKeyResult carrying the raw result array; it checks nothing itself.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for GatewayKeyStep and hands it to GatewayKeyResult on the UI
 * thread, so context must be an Activity.
 */
class GatewayKeyCallBack implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context context;
  private final AlertDialog progressDialog;
  private final String gwID;
  private final long key;
  private final CustomInterface.ICallBack interBack;

  GatewayKeyCallBack(Context context, AlertDialog progressDialog, String gwID, long key, CustomInterface.ICallBack interBack) {
    this.context = context;this.progressDialog = progressDialog;this.gwID = gwID;this.key = key;this.interBack = interBack;
  }

  /**
   * Runs on the caller's thread, so all dialog and navigation work waits for the UI thread.
   */
  public void CallBack(Object... result) {
    ((Activity)this.context).runOnUiThread(new GatewayKeyResult(this.progressDialog, result, this.context, this.gwID, this.key, this.interBack));
  }
}
