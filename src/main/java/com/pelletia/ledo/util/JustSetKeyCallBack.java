/*
 * Passes the password thread's result, with the gateway id, the key text and the key dialog, to a
 * JustSetKeyResult posted on the UI thread.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for JustSetKeyConfirm and hands it to JustSetKeyResult on
 * the UI thread, so context must be an Activity.
 */
class JustSetKeyCallBack implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context context;
  private final String gatewayID;
  private final String key;
  private final DialogInterface dialog;

  JustSetKeyCallBack(Context context, String gatewayID, String key, DialogInterface dialog) {
    this.context = context;this.gatewayID = gatewayID;this.key = key;this.dialog = dialog;
  }

  /**
   * The key stays a string here, and JustSetKeyResult parses it again before use.
   */
  public void CallBack(Object... result) {
    ((Activity)this.context).runOnUiThread(new JustSetKeyResult(result, this.context, this.gatewayID, this.key, this.dialog));
  }
}
