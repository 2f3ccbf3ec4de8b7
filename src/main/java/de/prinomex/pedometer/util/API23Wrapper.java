package de.prinomex.pedometer.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

/**
 * Calls that exist only from API 23, kept apart so older devices never load them.
 */
@TargetApi(Build.VERSION_CODES.M)
public class API23Wrapper {

    /**
     * An alarm that also fires while the device idles (Doze).
     */
    public static void setAlarmWhileIdle(AlarmManager am, int type, long time, PendingIntent intent) {
        am.setAndAllowWhileIdle(type, time, intent);
    }
}
