/*
 * Forwards the gateway's answer to a key typed into the sync key dialog from the SetPasswdThread
 * worker to the UI thread. It packs the waiting dialog, the typed key and the navigation flags
 * into a SetKeySyncResult.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for SetKeySyncConfirm and hands it to SetKeySyncResult on
 * the UI thread, so context must be an Activity.
 */
class SetKeySyncCallBack implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context context;
  /**
   * The waiting dialog that SetKeySyncConfirm showed; SetKeySyncResult closes it whatever the
   * answer.
   */
  private final AlertDialog progressDialog;
  private final String gatewayID;
  private final String key;
  private final DialogInterface dialog;
  private final boolean justSetPasswd;
  /**
   * Called with 10 after a success when justSetPasswd is set, and handed to the guide otherwise.
   */
  private final CustomInterface.ICallBack interBack;
  private final boolean closeParentActivity;
  private final boolean stayCurrentActivity;
  private final boolean gotoTabView;

  SetKeySyncCallBack(Context context, AlertDialog progressDialog, String gatewayID, String key, DialogInterface dialog, boolean justSetPasswd, CustomInterface.ICallBack interBack, boolean closeParentActivity, boolean stayCurrentActivity, boolean gotoTabView) {
    this.context = context;this.progressDialog = progressDialog;this.gatewayID = gatewayID;this.key = key;this.dialog = dialog;this.justSetPasswd = justSetPasswd;this.interBack = interBack;this.closeParentActivity = closeParentActivity;this.stayCurrentActivity = stayCurrentActivity;this.gotoTabView = gotoTabView;
  }

  /**
   * Called on the worker thread. Building the Runnable here and posting it keeps all dialog work
   * on the UI thread.
   */
  public void CallBack(Object... result) {
    ((Activity)this.context).runOnUiThread(new SetKeySyncResult(this.progressDialog, result, this.context, this.gatewayID, this.key, this.dialog, this.justSetPasswd, this.interBack, this.closeParentActivity, this.stayCurrentActivity, this.gotoTabView));
  }
}
