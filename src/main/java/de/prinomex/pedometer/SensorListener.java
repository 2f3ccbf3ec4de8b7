/*
 * Runs as a background service that listens to the hardware step counter and keeps the latest
 * count in a static field. On each sensor event it saves the count to the local Database once
 * enough steps or time have passed, then uploads the steps gained since the last sync to the
 * server. onStartCommand registers the sensor and a shutdown receiver and arms an alarm that
 * restarts the service within the hour, so saves keep happening between sensor events.
 * onTaskRemoved arms a short restart alarm. The static steps, lastSaveSteps and lastSaveTime last
 * as long as the process and feed getStep, while the sync baseline belongs to each service
 * instance.
 */
package de.prinomex.pedometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import de.prinomex.pedometer.util.API23Wrapper;
import de.prinomex.pedometer.util.Util;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.bean.post.SyncStep;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorListener extends Service implements SensorEventListener {

    public final static int NOTIFICATION_ID = 1;
    private final static long MICROSECONDS_IN_ONE_MINUTE = 60000000;
    private final static long SAVE_OFFSET_TIME = AlarmManager.INTERVAL_HOUR;
    private final static int SAVE_OFFSET_STEPS = 500;

    /**
     * Latest raw reading of the step counter, a running total rather than today's count; it is 0
     * until the first event arrives.
     */
    private static int steps;
    /**
     * Count and time of the last database save; both start at 0, so the first event with a
     * positive count saves at once.
     */
    private static int lastSaveSteps;
    private static long lastSaveTime;
    /**
     * A value of 0 means there is no baseline yet; syncStep then takes the current count as the
     * baseline instead of uploading.
     */
    private int lastSyncSteps;//上次同步的步数
    private long lastSyncTime = System.currentTimeMillis();//上次同步的时间


    private int goal;
    private int todayOffset, since_boot,
            total_start, total_days;

    private SimpleDateFormat HHmmss = new SimpleDateFormat("HH:mm:ss");


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(final SensorEvent event) {
        // Values past Integer.MAX_VALUE would not fit the int cast below, so such events are
        // dropped.
        if (event.values[0] > Integer.MAX_VALUE) {
            return;
        } else {
            steps = (int) event.values[0];
            Log.e("libin", "onSensorChanged: " + steps);
            // updateIfNecessary may call syncStep itself, so an event that saves also syncs twice
            // in a row.
            updateIfNecessary();
            syncStep();
        }

    }

    /**
     * Saves the current step count to the database once enough steps or time
     * have passed since the last save, inserting today's entry if missing.
     *
     * @return true if the steps were saved
     */
    private boolean updateIfNecessary() {
        // Saves when the count is more than 500 above the last saved one, or, for a positive
        // count, when more than an hour has passed. With lastSaveSteps at 1000, a reading of 1501
        // saves and 1500 does not.
        if (steps > lastSaveSteps + SAVE_OFFSET_STEPS ||
                (steps > 0 && System.currentTimeMillis() > lastSaveTime + SAVE_OFFSET_TIME)) {
            // add intial offset

            Database db = Database.getInstance(this);

            // Integer.MIN_VALUE from getSteps marks that today has no row yet.
            if (db.getSteps(Util.getToday()) ==
                    Integer.MIN_VALUE) {
                // With no stored pauseCount the default is steps, so pauseDifference is 0 and the
                // current count is inserted. With pauseCount 7000 and steps 8000, the difference
                // is 1000 and 7000 is inserted.
                int pauseDifference = steps -
                        getSharedPreferences("pedometer", Context.MODE_PRIVATE)
                                .getInt("pauseCount", steps);

                db.insertNewDay(Util.getToday(), steps - pauseDifference);
                if (pauseDifference > 0) {
                    // update pauseCount for the new day
                    getSharedPreferences("pedometer", Context.MODE_PRIVATE).edit()
                            .putInt("pauseCount", steps).commit();
                }

            }

            db.saveCurrentSteps(steps);//将步数存入数据库
            db.close();

            syncStep();

            // These are recorded only after the write, so the next threshold is measured from this
            // save.
            lastSaveSteps = steps;
            lastSaveTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }


    /**
     * Estimates distance at 0.6 m per step, with one decimal: 300 steps give "180.0".
     */
    private String getDistanceMByStep(long steps) {
        return String.format("%.1f", steps * 0.6f);
    }

    /**
     * 20,000 ms between uploads; the field is static, so every instance shares it.
     */
    private static long syncTimeInterval = 20 * 1000;//同步间隔 20 秒

    /**
     * Called from onSensorChanged and after each save; the guards below decide between posting,
     * setting a baseline and doing nothing.
     */
    private void syncStep() {
        L.e("step==========================================");
        L.e("step==========================================");
        L.e("step==========================================");
        L.e("step==========================================");
        L.e("step lastSyncSteps=" +lastSyncSteps);
        L.e("step steps=" + steps);
        L.e("step lastSyncSteps=" + lastSyncSteps);
        L.e("step lastSyncTime=" + lastSyncTime);
        L.e("step syncTimeInterval=" + syncTimeInterval);

        // Uploads only the steps since the last sync. This needs a baseline, a rising count, and
        // more than 20 s since that sync or the last post.
        if (lastSyncSteps > 0 && steps > lastSyncSteps && System.currentTimeMillis() - lastSyncTime > syncTimeInterval) {
            //上传
            int curSteps = steps - lastSyncSteps;
            L.e("step  正在上传 curSteps=" + curSteps);

            // With a baseline of 1000 and steps at 1300, curSteps is 300, which gives "180.0" m
            // and about 11.19 kcal at met 60.
            SyncStep.DataBean data = new SyncStep.DataBean();
            data.setStepNum(curSteps);
            data.setCalories(getKcalFromStep(curSteps, 60) + "");
            // Begin is the last sync time and end is now, both as time of day only; the day goes
            // in the date field.
            data.setBeginTime(HHmmss.format(new Date(lastSyncTime)));
            data.setEndTime(HHmmss.format(new Date()));
            data.setMeter(getDistanceMByStep(curSteps));
            data.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            List<SyncStep.DataBean> dataList = new ArrayList<>();
            dataList.add(data);
            Map<String, String> childs = new HashMap<>();

            // The body is form fields: a fixed device tag, and the one-element list serialized to
            // JSON.
            childs.put("macAddress", "PHONE");
            childs.put("data", GsonUtil.beanToJson(dataList));
            // Marked at the post, so events before its reply (the save's call among them) post no
            // second upload of the same steps.
            lastSyncTime = System.currentTimeMillis();
            NetCon.getIntance(getApplicationContext()).post(Constants.BASE_URL + "data/syncStep", childs, new NetCon.Callback() {
                @Override
                public void success(String response) {
                    // The baseline moves only on success and only by the steps posted, so steps
                    // counted meanwhile go with the next upload, and after an error the next upload
                    // covers the steps from both periods.
                    lastSyncSteps += curSteps;
                    lastSyncTime = System.currentTimeMillis();
                    //更新上传数据
                }

                // A failed post leaves the baseline alone; because the time was already stamped,
                // the next try waits another 20 s.
                @Override
                public void error(String msg) {
                }
            });

        } else if (lastSyncSteps == 0) {
            // With no baseline yet, the current count becomes the baseline, so the first upload
            // carries only later steps; a count of 0 leaves it unset.
            lastSyncSteps = steps;
            lastSyncTime = System.currentTimeMillis();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including each alarm-driven restart, so the sensor and the receiver
        // are set up again each time.
        reRegisterSensor();
        registerBroadcastReceiver();

        // restart service every hour to save the current step count
        long nextUpdate = Math.min(Util.getTomorrow(), System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 2 with FLAG_UPDATE_CURRENT gives a single pending alarm that each start
        // replaces. START_STICKY asks the system to recreate the service if it is killed.
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), 2,
                new Intent(this, SensorListener.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            API23Wrapper.setAlarmWhileIdle(am, AlarmManager.RTC, nextUpdate, pi);
        } else {
            am.set(AlarmManager.RTC, nextUpdate, pi);
        }
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();


    }


    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        // Request code 3 keeps this restart apart from the hourly alarm's code 2, so neither
        // replaces the other.
        super.onTaskRemoved(rootIntent);
        // Restart service in 500 ms
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 500, PendingIntent
                .getService(this, 3, new Intent(this, SensorListener.class), 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Stops sensor delivery so the destroyed service gets no more events.
            sm.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives other classes the latest raw counter value; it is 0 before any event.
     */
    public static int getStep() {
        return steps;
    }

    private final BroadcastReceiver shutdownReceiver = new ShutdownRecevier();

    /**
     * Registers the shutdown receiver on each onStartCommand.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, filter);
    }

    private void reRegisterSensor() {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        try {
            // Unregistering first keeps repeated starts from stacking listeners on the same
            // service.
            sm.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Five minutes is 300,000,000 µs, which fits the int cast below; the sensor may hold
        // events up to that long and then deliver them in one batch.
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        // enable batching with delay of max 5 min
        sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, (int) (5 * MICROSECONDS_IN_ONE_MINUTE));
    }

    /**
     * Estimates calories as distance in metres (step × 0.6) × met × 1.036 / 1000; syncStep passes
     * met 60, so 300 steps give 300 × 0.6 × 60 × 1.036 / 1000 ≈ 11.19.
     */
    private float getKcalFromStep(int step, float met) {
        return step * 0.6f * met * 1.036f / 1000f;

    }
}
