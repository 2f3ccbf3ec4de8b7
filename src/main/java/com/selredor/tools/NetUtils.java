/*
 * Reports whether an active network is connected, and opens the wireless settings screen.
 */
package com.selredor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state and the system's network settings screen.
 */
public class NetUtils
{
	public static boolean isConnected( Context context )
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both give null and so count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openSetting( Activity activity )
	{
		// Started from an Activity, so no NEW_TASK flag is needed.
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
