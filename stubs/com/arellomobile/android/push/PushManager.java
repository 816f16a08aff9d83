// Replacement for the push SDK's manager: the SDK and its push service are outside code that can't
// be had here. The service's part is done on the device: registration IDs, tags and the last
// location are kept in the app's SharedPreferences, messages come from local notifications, and a
// message goes to the running game by broadcast or else shows as a notification.
package com.arellomobile.android.push;

import com.arellomobile.android.push.exception.PushWooshException;
import com.arellomobile.android.push.preference.SoundType;
import com.arellomobile.android.push.preference.VibrateType;
import com.arellomobile.android.push.tags.SendPushTagsCallBack;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager
{
	public interface GetTagsListener
	{
		void onTagsReceived(Map<String, Object> tags);

		void onError(Exception e);
	}

	private static final String PREFERENCES = "com.arellomobile.android.push";
	private static final String CHANNEL = "push";
	private static final int SINGLE_NOTIFICATION_ID = 1;

	private final Context context;
	private LocationListener geoListener;

	public PushManager(Context context, String appId, String senderId)
	{
		this.context = context;
		preferences(context).edit().putString("app_id", appId).putString("sender_id", senderId).apply();
	}

	static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static boolean hasAppId(SharedPreferences preferences)
	{
		return !preferences.getString("app_id", "").isEmpty();
	}

	/** Registers the device and broadcasts the registration ID, or the registration error. */
	public void onStartup(Context context)
	{
		SharedPreferences preferences = preferences(context);
		Intent intent = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
		intent.setPackage(context.getPackageName());
		if (!hasAppId(preferences) || preferences.getString("sender_id", "").isEmpty())
		{
			intent.putExtra("REGISTER_ERROR_EVENT", "Registration failed: the app ID and the sender ID must be set");
		}
		else
		{
			// Unlike the push SDK, the registration ID is not issued by a push service: it is a
			// random UUID made on the first successful call and reused after that, and the
			// broadcast goes out before onStartup returns.
			String registrationId = preferences.getString("registration_id", null);
			if (registrationId == null)
			{
				registrationId = UUID.randomUUID().toString();
				preferences.edit().putString("registration_id", registrationId).apply();
			}
			intent.putExtra("REGISTER_EVENT", registrationId);
		}
		context.sendBroadcast(intent);
	}

	public void startTrackingGeoPushes()
	{
		if (geoListener != null)
			return;
		geoListener = location -> sendLocation(context, location);
		context.getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, geoListener, Looper.getMainLooper());
	}

	public void stopTrackingGeoPushes()
	{
		if (geoListener == null)
			return;
		context.getSystemService(LocationManager.class).removeUpdates(geoListener);
		geoListener = null;
	}

	public static void sendLocation(Context context, Location location)
	{
		preferences(context).edit().putString("last_location", location.getLatitude() + "," + location.getLongitude()).apply();
	}

	public static void setMultiNotificationMode(Context context)
	{
		preferences(context).edit().putBoolean("multi_mode", true).apply();
	}

	public static void setSimpleNotificationMode(Context context)
	{
		preferences(context).edit().putBoolean("multi_mode", false).apply();
	}

	public static void setSoundNotificationType(Context context, SoundType type)
	{
		preferences(context).edit().putString("sound", type.name()).apply();
	}

	public static void setVibrateNotificationType(Context context, VibrateType type)
	{
		preferences(context).edit().putString("vibrate", type.name()).apply();
	}

	/** Keeps the tags by name (null removes them all); the callback hears of those skipped. */
	public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callBack)
	{
		// Unlike the push SDK, which sends tags to its server and reports back later, this keeps
		// them only in this device's preferences, and every callback runs on the caller's thread
		// before sendTags returns.
		callBack.taskStarted();
		SharedPreferences preferences = preferences(context);
		if (!hasAppId(preferences))
		{
			callBack.onSentTagsError(new PushWooshException("Tags not sent: no app ID"));
			return;
		}
		Map<String, String> skipped = new HashMap<>();
		try
		{
			JSONObject kept = tags == null ? new JSONObject() : new JSONObject(preferences.getString("tags", "{}"));
			if (tags != null)
			{
				for (Map.Entry<String, Object> tag : tags.entrySet())
				{
					Object value = tag.getValue();
					if (value instanceof Integer || value instanceof String)
						kept.put(tag.getKey(), value);
					else if (value instanceof List)
						kept.put(tag.getKey(), new JSONArray((List<?>) value));
					else
						skipped.put(tag.getKey(), "Unsupported value");
				}
			}
			preferences.edit().putString("tags", kept.toString()).apply();
		}
		catch (JSONException e)
		{
			callBack.onSentTagsError(new PushWooshException(e.getMessage()));
			return;
		}
		callBack.onSentTagsSuccess(skipped);
	}

	/** Hands the device's tags to the listener, on the main thread after this call. */
	public static void getTagsAsync(final Context context, final GetTagsListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			SharedPreferences preferences = preferences(context);
			if (!hasAppId(preferences))
			{
				listener.onError(new PushWooshException("Tags not read: no app ID"));
				return;
			}
			try
			{
				JSONObject kept = new JSONObject(preferences.getString("tags", "{}"));
				Map<String, Object> tags = new HashMap<>();
				for (Iterator<String> names = kept.keys(); names.hasNext();)
				{
					String name = names.next();
					Object value = kept.get(name);
					if (value instanceof JSONArray)
					{
						List<String> list = new ArrayList<>();
						for (int i = 0; i < ((JSONArray) value).length(); i++)
							list.add(((JSONArray) value).getString(i));
						value = list;
					}
					tags.put(name, value);
				}
				listener.onTagsReceived(tags);
			}
			catch (JSONException e)
			{
				listener.onError(e);
			}
		});
	}

	/** The message arrives after that many seconds, with the extras beside its title. */
	public static void scheduleLocalNotification(Context context, String message, Bundle extras, int seconds)
	{
		SharedPreferences preferences = preferences(context);
		int id = preferences.getInt("next_local_id", 1);
		Set<String> ids = new HashSet<>(preferences.getStringSet("local_ids", Collections.emptySet()));
		ids.add(String.valueOf(id));
		preferences.edit().putInt("next_local_id", id + 1).putStringSet("local_ids", ids).apply();
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra("id", id).putExtra("message", message).putExtra("extras", extras);
		PendingIntent alarm = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarm);
	}

	public static void clearLocalNotifications(Context context)
	{
		SharedPreferences preferences = preferences(context);
		for (String id : preferences.getStringSet("local_ids", Collections.emptySet()))
		{
			Intent intent = new Intent(context, LocalNotificationReceiver.class);
			PendingIntent alarm = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (alarm != null)
			{
				context.getSystemService(AlarmManager.class).cancel(alarm);
				alarm.cancel();
			}
		}
		preferences.edit().remove("local_ids").apply();
	}

	static void forgetLocalNotification(Context context, int id)
	{
		SharedPreferences preferences = preferences(context);
		Set<String> ids = new HashSet<>(preferences.getStringSet("local_ids", Collections.emptySet()));
		ids.remove(String.valueOf(id));
		preferences.edit().putStringSet("local_ids", ids).apply();
	}

	/** Gives a message to the running game's receiver; when none takes it, shows a notification. */
	static void deliverMessage(Context context, final String title, final String json)
	{
		Intent intent = new Intent(context.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("pw_data_json_string", json);
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (getResultCode() != Activity.RESULT_OK)
					showNotification(context, title, json);
			}
		}, null, Activity.RESULT_CANCELED, null, null);
	}

	private static void showNotification(Context context, String title, String json)
	{
		SharedPreferences preferences = preferences(context);
		int id = SINGLE_NOTIFICATION_ID;
		if (preferences.getBoolean("multi_mode", false))
		{
			id = preferences.getInt("next_notification_id", SINGLE_NOTIFICATION_ID + 1);
			preferences.edit().putInt("next_notification_id", id + 1).apply();
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		open.putExtra("PUSH_RECEIVE_EVENT", json);
		PendingIntent tap = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		notifications.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder builder = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(title)
				.setContentIntent(tap)
				.setAutoCancel(true);

		int ringerMode = context.getSystemService(AudioManager.class).getRingerMode();
		SoundType sound = SoundType.valueOf(preferences.getString("sound", SoundType.DEFAULT_MODE.name()));
		if (sound == SoundType.ALWAYS || (sound == SoundType.DEFAULT_MODE && ringerMode == AudioManager.RINGER_MODE_NORMAL))
			builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		VibrateType vibrate = VibrateType.valueOf(preferences.getString("vibrate", VibrateType.DEFAULT_MODE.name()));
		if (vibrate == VibrateType.ALWAYS || (vibrate == VibrateType.DEFAULT_MODE && ringerMode != AudioManager.RINGER_MODE_SILENT))
			builder.setVibrate(new long[] { 0, 300 });
		notifications.notify(id, builder.build());
	}
}
