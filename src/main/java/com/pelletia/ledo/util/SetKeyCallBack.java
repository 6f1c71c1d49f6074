/*
 * Moves the gateway's answer to a typed key from the SetPasswdThread worker, where CallBack is
 * invoked, to the UI thread. It carries everything SetKeyResult needs to store the key and close
 * the dialog, or to report the error.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for SetKeyConfirm and hands it to SetKeyResult on the UI
 * thread, so context must be an Activity.
 */
class SetKeyCallBack implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context context;
  private final String gatewayID;
  private final String key;
  /**
   * The key dialog itself; SetKeyResult closes it only on success.
   */
  private final DialogInterface dialog;
  /**
   * Already combined by showSetKeyDialog as closeParentActivity && !stayCurrentActivity.
   */
  private final boolean closeParentActivity;

  SetKeyCallBack(Context context, String gatewayID, String key, DialogInterface dialog, boolean closeParentActivity) {
    this.context = context;this.gatewayID = gatewayID;this.key = key;this.dialog = dialog;this.closeParentActivity = closeParentActivity;
  }

  public void CallBack(Object... result) {
    ((Activity)this.context).runOnUiThread(new SetKeyResult(result, this.context, this.gatewayID, this.key, this.dialog, this.closeParentActivity));
  }
}
