/*
 * Passes a SetPasswdThread result back to the UI thread. CallBack may run on the worker thread, so
 * it wraps the result array, the progress dialog, the password dialog and the caller's callback in
 * a WlanKeyResult. It then posts that through the Activity's runOnUiThread.
 */
package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for WlanKeyConfirm and hands it to WlanKeyResult on the UI
 * thread, so context must be an Activity.
 */
class WlanKeyCallBack implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context context;
  private final AlertDialog progressDialog;
  private final CustomInterface.ICallBack callback;
  private final DialogInterface dialog;

  WlanKeyCallBack(Context context, AlertDialog progressDialog, CustomInterface.ICallBack callback, DialogInterface dialog) {
    this.context = context;this.progressDialog = progressDialog;this.callback = callback;this.dialog = dialog;
  }

  /**
   * The whole varargs array is passed on unchanged, and WlanKeyResult reads only its first
   * element.
   */
  public void CallBack(Object... result) {
    ((Activity)this.context).runOnUiThread(new WlanKeyResult(this.progressDialog, result, this.callback, this.dialog, this.context));
  }
}
