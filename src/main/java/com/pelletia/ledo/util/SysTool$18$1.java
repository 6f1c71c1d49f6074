package com.pelletia.ledo.util;

import android.app.Activity;
import android.content.Context;

import com.pelletia.ledo.CustomInterface;

/**
 * Receives the SetPasswdThread result and hands it to the UI thread through runOnUiThread. Because
 * of that, context must be an Activity.
 */
class SysTool$18$1 implements CustomInterface.ICallBack {
  private static final long serialVersionUID = 1L;

  private final boolean val$mSetNetMode;
  private final Context val$context;
  private final String val$gwID;
  final SysTool$18 this$1;

  SysTool$18$1(SysTool$18 sysTool$18, Context context, String gwID, boolean setNetMode)
  {
    this.this$1 = sysTool$18;this.val$context = context;this.val$gwID = gwID;this.val$mSetNetMode = setNetMode;
  }

  public void CallBack(Object... result)
  {
    ((Activity)this.val$context).runOnUiThread(new SysTool$18$1$1(this, result, this.val$context, this.val$gwID, this.val$mSetNetMode));
  }
}
