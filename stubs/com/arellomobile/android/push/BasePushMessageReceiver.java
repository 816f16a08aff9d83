// Replacement for the push SDK's message receiver (the SDK is outside code that can't be had here):
// hands each message on and answers the ordered broadcast, so that no notification is shown for it.
package com.arellomobile.android.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (isOrderedBroadcast())
			setResultCode(Activity.RESULT_OK);
		onMessageReceive(intent);
	}

	protected abstract void onMessageReceive(Intent intent);
}
