/*
 * Sends error and debug lines to logcat. String.valueOf makes a null message log as the text
 * "null".
 */
package com.selredor.tools;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class L
{
	private static final String TAG = "selredor";

	public static void e( String msg )
	{
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e( String tag, String msg )
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void d( String msg )
	{
		Log.d(TAG, String.valueOf(msg));
	}
}
