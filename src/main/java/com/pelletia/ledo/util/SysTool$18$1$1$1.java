package com.pelletia.ledo.util;

import android.content.Context;

/**
 * Reopens the key-entry dialog with the three middle flags false, keeping the original
 * network-mode flag.
 */
class SysTool$18$1$1$1 implements Runnable {
  private final Context val$context;
  private final String val$gwID;
  private final boolean val$mSetNetMode;
  final SysTool$18$1$1 this$3;

  SysTool$18$1$1$1(SysTool$18$1$1 sysTool$18$1$1, Context context, String gwID, boolean setNetMode) {
    this.this$3 = sysTool$18$1$1;this.val$context = context;this.val$gwID = gwID;this.val$mSetNetMode = setNetMode;
  }

  public void run() {
    SysTool.showSetKeyDialog(this.val$context, this.val$gwID, false, false, false, this.val$mSetNetMode);
  }
}
