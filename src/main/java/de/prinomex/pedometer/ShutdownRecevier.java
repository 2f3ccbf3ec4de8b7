package de.prinomex.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.prinomex.pedometer.util.Util;

/**
 * Registered by SensorListener for ACTION_SHUTDOWN. The step counter restarts from 0 after a
 * reboot, so the steps counted so far are moved into today's row and the saved counter values
 * are reset.
 */
public class ShutdownRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int steps = SensorListener.getStep();
        Database db = Database.getInstance(context);
        if (db.getSteps(Util.getToday()) == Integer.MIN_VALUE) {
            db.insertNewDay(Util.getToday(), steps);
        }
        db.addToLastEntry(steps);
        db.saveCurrentSteps(0);
        db.close();
        // pauseCount is a counter value too, so it means nothing after the restart.
        context.getSharedPreferences("pedometer", Context.MODE_PRIVATE).edit().remove("pauseCount").apply();
    }
}
