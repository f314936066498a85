/*
 * A background service that posts a reminder notification roughly once a day, cycling through
 * short messages that are stored in shared preferences. onStart resets a persisted start time and
 * starts one polling thread. The thread wakes periodically and posts a notification once more than
 * a day has passed. The message text can be replaced through the static setPushcontent, which goes
 * through the instance recorded in onCreate, so the service must be created first.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import cute.com.kitty.piano.tiles.R;

import java.util.List;

public class PushService extends Service {
	/**
	 * Set in onCreate so the static setPushcontent can reach the running service; it stays null
	 * until then.
	 */
	private static PushService instance;
	public static String[] content = { "Go back and continue your adventure",
			"Rescue the squirrel and be hero",
			"New levels is unlocked,Go back challenge it" };
	public static String title = "";
	Thread myThread = null;
	long startTime = 0;
	/**
	 * Added to 1000 to form each notification id, so every posted notification gets a new id and
	 * does not replace the previous one.
	 */
	int notificationCount = 0;
	int maxindex = 3;
	int index = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences preference = getSharedPreferences(
				"preference_piano_push", Context.MODE_PRIVATE);
		String pushContent = preference.getString("piano_push", "");
		startTime = preference.getLong("start_time", 0);
		// Messages are stored as one string separated by '|'; with no saved text, splitting ""
		// gives a single empty entry, so maxindex becomes 1.
		content = pushContent.split("\\|");
		maxindex = content.length;
		Log.e("push_service", "push_service onCreate");
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("push_service", "push_service start");
		// Each start restarts the one-day countdown and persists it, so the first notification
		// comes at least a day after the latest start.
		startTime = System.currentTimeMillis();
		SharedPreferences preference = getSharedPreferences(
				"preference_piano_push", Context.MODE_PRIVATE);
		preference.edit().putLong("start_time", startTime).commit();
		// The guard keeps repeated onStart calls from creating more than one polling thread.
		if (myThread == null) {
			myThread = new Thread(new Runnable() {
				public void run() {// 必须实现run方法
					while (true) {
						try {
							// check every two minutes, notify at most once a day
							Thread.sleep(2 * 60 * 1000);
							{
								Log.e("push_service", "push_service foreach");
								Log.e("---->",
										""
												+ (System.currentTimeMillis() - startTime));

								// 1000*60*60*24 = 86,400,000 ms, which is one day; checks every
								// two minutes mean a notification lands up to about two minutes
								// after the day passes.
								if (System.currentTimeMillis() - startTime > 1000 * 60 * 60 * 24) {
									startTime = System.currentTimeMillis();
									SharedPreferences preference = getSharedPreferences(
											"preference_piano_push", Context.MODE_PRIVATE);
									preference.edit()
											.putLong("start_time", startTime)
											.commit();
									NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									int icon = R.drawable.icon;
									if (title == "") {
										title = "Black PianoTiles";
									}
									CharSequence tickerText = title;
									long when = System.currentTimeMillis();
									Notification notification = new Notification(
											icon, tickerText, when);
									notification.defaults = Notification.DEFAULT_ALL;
									notification.flags = Notification.FLAG_AUTO_CANCEL;
									Intent notificationIntent = new Intent(
											getApplicationContext(),
											AppActivity.class);
									PendingIntent pendingIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													notificationIntent, 0);
									// The wrap happens before the read, so a smaller list set
									// through setPushcontent cannot leave index out of range; with
									// three messages the order is 0, 1, 2, 0.
									if (index >= maxindex) {
										index = 0;
									}
									notification.setLatestEventInfo(
											getApplicationContext(),
											title, content[index],
											pendingIntent);
									index++;
									if (notification != null) {
										Log.e("notifacation",
												"notifacation is ok");
										mNotificationManager.notify(
												notificationCount + 1000, notification);
										notificationCount++;
									}
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt ends the polling loop for good.
							return;
						}
					}
				}
			});
			myThread.start();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("push_service", "push_service destroy");
	}

	/**
	 * Reports whether any running service, among at most 500 returned by the system, has exactly
	 * the given fully qualified class name.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager
				.getRunningServices(500);
		Log.i("RestartPlayerServiceReceiver", "运行的服务数量"
				+ runningServiceInfoList.size());

		for (int i = 0; i < runningServiceInfoList.size(); i++) {
			if (runningServiceInfoList.get(i).service.getClassName()
					.equals(className)) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	/**
	 * Updates the in-memory messages and persists the raw string, so onCreate reloads the same
	 * list later.
	 */
	public void _setPushcontent(String pushContent) {
		content = pushContent.split("\\|");
		maxindex = content.length;
		SharedPreferences preference = getSharedPreferences(
				"preference_piano_push", Context.MODE_PRIVATE);
		preference.edit().putString("piano_push", pushContent).commit();
	}

	/**
	 * Depends on instance, which onCreate sets.
	 */
	public static void setPushcontent(String pushContent) {
		instance._setPushcontent(pushContent);
	}
}
