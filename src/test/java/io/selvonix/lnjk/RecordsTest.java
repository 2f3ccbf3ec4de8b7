/*
 * Drives the health-record screens end to end against the stub server. A reading is typed into
 * ManualActivity and posted, and its evaluation is read off ManualResultActivity. RecordActivity
 * then lists, charts and links the stored readings of the signed-in user or of a family member,
 * and AddThreeCirclesActivity with ThreeCirclesActivity covers body measurements. Readings are
 * either created through the screens or planted straight into the Store.User lists with
 * reading(...), and assertions check both the stored values and the texts each screen derives from
 * them. The "index" extra picks the kind of record: in these tests 0 is pressure, 1 heart, 2
 * sugar, 3 weight entry, 4 steps, 5 sleep, 6 the weight record and 8 waist.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import io.selvonix.lnjk.activity.AddThreeCirclesActivity;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.ManualActivity;
import io.selvonix.lnjk.activity.ManualResultActivity;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.activity.ThreeCirclesActivity;
import io.selvonix.lnjk.device.DeviceBrandActivity;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Family;
import stubserver.Store;

/** Manual readings and their evaluation, the records (own and a family member's) and chest/waist/hip. */
public class RecordsTest extends AppTest {

    /**
     * Every screen here is selected by the same int extra "index", so one helper builds the intent
     * for all of them.
     */
    private static Intent intent(Class<?> type, int index) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("index", index);
    }

    /** Enters a reading on ManualActivity (ruler moved by the +/- buttons) and returns the result screen it opens. */
    private static ManualResultActivity enter(int index, int ruler1Steps, int gridPosition) {
        ManualActivity manual = start(ManualActivity.class, intent(ManualActivity.class, index));
        // Ruler steps are counted clicks: a positive count taps the plus button that many times, a
        // negative count taps the minus button, and zero leaves the ruler at its starting value.
        for (int i = 0; i < Math.abs(ruler1Steps); i++) click(manual, ruler1Steps > 0 ? R.id.addTv : R.id.jianTv);
        // A negative gridPosition skips the grid entirely, which is how kinds without a meal stage
        // are entered; otherwise the position picks the grid item.
        if (gridPosition >= 0) ((GridView) manual.findViewById(R.id.grid)).performItemClick(null, gridPosition, gridPosition);
        // The fixed date and time make the stored timestamp predictable, and the pressure test
        // reads it back as 2024-03-05 07:30:00.
        type(manual, R.id.tvDateValue, "2024-03-05");
        type(manual, R.id.tvTimeValue, "07:30");
        click(manual, R.id.btn);
        // Saving hands the result screen over as a started intent, so the intent is captured and
        // started here, and by then the entry screen must already be finishing.
        Intent result = awaitStarted();
        assertTrue(manual.isFinishing());
        return start(ManualResultActivity.class, result);
    }

    /**
     * Records load from the server, so the wait condition holds only once the adapter exists and
     * has exactly the expected number of rows.
     */
    private static ListView list(Activity activity, int rows) {
        ListView lv = activity.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    private static String row(ListView lv, int position, int id) {
        // Each call builds a fresh row view with no convertView, so the text read is what binding
        // produces from scratch.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void pressureEntryIsStoredAndShowsTheServersEvaluation() {
        Store.User user = signIn();
        // Twenty-five taps on the plus button give the stored 145/90. The date and time typed by
        // enter come back in the server's form with seconds added.
        ManualResultActivity result = enter(0, 25, -1);
        Store.Reading posted = user.readings.get(0);
        assertEquals("pressure", posted.kind);
        assertEquals("145", posted.values.get("systolicValue"));
        assertEquals("90", posted.values.get("diastolicValue"));
        assertEquals("2024-03-05 07:30:00", posted.time);
        assertEquals("145/90", text(result, R.id.resultValue));
        assertEquals("轻度高血压", text(result, R.id.resultPre));
        assertEquals("收缩压145，舒张压90，属于轻度高血压", text(result, R.id.resultDec));
        assertEquals("正常范围：\n收缩压: 90-139 mmHg\n舒张压: 60-89 mmHg", text(result, R.id.normalRange));
    }

    @Test
    public void sugarIsJudgedByMealStageAndHeartByItsBand() {
        signIn();
        // The same ruler value, 7.0 mmol/L, is judged by the meal stage picked in the grid.
        // Position 1 counts as normal, position 0 as high and position 6 as normal again, while
        // two taps down with position 0 read low.
        ManualResultActivity afterBreakfast = enter(2, 2, 1);
        assertEquals("7.0", text(afterBreakfast, R.id.resultValue));
        assertEquals("正常", text(afterBreakfast, R.id.resultPre));
        assertEquals("早餐后血糖7.0 mmol/L，正常", text(afterBreakfast, R.id.resultDec));
        assertEquals("偏高", text(enter(2, 2, 0), R.id.resultPre));
        assertEquals("正常", text(enter(2, 2, 6), R.id.resultPre));
        assertEquals("偏低", text(enter(2, -2, 0), R.id.resultPre));
        // Heart rate crosses its bands by ruler taps alone: one tap down is low, 40 taps up are
        // still normal, and the 41st tap crosses into high.
        assertEquals("偏低", text(enter(1, -1, -1), R.id.resultPre));
        assertEquals("正常", text(enter(1, 40, -1), R.id.resultPre));
        assertEquals("偏高", text(enter(1, 41, -1), R.id.resultPre));
    }

    @Test
    public void weightNeedsTheHeightAndGivesTheBmi() {
        Store.User user = signIn();
        ManualActivity manual = start(ManualActivity.class, intent(ManualActivity.class, 3));
        // Saving without a height in the profile only raises a toast: the screen stays open and
        // nothing is posted.
        click(manual, R.id.btn);
        await(() -> "请先在个人资料中填写身高".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manual.isFinishing());
        assertTrue(user.readings.isEmpty());
        // Setting the height on the server's user record lets the retry pass. The untouched ruler
        // gives 70 kg, so BMI is 70 / 1.70² = 70 / 2.89 ≈ 24.2. The normal band 18.5–23.9 times
        // 2.89 gives the 53.5–69.1 kg range.
        user.height = "170";
        ManualResultActivity result = enter(3, 0, -1);
        assertEquals("身体质量指数BMI: 24.2", text(result, R.id.bmiTv));
        assertEquals("过重", text(result, R.id.resultPre));
        assertEquals("BMI: 18.5-23.9\n标准体重: 53.5-69.1 kg", text(result, R.id.normalRange));
        // The entry also updates the user's stored weight, not just the readings list.
        assertEquals("70", user.weight);
    }

    @Test
    public void pressureRecordListsChartsPlansAndOpensItsParts() {
        Store.User user = signIn();
        // Readings are planted directly in the store, oldest first.
        reading(user, "pressure", "2024-03-01 08:00:00", "systolicValue", "118", "diastolicValue", "76");
        reading(user, "pressure", "2024-03-02 08:00:00", "systolicValue", "150", "diastolicValue", "95");
        RecordActivity record = start(RecordActivity.class, intent(RecordActivity.class, 0));
        ListView lv = list(record, 2);
        // The list shows the newest reading first, so the 150/95 reading added second is row 0.
        assertEquals("150/95", row(lv, 0, R.id.tvValue));
        assertEquals("偏高", row(lv, 0, R.id.tvStatus));
        assertEquals("正常", row(lv, 1, R.id.tvStatus));
        // The line chart has one data set per value, systolic and diastolic, with entries in time
        // order, so entry 0 of set 0 is the older 118. In the bar chart, entry 1 of set 1 is the
        // newer diastolic 95.
        assertEquals(2, ((LineChart) record.findViewById(R.id.chart)).getData().getDataSetCount());
        assertEquals(118f, ((LineChart) record.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(95f, ((BarChart) record.findViewById(R.id.barChart)).getData().getDataSetByIndex(1).getEntryForIndex(1).getY(), 0f);
        // The web chart URL carries the signed-in user's token and uid as query parameters.
        assertEquals("https://health.example/chart/bloodp?token=" + user.token + "&uid=" + user.uid,
                shadowOf((WebView) record.findViewById(R.id.webView)).getLastLoadedUrl());

        TextView plan = record.findViewById(R.id.addXueYaJiankong);
        // The plan link becomes visible only after the record has loaded; clicking it hands
        // DiscoveryActivity its page through the "url" extra.
        await(() -> plan.getVisibility() == View.VISIBLE);
        assertEquals("轻度高血压管理方案", plan.getText().toString());
        plan.performClick();
        Intent page = nextStarted();
        assertEquals(DiscoveryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://health.example/webpage/bloodPlan?level=4", page.getStringExtra("url"));

        // Row 1 is the older 118/76 reading. Its detail intent keeps index 0 and reopens the
        // result screen with that reading's own evaluation.
        shadowOf(lv).performItemClick(1);
        Intent detail = awaitStarted();
        assertEquals(0, detail.getIntExtra("index", -1));
        ManualResultActivity result = start(ManualResultActivity.class, detail);
        assertEquals("118/76", text(result, R.id.resultValue));
        assertEquals("正常", text(result, R.id.resultPre));

        // The add button reopens entry for the same kind, and the device link leads to brand
        // selection.
        click(record, R.id.btn);
        Intent add = nextStarted();
        assertEquals(ManualActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(0, add.getIntExtra("index", -1));
        click(record, R.id.tvDevice);
        assertEquals(DeviceBrandActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void sugarRecordShowsStageAndWeightRecordBmiWithItsDialog() {
        Store.User user = signIn();
        user.height = "160";
        // Sugar is stored as a value plus a testStage. Stage "2" is shown as the after-breakfast
        // condition, and 8.2 at that stage is shown as high.
        reading(user, "sugar", "2024-03-01 09:00:00", "value", "8.2", "testStage", "2");
        reading(user, "weight", "2024-03-01 07:00:00", "value", "50");
        RecordActivity sugar = start(RecordActivity.class, intent(RecordActivity.class, 2));
        ListView lv = list(sugar, 1);
        assertEquals("早餐后", row(lv, 0, R.id.tvCondition));
        assertEquals("偏高", row(lv, 0, R.id.tvStatus));

        // Index 6 is the weight record. With a height of 160 cm, its 50 kg row shows 50 / 2.56 ≈
        // 19.5.
        RecordActivity weight = start(RecordActivity.class, intent(RecordActivity.class, 6));
        lv = list(weight, 1);
        assertEquals("BMI: 19.5", row(lv, 0, R.id.bmivalue));
        assertEquals("正常", row(lv, 0, R.id.tvStatus));
        assertEquals(50f, ((BarChart) weight.findViewById(R.id.barChart)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        // The BMI tip is shown as a fragment tagged "bmi", so the test looks it up through the
        // support fragment manager.
        click(weight, R.id.bmiTipTv);
        assertNotNull(((AppCompatActivity) weight).getSupportFragmentManager().findFragmentByTag("bmi"));
        // Adding from the weight record opens the entry screen with index 3, not the record's own
        // 6.
        click(weight, R.id.btn);
        assertEquals(3, nextStarted().getIntExtra("index", -1));
    }

    @Test
    public void obeseWeightRowShowsItsOwnStatusOnARecycledRow() {
        Store.User user = signIn();
        user.height = "160";
        reading(user, "weight", "2024-03-01 07:00:00", "value", "50");
        // 80 kg at 160 cm is 80 / 2.56 = 31.25, the obese band; being newer, this reading sits in
        // row 0.
        reading(user, "weight", "2024-03-02 07:00:00", "value", "80");
        ListView lv = list(start(RecordActivity.class, intent(RecordActivity.class, 6)), 2);
        // Row 0 is bound onto row 1's view, the normal 50 kg row. This proves binding replaces the
        // status text, its color and the icon instead of keeping the recycled ones.
        View obese = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
        TextView status = obese.findViewById(R.id.tvStatus);
        assertEquals("肥胖", status.getText().toString());
        assertEquals(0xffff6348, status.getCurrentTextColor());
        assertEquals(R.drawable.tizhong_high,
                shadowOf(((ImageView) obese.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void familyMemberRecordsComeFromTheMembersData() {
        Store.User user = signIn();
        Store.User member = server.store.create(newPhone());
        // The member is registered under the signed-in user's uid, and each family screen below
        // passes the member's uid as familyUid.
        Family.members.put(user.uid, Collections.singletonList(new Family.Member("1", member, "妈妈", "2")));
        member.steps.put("2024-03-04", 8000);
        member.steps.put("2024-03-05", 6500);
        // The sleep record lists one row, whose 420 minutes of continueTime read as 7 hours 0
        // minutes.
        reading(member, "sleep", "2024-03-04 23:00:00", "beginTime", "2024-03-04 23:00", "type", "3", "continueTime", "420");
        reading(member, "sleep", "2024-03-05 02:00:00", "beginTime", "2024-03-05 02:00", "type", "2", "continueTime", "90");
        reading(member, "heart", "2024-03-05 08:00:00", "heartbeat", "72");

        // Steps are listed newest day first, so 6500 on 2024-03-05 is row 0.
        ListView steps = list(start(RecordActivity.class, intent(RecordActivity.class, 4).putExtra("familyUid", member.uid)), 2);
        assertEquals("6500", row(steps, 0, R.id.tvValue));
        assertEquals("2024-03-05", row(steps, 0, R.id.tvTime));
        assertEquals("7小时0分钟", row(list(start(RecordActivity.class,
                intent(RecordActivity.class, 5).putExtra("familyUid", member.uid)), 1), 0, R.id.tvValue));

        RecordActivity heart = start(RecordActivity.class, intent(RecordActivity.class, 1).putExtra("familyUid", member.uid));
        ListView lv = list(heart, 1);
        assertEquals("72", row(lv, 0, R.id.tvValue));
        // For a family member, heart rows hide their status, the add button is gone, and the web
        // chart URL ends with the member's uid.
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvStatus).getVisibility());
        assertEquals(View.GONE, heart.findViewById(R.id.btn).getVisibility());
        assertTrue(shadowOf((WebView) heart.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&familyUid=" + member.uid));

        // An unknown familyUid produces a toast instead of a list.
        start(RecordActivity.class, intent(RecordActivity.class, 1).putExtra("familyUid", "999999"));
        await(() -> "家庭成员不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void measurementAddedWithItsDateIsListed() {
        Store.User user = signIn();
        AddThreeCirclesActivity add = start(AddThreeCirclesActivity.class, intent(AddThreeCirclesActivity.class, 8));
        // One tap on plus gives the stored value 71.
        click(add, R.id.addTv);
        click(add, R.id.linDate);
        ViewGroup holder = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker);
        // The picker's wheels are year, month and day in that order. Month value 2 is listed as
        // 2024-03-06, so the month wheel counts from zero.
        int[] date = {2024, 2, 6};
        for (int i = 0; i < date.length; i++) {
            NumberPicker wheel = (NumberPicker) ((ViewGroup) holder.getChildAt(0)).getChildAt(i);
            wheel.setValue(date[i]);
            // NumberPicker.setValue does not call the change listener, so the listener is invoked
            // by hand to let the dialog take each value.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, date[i]);
        }
        click(add, R.id.btn);
        // Saving posts a waist reading and opens the history list for the same index 8.
        Intent listed = awaitStarted();
        assertEquals(8, listed.getIntExtra("index", -1));
        assertEquals("waist", user.readings.get(0).kind);
        assertEquals("71", user.readings.get(0).values.get("value"));

        ThreeCirclesActivity history = start(ThreeCirclesActivity.class, listed);
        ListView lv = list(history, 1);
        assertEquals("71", row(lv, 0, R.id.tvValue));
        assertEquals("2024-03-06", row(lv, 0, R.id.tvTime));
        assertEquals("cm", row(lv, 0, R.id.tvUnit));
        // The history web chart uses a different host from the record charts and passes the index
        // as its type parameter.
        assertEquals("https://app.example/webpage/measurements?type=8&token=" + user.token + "&uid=" + user.uid,
                shadowOf((WebView) history.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
