package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for SysTool$17 and hands it to SysTool$17$1$1 on the UI
 * thread, so context must be an Activity.
 */
class SysTool$17$1 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context val$context;
  private final AlertDialog val$mProgressDialog;
  private final String val$gwID;
  private final long val$key;
  private final CustomInterface.ICallBack val$interBack;
  final SysTool$17 this$1;

  SysTool$17$1(SysTool$17 sysTool$17, Context context, AlertDialog progressDialog, String gwID, long key, CustomInterface.ICallBack interBack) {
    this.this$1 = sysTool$17;this.val$context = context;this.val$mProgressDialog = progressDialog;this.val$gwID = gwID;this.val$key = key;this.val$interBack = interBack;
  }

  public void CallBack(Object... result) {
    ((Activity)this.val$context).runOnUiThread(new SysTool$17$1$1(this, this.val$mProgressDialog, result, this.val$context, this.val$gwID, this.val$key, this.val$interBack));
  }
}
