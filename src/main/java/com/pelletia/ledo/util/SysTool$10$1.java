package com.pelletia.ledo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for SysTool$10 and hands it to SysTool$10$1$1 on the UI
 * thread, so context must be an Activity.
 */
class SysTool$10$1 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context val$mcontext;
  private final AlertDialog val$mProgressDialog;
  private final String val$gatewayID;
  private final String val$lightName;
  private final DialogInterface val$dialog;
  private final boolean val$mJustSetPasswd;
  private final CustomInterface.ICallBack val$interBack;
  private final boolean val$closeParentActivity;
  private final boolean val$mStayCurrentActivity;
  private final boolean val$gotoTabView;
  final SysTool$10 this$1;

  SysTool$10$1(SysTool$10 sysTool$10, Context context, AlertDialog progressDialog, String gatewayID, String lightName, DialogInterface dialog, boolean justSetPasswd, CustomInterface.ICallBack interBack, boolean closeParentActivity, boolean stayCurrentActivity, boolean gotoTabView) {
    this.this$1 = sysTool$10;this.val$mcontext = context;this.val$mProgressDialog = progressDialog;this.val$gatewayID = gatewayID;this.val$lightName = lightName;this.val$dialog = dialog;this.val$mJustSetPasswd = justSetPasswd;this.val$interBack = interBack;this.val$closeParentActivity = closeParentActivity;this.val$mStayCurrentActivity = stayCurrentActivity;this.val$gotoTabView = gotoTabView;
  }

  public void CallBack(Object... result) {
    ((Activity)this.val$mcontext).runOnUiThread(new SysTool$10$1$1(this, this.val$mProgressDialog, result, this.val$mcontext, this.val$gatewayID, this.val$lightName, this.val$dialog, this.val$mJustSetPasswd, this.val$interBack, this.val$closeParentActivity, this.val$mStayCurrentActivity, this.val$gotoTabView));
  }
}
