/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which this machine lacks. The engine is not
 * rebuilt here: this is a plain android.app.Activity, so that EvaSysMon can start in its host.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
