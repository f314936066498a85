/*
 * Checks, under Robolectric, that launching AppActivity starts PushService only when the activity
 * manager does not list it as running, and that PushService.isServiceRunning matches running
 * services by class name. The listRunning helper fakes the running-service list through the shadow
 * ActivityManager, so each test calls it just before the launch or check whose outcome should
 * change.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void launchStartsPushServiceUnlessItRuns() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());

		// From here the shadow lists PushService as running, so a second launch must start no
		// service.
		listRunning(PushService.class.getName());
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void isServiceRunningLooksForTheClassName() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(PushService.isServiceRunning(context, PushService.class.getName()));
		listRunning(PushService.class.getName());
		assertTrue(PushService.isServiceRunning(context, PushService.class.getName()));
		// A listed service whose class name differs from the one asked for must not count as a
		// match.
		assertFalse(PushService.isServiceRunning(context, AppActivity.class.getName()));
	}

	private static void listRunning(String className) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context, className);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// setServices replaces the whole list, so after each call only that one service is listed.
		shadowOf(activityManager).setServices(Collections.singletonList(info));
	}
}
