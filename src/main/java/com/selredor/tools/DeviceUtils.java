package com.selredor.tools;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils
{
	/**
	 * The device's ANDROID_ID, stable for this app and user on this device.
	 */
	public static String getUniqueId( Context context )
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
