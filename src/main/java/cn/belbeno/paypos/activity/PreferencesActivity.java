/*
 * Declares an activity with no members of its own, so it behaves as a plain Activity.
 */
package cn.belbeno.paypos.activity;

import android.app.Activity;

public final class PreferencesActivity extends Activity {
}
