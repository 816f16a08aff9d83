// Replacement for the push SDK's notification sound setting (the SDK is outside code that can't be
// had here). DEFAULT_MODE lets the device's ringer mode decide.
package com.arellomobile.android.push.preference;

public enum SoundType
{
	DEFAULT_MODE, NO_SOUND, ALWAYS
}
