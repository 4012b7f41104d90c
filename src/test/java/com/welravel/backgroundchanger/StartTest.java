/*
 * Checks that the package's launch intent names Start_Up and that the running application is
 * Global, which the activities' casts of getApplicationContext depend on.
 */
package com.welravel.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherOpensStartUpUnderGlobal()
	{
		Context context = RuntimeEnvironment.getApplication();
		// This intent comes from the manifest's launcher entry, so the test fails if another
		// activity is marked as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Start_Up.class, launch).setup().get();

		assertEquals(Start_Up.class.getName(), launch.getComponent().getClassName());
		assertTrue(activity.getApplication() instanceof Global);
	}
}
