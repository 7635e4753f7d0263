/*
 * Runs the app as a device would and asserts nothing, so its result is read from what it prints.
 * Its inputs come from system properties, and the alarm fires on today's real date, so a run on a
 * Saturday is expected to post nothing, as AlarmReceiveTest shows.
 */
package com.privodex.RushStar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The README's start. It does the device's part under Robolectric: opens the app's launch intent as a
 * home screen does, then schedules and fires the game's alarm with the extras given as -D options,
 * and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Resolved from the manifest's launcher entry; with no such entry this is null and the
		// next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume, and that is the stage
		// printed below.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(activity.getClass().getName() + " is running: " + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));

		Intent alarm = new Intent(context, AlarmReceive.class);
		for (String key : new String[] {"Title", "Message", "NotificationKey"})
			alarm.putExtra(key, System.getProperty(key));
		// Null when PushId is absent or not a number, and then the intent carries no PushId at
		// all.
		Integer pushId = Integer.getInteger("PushId");
		if (pushId != null)
			alarm.putExtra("PushId", (int) pushId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Due now, so it is the next scheduled alarm; FLAG_UPDATE_CURRENT makes these extras
		// replace those of any earlier PendingIntent with the same request code.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
		ShadowAlarmManager device = shadowOf(alarmManager);
		System.out.printf("the alarm fires on %tA %<tF%n", Calendar.getInstance());
		// Firing only sends the stored PendingIntent; idling the main looper is what runs
		// AlarmReceive.
		device.fireAlarm(device.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		StatusBarNotification[] posted = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
		for (StatusBarNotification each : posted)
		{
			Notification notification = each.getNotification();
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			System.out.println("notification " + each.getId() + ": title \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ "\", text \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", icon " + context.getResources().getResourceEntryName(notification.icon)
				+ "; its tap opens " + tap.getComponent().getClassName() + " with PushId " + tap.getIntExtra("PushId", 0) + ", NotificationKey " + tap.getStringExtra("NotificationKey"));
		}
		if (posted.length == 0)
			System.out.println("nothing was posted");
		// Prints every badge update sent, not only the last one.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()))
				System.out.println("badge count " + sent.getIntExtra("badge_count", 0) + " on " + sent.getStringExtra("badge_count_class_name"));
	}
}
