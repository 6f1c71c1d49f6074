package com.pelletia.ledo.guid;

import android.app.Activity;

/**
 * Base of the screens that show the colour picker and the scenes.
 */
public class GuidBasicActivity extends Activity {
}
