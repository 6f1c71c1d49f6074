package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for SysTool$13 and hands it to SysTool$13$1$1 on the UI
 * thread, so context must be an Activity.
 */
class SysTool$13$1 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context val$mcontext;
  private final String val$gatewayID;
  private final String val$lightName;
  private final DialogInterface val$dialog;
  private final boolean val$closeParentActivity;
  final SysTool$13 this$1;

  SysTool$13$1(SysTool$13 sysTool$13, Context context, String gatewayID, String lightName, DialogInterface dialog, boolean closeParentActivity) {
    this.this$1 = sysTool$13;this.val$mcontext = context;this.val$gatewayID = gatewayID;this.val$lightName = lightName;this.val$dialog = dialog;this.val$closeParentActivity = closeParentActivity;
  }

  public void CallBack(Object... result) {
    ((Activity)this.val$mcontext).runOnUiThread(new SysTool$13$1$1(this, result, this.val$mcontext, this.val$gatewayID, this.val$lightName, this.val$dialog, this.val$closeParentActivity));
  }
}
