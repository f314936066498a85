/*
 * Exercises PushService under Robolectric: splitting and saving its push lines, restoring them and
 * the start time from the preference_piano_push store on create, starting its worker thread only
 * once, and posting the daily reminder. The tests share the static content field and the
 * preferences store, so each test sets the state it later reads. Tests that start the service
 * interrupt its thread in a finally block, so the thread stops even when an assertion fails.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import cute.com.kitty.piano.tiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which still fits in int
	 * arithmetic.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference_piano_push", Context.MODE_PRIVATE);
	}

	@Test
	public void setPushcontentSplitsKeepsAndSavesTheLines() {
		PushService service = Robolectric.buildService(PushService.class).create().get();
		// Expected result: the string is split on '|' into three lines, maxindex becomes the line
		// count of 3, and the raw string is saved under piano_push.
		PushService.setPushcontent("a|b|c");
		assertArrayEquals(new String[] { "a", "b", "c" }, PushService.content);
		assertEquals(3, service.maxindex);
		assertEquals("a|b|c", preferences().getString("piano_push", null));
	}

	@Test
	public void createRestoresSavedLinesAndStartTime() {
		Robolectric.buildService(PushService.class).create();
		PushService.setPushcontent("a|b");
		preferences().edit().putLong("start_time", 1234).commit();
		// With the static field cleared, content can only come back from the saved piano_push
		// string when the next service is created.
		PushService.content = null;
		PushService service = Robolectric.buildService(PushService.class).create().get();
		assertArrayEquals(new String[] { "a", "b" }, PushService.content);
		assertEquals(2, service.maxindex);
		assertEquals(1234, service.startTime);
	}

	@Test
	public void startSavesStartTimeAndStartsTheThreadOnce() {
		long before = System.currentTimeMillis();
		ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		PushService service = controller.get();
		Thread thread = service.myThread;
		try {
			assertTrue(service.startTime >= before);
			assertEquals(service.startTime, preferences().getLong("start_time", 0));
			assertTrue(thread.isAlive());
			// A second start command must reuse the running thread instead of starting another
			// one.
			controller.startCommand(0, 2);
			assertSame(thread, service.myThread);
		} finally {
			thread.interrupt();
		}
	}

	@Test
	public void dailyReminderPostsOnceADayHasPassed() throws Exception {
		// started first, so its check comes first; less than a day back, it posts nothing
		PushService recent = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
		PushService.setPushcontent("first line|second line");
		PushService due = controller.startCommand(0, 1).get();
		long started = System.currentTimeMillis();
		// Moves recent back 23 h 50 min (86,400,000 − 600,000 ms), which is still short of a day,
		// while due moves back a day plus one second and so is past it.
		recent.startTime -= DAY - 10 * 60 * 1000;
		long recentStart = recent.startTime;
		due.startTime -= DAY + 1000;
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) due.getSystemService(Context.NOTIFICATION_SERVICE));
		try {
			// the thread checks every two minutes: wait for its first check
			while (notifications.size() == 0 && System.currentTimeMillis() - started < 3 * 60 * 1000) {
				Thread.sleep(500);
			}
			// The extra wait gives a second post, if any, time to appear before the count is
			// checked.
			Thread.sleep(500);
			assertEquals(1, notifications.size());
			// The reminder is expected under notification id 1000 and shows the first saved line.
			Notification notification = notifications.getNotification(1000);
			assertEquals("Black PianoTiles", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("first line", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(R.drawable.icon, notification.icon);
			assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			assertEquals(AppActivity.class.getName(),
					shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
			// After posting, due starts a new day: its startTime moves to now and is saved, while
			// recent keeps its shifted time and posts nothing.
			assertTrue(due.startTime >= started);
			assertEquals(due.startTime, preferences().getLong("start_time", 0));
			assertEquals(recentStart, recent.startTime);
			assertEquals(0, recent.notificationCount);
		} finally {
			recent.myThread.interrupt();
			due.myThread.interrupt();
		}
	}
}
