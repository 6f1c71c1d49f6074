package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result for SysTool$21 and hands it to SysTool$21$1$1 on the UI
 * thread, so context must be an Activity.
 */
class SysTool$21$1 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;
  private final Context val$mcontext;
  private final String val$gatewayID;
  private final String val$lightName;
  private final DialogInterface val$dialog;
  final SysTool$21 this$1;

  SysTool$21$1(SysTool$21 sysTool$21, Context context, String gatewayID, String lightName, DialogInterface dialog) {
    this.this$1 = sysTool$21;this.val$mcontext = context;this.val$gatewayID = gatewayID;this.val$lightName = lightName;this.val$dialog = dialog;
  }

  public void CallBack(Object... result) {
    ((Activity)this.val$mcontext).runOnUiThread(new SysTool$21$1$1(this, result, this.val$mcontext, this.val$gatewayID, this.val$lightName, this.val$dialog));
  }
}
