package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for SysTool$39 and hands it to SysTool$39$1$1 on the UI
 * thread, so context must be an Activity.
 */
class SysTool$39$1 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context val$mcontext;
  private final AlertDialog val$mProgressDialog;
  private final CustomInterface.ICallBack val$callback;
  private final DialogInterface val$dialog;
  final SysTool$39 this$1;

  SysTool$39$1(SysTool$39 sysTool$39, Context context, AlertDialog progressDialog, CustomInterface.ICallBack callback, DialogInterface dialog) {
    this.this$1 = sysTool$39;this.val$mcontext = context;this.val$mProgressDialog = progressDialog;this.val$callback = callback;this.val$dialog = dialog;
  }

  public void CallBack(Object... result) {
    ((Activity)this.val$mcontext).runOnUiThread(new SysTool$39$1$1(this, this.val$mProgressDialog, result, this.val$callback, this.val$dialog, this.val$mcontext));
  }
}
