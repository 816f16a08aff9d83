// Part of the push SDK's replacement (the SDK is outside code that can't be had here): a local
// notification's alarm ends here, and its message, the title with the extras beside it, is
// delivered like any pushed message.
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PushManager.forgetLocalNotification(context, intent.getIntExtra("id", 0));
		String title = intent.getStringExtra("message");
		Bundle extras = intent.getBundleExtra("extras");
		JSONObject message = new JSONObject();
		try
		{
			message.put("title", title);
			for (String key : extras.keySet())
				message.put(key, extras.getString(key));
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
		PushManager.deliverMessage(context.getApplicationContext(), title, message.toString());
	}
}
