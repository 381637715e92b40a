/* Stand-in for the 360 game SDK (not rebuilt): the screen that its intents name. */
package com.qihoopay.insdk.activity;

import android.app.Activity;

/**
 * An empty activity in this stub; the 360 SDK's own ContainerActivity hosts its sign-in and pay
 * screens.
 */
public class ContainerActivity extends Activity {
}
