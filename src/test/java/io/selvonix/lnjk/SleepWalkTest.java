/*
 * Checks two screens driven by outside sources. SleepActivity is fed band sleep segments over
 * EventBus, which it sums, uploads and shows with the server's analysis.
 * ExercisePrescriptionActivity runs a timed walk that its two round buttons start, pause and end,
 * counting steps from the pedometer SensorListener. The "task" extra sets the walk's target in
 * minutes: ending early records nothing, while a walk with a zero target is posted with its step
 * count.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import de.prinomex.pedometer.SensorListener;
import io.selvonix.lnjk.activity.ExercisePrescriptionActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.SleepActivity;
import io.selvonix.lnjk.nianjia.SleepBean;
import io.selvonix.lnjk.nianjia.SleepBeanList;
import java.time.Duration;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import stubserver.Store;

/** Sleep from the band with the server's analysis, and the timed walk of the walking prescription. */
public class SleepWalkTest extends AppTest {

    /**
     * Builds one band segment in March 2024, where time is the segment's length in minutes and
     * type is its sleep kind.
     */
    private static SleepBean sleep(int day, int hour, int min, int type, int minutes) {
        SleepBean bean = new SleepBean();
        bean.year = 2024;
        bean.month = 3;
        bean.day = day;
        bean.hour = hour;
        bean.min = min;
        bean.type = type;
        bean.time = minutes;
        return bean;
    }

    @Test
    public void bandSleepIsSummedSyncedAndAnalysed() {
        Store.User user = signIn();
        SleepActivity screen = start(SleepActivity.class);
        // Before any band data arrives, the screen shows its no-data tips.
        await(() -> "暂无睡眠数据".equals(text(screen, R.id.tv_tips_title)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_title).getVisibility());

        SleepBeanList band = new SleepBeanList();
        // The segments run back to back from 23:10: 300 minutes, then 90 minutes of type 2, then
        // 150 more. The screen reports 7h30 with 1h30 deep and one wake-up, and the analysis gives
        // 90 of 450 minutes as 20%.
        band.list.add(sleep(4, 23, 10, 1, 300));
        band.list.add(sleep(5, 4, 10, 2, 90));
        band.list.add(sleep(5, 5, 40, 1, 150));
        EventBus.getDefault().post(band);
        assertEquals("7时30分", text(screen, R.id.tv_time));
        assertEquals("23:10", text(screen, R.id.tv_start_time));
        assertEquals("1", text(screen, R.id.tv_wakeup_times));
        assertEquals("深睡时长(1小时30分)", text(screen, R.id.tv_deep));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_title).getVisibility());

        await(() -> "睡眠充足".equals(text(screen, R.id.tv_tips_title)));
        assertEquals("最近一晚睡眠7小时30分，其中深睡1小时30分，占20%\n睡眠时间合适，请继续保持规律作息。", text(screen, R.id.tv_tips_content));
        assertEquals(3, user.readings.size());
        // Each segment is uploaded as its own reading, with band type 1 stored as "3" and type 2
        // kept as "2".
        assertEquals("2024-03-04 23:10", user.readings.get(0).values.get("beginTime"));
        assertEquals("3", user.readings.get(0).values.get("type"));
        assertEquals("2", user.readings.get(1).values.get("type"));

        // Posting the same segments again leaves the count at three, so repeated band data is not
        // uploaded twice.
        EventBus.getDefault().post(band);
        await(() -> !text(screen, R.id.tv_tips_title).isEmpty());
        assertEquals(3, user.readings.size());
    }

    private static ExercisePrescriptionActivity walk(String minutes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExercisePrescriptionActivity.class);
        return start(ExercisePrescriptionActivity.class, intent.putExtra("task", minutes));
    }

    @Test
    public void walkPausesContinuesAndEndsEarlyUnrecordedWithItsNotification() throws Exception {
        Store.User user = signIn();
        // The activity is built through an ActivityController so the test can later pause, stop
        // and destroy it and check that the notification is removed.
        ActivityController<ExercisePrescriptionActivity> walk = Robolectric.buildActivity(ExercisePrescriptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExercisePrescriptionActivity.class).putExtra("task", "30")).setup();
        ExercisePrescriptionActivity screen = walk.get();
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        // Notification id 1 is ongoing, and tapping it leads back to HomeActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        TextView pause = screen.findViewById(R.id.ball_left);
        assertEquals(View.GONE, pause.getVisibility());

        // The right ball starts the walk and turns into the end button. The left ball appears only
        // then and toggles between pause and continue.
        click(screen, R.id.ball_right);
        assertEquals("结束", text(screen, R.id.ball_right));
        assertEquals(View.VISIBLE, pause.getVisibility());
        click(screen, R.id.ball_left);
        assertEquals("继续", pause.getText().toString());
        click(screen, R.id.ball_left);
        assertEquals("暂停", pause.getText().toString());
        assertEquals(View.VISIBLE, pause.getVisibility());

        // Pressing back during a walk asks for confirmation in a dialog instead of leaving.
        screen.onBackPressed();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        click(screen, R.id.ball_right);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_cal).getVisibility());
        // About a second of walking falls short of the 30-minute target, so the result text says
        // it was not recorded and no reading is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("您的此次处方运动时间没有达标，可惜没能被记录，继续努力！", text(screen, R.id.tv_success));
        assertTrue(user.readings.isEmpty());

        walk.pause().stop().destroy();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void fullWalkAtAnEvenPaceIsPosted() {
        Store.User user = signIn();
        // The service receives the step counter's cumulative value. The 1000 sent before the walk
        // starts is the baseline, and the 1120 sent afterwards yields the 120 steps that are
        // posted and shown.
        SensorListener pedometer = Robolectric.buildService(SensorListener.class).create().get();
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        pedometer.onSensorChanged(SensorEventBuilder.newBuilder(counter, new float[] {1000}).build());
        // With a target of 0 minutes, the walk is posted with its steps without the end button
        // being pressed.
        ExercisePrescriptionActivity screen = walk("0");
        screen.findViewById(R.id.ball_right).performClick();
        pedometer.onSensorChanged(SensorEventBuilder.newBuilder(counter, new float[] {1120}).build());
        await(() -> !user.readings.isEmpty());
        assertEquals("walk", user.readings.get(0).kind);
        assertEquals("120", user.readings.get(0).values.get("stepNum"));
        assertEquals("120", text(screen, R.id.tv_step_value));
        assertEquals("120", text(screen, R.id.tv_avg_value));
        await(() -> "本次健走120步，用时0分钟".equals(text(screen, R.id.tv_success)));
    }
}
