// Replacement for the push SDK's tag sending callback (the SDK is outside code that can't be had
// here).
package com.arellomobile.android.push.tags;

import com.arellomobile.android.push.exception.PushWooshException;

import java.util.Map;

public interface SendPushTagsCallBack
{
	void taskStarted();

	/** skippedTags: the tags that were not kept, by name, with the reason. */
	void onSentTagsSuccess(Map<String, String> skippedTags);

	void onSentTagsError(PushWooshException e);
}
