/*
 * Checks that the manifest's launcher entry is UnityPlayerActivity and that it reaches the resumed
 * stage under Robolectric.
 */
package com.privodex.RushStar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
	@Test
	public void theLaunchIntentOpensUnityPlayerActivityToResumed()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The badge tests rely on this same activity being the launcher.
		assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
		// setup() drives create, start and resume; a throw in any of them fails here, before the
		// stage is checked.
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
		assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
	}
}
