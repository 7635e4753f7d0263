/*
 * Checks what AlarmReceive does with the alarm intent: on a weekday it posts one notification per
 * PushId and sends a launcher badge broadcast, and on a Saturday it does neither. Each test sends
 * the alarm's extras as a real broadcast while Calendar.getInstance is pinned to a chosen December
 * day. Notifications are read back by id from the shadow NotificationManager, and badges from the
 * broadcasts the application recorded.
 */
package com.privodex.RushStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** The game's alarm, delivered by Android to the manifest's AlarmReceive on a fixed day. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiveTest
{
	/**
	 * Days of the month handed to alarm(); the 14th falls on a Monday and the 19th on a Saturday,
	 * one on each side of the weekend check.
	 */
	private static final int MONDAY = 14, SATURDAY = 19; // December 2026

	private Context context;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a fresh application, so this shadow starts empty and keeps
		// every posted notification by its id.
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// ShortcutBadger keeps the badger, and the context it was made with, across tests.
		ReflectionHelpers.setStaticField(ShortcutBadger.class, "mShortcutBadger", null);
	}

	/**
	 * Idles the main looper inside the mock's scope, so AlarmReceive runs and reads the pinned
	 * date before the real Calendar comes back.
	 */
	private void alarm(int pushId, String key, int dayOfDecember)
	{
		Intent intent = new Intent(context, AlarmReceive.class).putExtra("Title", "RushStar").putExtra("Message", "Ready: " + key)
			.putExtra("PushId", pushId).putExtra("NotificationKey", key);
		try (MockedStatic<Calendar> calendar = mockStatic(Calendar.class, CALLS_REAL_METHODS))
		{
			// A new calendar for each call, at midnight on the given day; alarm(41, "lives-41",
			// MONDAY) makes the receiver see 14 December 2026.
			calendar.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(2026, Calendar.DECEMBER, dayOfDecember));
			context.sendBroadcast(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Gives the last badge update broadcast so far, or null when none was sent.
	 */
	private Intent badge()
	{
		Intent badge = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()))
				badge = sent;
		return badge;
	}

	@Test
	public void weekdayAlarmsPostEachReminderWithItsOwnTapAndSetTheBadge()
	{
		alarm(41, "lives-41", MONDAY);
		alarm(42, "race-42", MONDAY);
		assertEquals(2, notifications.size());
		for (String key : new String[] {"lives-41", "race-42"})
		{
			// Takes the id back out of the key, so "race-42" gives 42, the same PushId alarm() was
			// given, and each notification is looked up by its own id.
			int pushId = Integer.parseInt(key.substring(key.indexOf('-') + 1));
			Notification notification = notifications.getNotification(pushId);
			assertEquals("RushStar", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("Ready: " + key, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("Ready: " + key, notification.tickerText.toString());
			assertEquals("ic_stat_rushstar", context.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
			assertEquals(0xFF0768AC, notification.color);
			// Masked, because other flags may be set alongside auto cancel.
			assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
			assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
			assertEquals(pushId, tap.getIntExtra("PushId", 0));
			assertEquals(key, tap.getStringExtra("NotificationKey"));
		}
		Intent badge = badge();
		// The last badge broadcast carries 1 although two reminders are up, and it names the
		// launcher activity rather than the one a tap opens.
		assertEquals(1, badge.getIntExtra("badge_count", 0));
		assertEquals(context.getPackageName(), badge.getStringExtra("badge_count_package_name"));
		assertEquals(UnityPlayerActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void saturdayAlarmPostsNothingAndSetsNoBadge()
	{
		alarm(41, "lives-41", SATURDAY);
		assertEquals(0, notifications.size());
		assertNull(badge());
	}

	@Test
	public void belowLollipopTheSupportLibraryBuildsItWithTheAppIcon()
	{
		int sdk = Build.VERSION.SDK_INT;
		// Pretends to be KitKat only for this alarm; the finally block puts the real level back,
		// since the static field outlives the test.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		try
		{
			alarm(41, "lives-41", MONDAY);
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// On this level the small icon is the app icon, not ic_stat_rushstar.
		assertEquals(R.drawable.app_icon, notifications.getNotification(41).icon);
	}

	@Test
	public void aBadgeThatFailsIsLoggedAndTheReminderStays()
	{
		// With no launch activity ShortcutBadger can't name the icon to badge.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, UnityPlayerActivity.class),
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		alarm(41, "lives-41", MONDAY);
		assertNotNull(notifications.getNotification(41));
		// The failed badge sends no broadcast, the reminder is still posted, and the failure shows
		// only in the log.
		assertNull(badge());
		assertTrue(ShadowLog.getLogsForTag("ShortcutBadger").stream().anyMatch(log -> log.msg.startsWith("Unable to execute badge")));
	}
}
