/*
 * An Activity subclass that adds no behavior of its own.
 */
package com.taldalia.avatarlauncher;

import android.app.Activity;

public class ToggleWeightWatcher extends Activity {
}
