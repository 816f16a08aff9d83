// Replacement for the push SDK's exception (the SDK is outside code that can't be had here).
package com.arellomobile.android.push.exception;

public class PushWooshException extends Exception
{
	public PushWooshException(String message)
	{
		super(message);
	}
}
