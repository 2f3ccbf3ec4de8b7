/*
 * Tests StepsRankActivity and TestStepActivity against server step data keyed by date. Walker
 * users are created in the store with a city and today's steps. The page's week and month totals,
 * chart entries and city rank, and the RankFragment podium, list and bottom row, are then read
 * after layout. Step counts near two billion still fit below Integer.MAX_VALUE, and the week and
 * month sums the test computes stay within an int.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import io.selvonix.lnjk.activity.StepsRankActivity;
import io.selvonix.lnjk.activity.TestStepActivity;
import io.selvonix.lnjk.bean.StepBean;
import io.selvonix.lnjk.fragment.RankFragment;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import stubserver.Store;

/** The step ranking (my steps, rank and chart; the leaderboards) and the pedometer page. */
public class StepRankTest extends AppTest {
    /**
     * All step dates and the expected week and month ranges are derived from this one date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** The view's text once the screen has been laid out (the podium is a list header). */
    private static String shownText(View root, int id) {
        // Idling 20 ms of main-looper time lets pending layout and posted work run before the text
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shownText(android.app.Activity page, int id) {
        return shownText(page.getWindow().getDecorView(), id);
    }

    private static Store.User walker(String city, int today) {
        Store.User u = server.store.create(newPhone());
        // The uid in the nickname keeps names unique across walkers.
        u.nickname = "跑者" + u.uid;
        u.city = city;
        u.steps.put(TODAY.toString(), today);
        return u;
    }

    private static LineData chart(StepsRankActivity page) {
        return ((LineChart) page.findViewById(R.id.hklibLineChat)).getData();
    }

    @Test
    public void myWeekAndMonthStepsWithTheChartAndMyRankInTheCity() {
        Store.User me = signIn();
        me.city = "市" + me.uid;
        // The rival shares my city with 0 steps today, but the loop below overwrites every day
        // with 20,000,000, putting the rival ahead of me.
        Store.User rival = walker(me.city, 0);
        // A walker in another city with far more steps counts on the overall boards but not on my
        // city's.
        walker("别处", 1_000_000_000);
        int week = 0, month = 0;
        // Forty days cover the whole current month and week, and day i gets 10,000,000 + i. The
        // week sum counts days from Monday through today; on a Wednesday it is 30,000,000 + 0 + 1
        // + 2 = 30,000,003. The month sum counts days of the current month.
        for (int i = 0; i < 40; i++) {
            LocalDate d = TODAY.minusDays(i);
            me.steps.put(d.toString(), 10_000_000 + i);
            rival.steps.put(d.toString(), 20_000_000);
            if (!d.isBefore(TODAY.with(DayOfWeek.MONDAY))) week += 10_000_000 + i;
            if (d.getMonth() == TODAY.getMonth()) month += 10_000_000 + i;
        }
        StepsRankActivity page = start(StepsRankActivity.class);
        String weekText = "本周" + week + "步";
        await(() -> shownText(page, R.id.tvChartTodayStep).equals(weekText));
        // The week chart has one point per day so far: Monday's value is 1, so a Wednesday gives 3
        // entries.
        assertEquals(TODAY.getDayOfWeek().getValue(), chart(page).getDataSetByIndex(0).getEntryCount());

        // Switching to the city board and then to the month view shows the month sum and rank 2,
        // behind the rival.
        click(page, R.id.rb_city);
        click(page, R.id.hklibIvDayWeek);
        String monthText = "本月" + month + "步";
        await(() -> shownText(page, R.id.tvChartTodayStep).equals(monthText));
        assertEquals("排名:2", shownText(page, R.id.tvChartRanking));
        int days = TODAY.getDayOfMonth();
        assertEquals(days, chart(page).getDataSetByIndex(0).getEntryCount());
        // The last month entry is today, where i = 0, hence exactly 10,000,000.
        assertEquals(10_000_000f, chart(page).getDataSetByIndex(0).getEntryForIndex(days - 1).getY(), 0);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void todaysLeaderboardPodiumListAndMyRowThenMyCity() {
        Store.User me = signIn();
        me.city = "市" + me.uid;
        me.steps.put(TODAY.toString(), 1_700_000_000);
        // Overall order today is the leader's 2.0e9, then 1.9e9 and 1.8e9 from elsewhere, then me
        // at 1.7e9 in fourth. That makes me the first list row under the three-place podium as
        // well as the bottom row.
        Store.User first = walker(me.city, 2_000_000_000);
        walker("别处", 1_900_000_000);
        walker("别处", 1_800_000_000);
        StepsRankActivity page = start(StepsRankActivity.class);
        View board = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // Of the attached RankFragments, only the one whose RANK_TYPE argument is 0 is
            // examined.
            if (f instanceof RankFragment && f.getArguments().getInt("RANK_TYPE") == 0) board = f.getView();
        }
        View today = board;
        RecyclerView list = today.findViewById(R.id.recyclerView);
        await(() -> shownText(today, R.id.tv_1st_step).equals("2000000000"));
        assertEquals(first.nickname, shownText(today, R.id.tv_1st_name));
        assertEquals("1800000000", shownText(today, R.id.tv_3rd_step));
        StepBean.DataBean.RankingBean row = ((BaseQuickAdapter<StepBean.DataBean.RankingBean, ?>) list.getAdapter()).getData().get(0);
        assertEquals(me.nickname + " 4 1700000000", row.getNickName() + " " + row.getTop() + " " + row.getTotal());
        View mine = today.findViewById(R.id.bottom_item);
        assertEquals("4 " + me.nickname + " 1700000000", shownText(mine, R.id.tv_item_rank_index) + " "
                + shownText(mine, R.id.tv_item_rank_name) + " " + shownText(mine, R.id.tv_item_rank_num));

        click(page, R.id.rb_city);
        await(() -> shownText(mine, R.id.tv_item_rank_index).equals("2"));
        assertEquals(me.nickname, shownText(today, R.id.tv_2nd_name));
        assertEquals(View.INVISIBLE, today.findViewById(R.id.tv_3rd_name).getVisibility());
        assertEquals(0, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void myRankAndACityBoardFollowTheRankTypeChosen() {
        Store.User me = signIn();
        me.city = "市" + me.uid;
        me.steps.put(TODAY.toString(), 100);
        walker("别处", 1_000_000_000);
        StepsRankActivity page = start(StepsRankActivity.class);
        await(() -> shownText(page, R.id.tvChartTodayStep).equals("本周100步"));
        click(page, R.id.rb_city);
        await(() -> shownText(page, R.id.tvChartRanking).equals("排名:1"));

        // A RankFragment built with arguments 0 and 2 and added on its own shows me at 1, the only
        // walker in my city.
        RankFragment city = RankFragment.newInstance(0, 2);
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, city).commitNow();
        View mine = city.getView().findViewById(R.id.bottom_item);
        await(() -> shownText(mine, R.id.tv_item_rank_index).equals("1"));
    }

    @Test
    public void pedometerPageShowsTheCounterAndClosesWithoutSensor() {
        TestStepActivity none = start(TestStepActivity.class);
        // Without a step counter the page shows a dialog, and dismissing it finishes the page.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());

        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Once a step counter is added, a raw value of 4200 is printed as since_boot:4200 on the
        // first line.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        TestStepActivity page = start(TestStepActivity.class);
        sm = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(new float[] {4200}).build());
        assertTrue(shownText(page, R.id.tv).startsWith("since_boot:4200\n"));
    }
}
