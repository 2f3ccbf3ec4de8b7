/*
 * Shows raw pedometer bookkeeping values on a test screen. It starts the step-counting service,
 * and on each resume reads today's offset, the last saved counter, the total before today and the
 * day count from the pedometer database, then listens to the hardware step counter. Each counter
 * event updates the since-boot value and, when the database has no row for today, seeds one.
 * onPause unregisters the listener and writes the latest counter back. setViewData renders the
 * same four fields on every refresh.
 */
package io.selvonix.lnjk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import de.prinomex.pedometer.Database;
import de.prinomex.pedometer.SensorListener;
import de.prinomex.pedometer.util.Util;

import io.selvonix.lnjk.R;

public class TestStepActivity extends AppCompatActivity implements SensorEventListener {

    TextView tv;
    /**
     * Values shown on screen; since_boot holds the last step-counter reading and todayOffset the
     * database value for today, where Integer.MIN_VALUE is treated as no row yet.
     */
    int since_boot,todayOffset,total_start,total_days;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_step);

        tv=findViewById(R.id.tv);
        // Keeps the step service running apart from this screen; the storage permission is only
        // requested on Android M and later, where runtime permissions exist.
        startService(new Intent(this, SensorListener.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Database db = Database.getInstance(this);

        // Both values come from the database before the sensor is registered, so the screen has
        // numbers to show even if no sensor event ever arrives.
        todayOffset = db.getSteps(Util.getToday());

        since_boot = db.getCurrentSteps();

        SensorManager sm = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Without a hardware step counter the OK button dismisses the dialog and the dismiss
        // listener finishes the activity, so either path closes the screen; the database values
        // below are still read and shown first, because the dialog does not block.
        if (sensor == null) {
            new AlertDialog.Builder(this).setTitle(R.string.no_sensor)
                    .setMessage(R.string.no_sensor_explain)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }).setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        } else {

            // A max report latency of 0 asks for events without batching; the step counter reports
            // steps since boot, not steps since today.
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, 0); }

        total_start = db.getTotalWithoutToday();
        total_days = db.getDays();
        db.close();

        setViewData();

    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            SensorManager sm =
                    (SensorManager) getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Database db = Database.getInstance(this);
        // Saving the last reading lets the next onResume show it before any new sensor event
        // arrives.
        db.saveCurrentSteps(since_boot);
        db.close();
    }

    private void setViewData() {

        String s="since_boot:"+since_boot+"\n" +
                "todayOffset:"+todayOffset+"\n" +
                "total_start:"+total_start+"\n" +
                "total_days:"+total_days
                ;



        tv.setText(s);

    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings of zero or above the int range are dropped before the float is cast to int.
        if (event.values[0] > Integer.MAX_VALUE ||
                event.values[0] == 0) {
            return;
        }

        if (todayOffset == Integer.MIN_VALUE) {

            // no values for today
            // we dont know when the reboot was, so set todays steps to 0 by
            // initializing them with -STEPS_SINCE_BOOT
            todayOffset = -(int) event.values[0];
            Database db = Database.getInstance(this);
            // Example: a first reading of 1500 with no row for today sets todayOffset to -1500 and
            // stores a new day row with 1500.
            db.insertNewDay(Util.getToday(), (int) event.values[0]);
            db.close();

        }

        since_boot = (int) event.values[0];

        setViewData();


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
