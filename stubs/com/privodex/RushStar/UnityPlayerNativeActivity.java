// Stand-in for the Unity engine's activity, which is not rebuilt here: a plain Activity, nothing more.
package com.privodex.RushStar;

import android.app.Activity;

/**
 * Empty body, unlike Unity's activity, which starts its player.
 */
public class UnityPlayerNativeActivity extends Activity
{
	
}
