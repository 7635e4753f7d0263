/*
 * Turns an incoming broadcast into a status-bar notification on weekdays, then sets the launcher
 * badge. The broadcast's PushId, Title, Message and NotificationKey extras fill the notification.
 * Tapping it opens UnityPlayerNativeActivity with PushId and NotificationKey passed along. The
 * platform builder is used on Lollipop and later, and the support-library builder before that.
 */
package com.privodex.RushStar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public class AlarmReceive extends BroadcastReceiver 
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		// The day comes from the device's local clock when the broadcast arrives, so on Saturday
		// or Sunday nothing is posted and the badge is left unchanged.
		Calendar calendar = Calendar.getInstance();
		int nDay = calendar.get(Calendar.DAY_OF_WEEK);
		switch(nDay)
		{
		case Calendar.SATURDAY:
			return;
		case Calendar.SUNDAY:
			return;
		default:
			
			NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
			Intent unityIntent = new Intent(context, UnityPlayerNativeActivity.class);
			// A broadcast without PushId gets 0, so all such broadcasts share one notification
			// slot and replace each other.
			unityIntent.putExtra("PushId", intent.getIntExtra("PushId", 0));
			unityIntent.putExtra("NotificationKey", intent.getStringExtra("NotificationKey"));
			
			// The request code is the PushId, so each notification keeps its own PendingIntent and
			// extras, and a repeated PushId replaces both.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.getIntExtra("PushId", 0), unityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				
				// The drawable is looked up by name at runtime, and getIdentifier returns 0 if no
				// such drawable exists in that package.
				int smallIconId = context.getResources().getIdentifier("ic_stat_rushstar", "drawable", "com.privodex.RushStar");
				Notification.Builder builder = new Notification.Builder(context)
				.setTicker(intent.getStringExtra("Message"))
				.setContentTitle(intent.getStringExtra("Title"))
				.setContentText(intent.getStringExtra("Message"))
				.setSmallIcon(smallIconId)
				.setColor(Color.argb(255, 7, 104, 172))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND);
		
				// 알림창 실행
				notiManager.notify(intent.getIntExtra("PushId", 0), builder.build());
			}
			else {
				
				// Older devices get the compat builder with the app icon as small icon.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setTicker(intent.getStringExtra("Message"))
				.setContentTitle(intent.getStringExtra("Title"))
				.setContentText(intent.getStringExtra("Message"))
				.setSmallIcon(R.drawable.app_icon)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND);
		
				// 알림창 실행
				notiManager.notify(intent.getIntExtra("PushId", 0), builder.build());
			}
			
			// 배지 1개 표시
	        // Sets the badge to 1 rather than adding to it.
	        try {
	            ShortcutBadger.setBadge(context, 1);
	        } catch (ShortcutBadgeException e) {
	           
	        	// A badge failure is only logged, because the notification has already been posted
	        	// by this point.
	        	Log.d("ShortcutBadger", e.getLocalizedMessage());
	        }
			
			break;
		}
	}
}
