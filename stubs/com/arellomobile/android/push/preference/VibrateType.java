// Replacement for the push SDK's notification vibrate setting (the SDK is outside code that can't
// be had here). DEFAULT_MODE lets the device's ringer mode decide.
package com.arellomobile.android.push.preference;

public enum VibrateType
{
	DEFAULT_MODE, NO_VIBRATE, ALWAYS
}
