/*
 * Reopens the key dialog for the LAN key check after the gateway refused a key or did not answer.
 */
package com.pelletia.ledo.util;

import android.content.Context;

/**
 * Reopens the key-entry dialog with the three middle flags false, keeping the original
 * network-mode flag.
 */
class LanFillKeyRetry implements Runnable {
  private final Context context;
  private final String gwID;
  private final boolean setNetMode;

  LanFillKeyRetry(Context context, String gwID, boolean setNetMode) {
    this.context = context;this.gwID = gwID;this.setNetMode = setNetMode;
  }

  public void run() {
    // With justSetPasswd false, OK goes to SetKeyConfirm. Its isSetNetwork equals setNetMode, and
    // its closeParentActivity is false && !false, which is false.
    SysTool.showSetKeyDialog(this.context, this.gwID, false, false, false, this.setNetMode);
  }
}
