/*
 * Tests for the home screen's health tab against the stub server: step totals and the figures
 * derived from them, the latest reading per kind, shortcut navigation, the family switch, the
 * pedometer service's uploads, the WeChat sync prompt and timing, sharing, and band data reaching
 * the server. tab() builds a fresh HomeActivity, moves to page 1 and returns the SportFragment's
 * view; every controller it opens is kept in opened so closeTabs() can destroy it after the test.
 * Most checks await the server's reply, because the tab fills itself asynchronously.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.clj.fastble.BleManager;
import com.orhanobut.hawk.Hawk;
import de.prinomex.pedometer.SensorListener;
import io.selvonix.lnjk.activity.AddThreeCirclesActivity;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.ManualActivity;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.activity.SleepActivity;
import io.selvonix.lnjk.activity.ThreeCirclesActivity;
import io.selvonix.lnjk.family.EditFamilyActivity;
import io.selvonix.lnjk.family.FamilyActivity;
import io.selvonix.lnjk.fragment.SportFragment;
import io.selvonix.lnjk.nianjia.ConnectBean;
import io.selvonix.lnjk.nianjia.NianjiaManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import stubserver.Family;
import stubserver.Store;

/** The health tab: today's steps, the latest readings, shortcuts, the pedometer, WeChat sync, share, the band. */
public class HealthTabTest extends AppTest {
    /**
     * Today's date in ISO form, the key the stub server uses for a user's daily steps.
     */
    private static final String TODAY = LocalDate.now().toString();
    /**
     * The activity from the latest tab() call; switchTo() and the dialog lookups act on it.
     */
    private static HomeActivity home;

    private static final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

    /** Home on its health tab; returns the tab's view. */
    private static View tab() {
        // Each call builds a new activity; earlier ones stay open until closeTabs().
        opened.add(Robolectric.buildActivity(HomeActivity.class).setup());
        home = opened.get(opened.size() - 1).get();
        switchTo(1);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SportFragment) return f.getView();
        }
        // Only reached if page 1 holds no SportFragment.
        throw new AssertionError("no health tab");
    }

    /** The tab stays subscribed to the band's events until its activity is destroyed. */
    @After
    public void closeTabs() {
        for (ActivityController<HomeActivity> tab : opened) tab.pause().stop().destroy();
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void switchTo(int page) {
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(page);
        // The page change and the fragment's resulting work run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of that class (others the app starts meanwhile are passed over). */
    private static Intent started(Class<?> type) {
        // Consumes every intent it passes, including the match; returns null once none are left.
        for (Intent i; (i = nextStarted()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** A user signed in who has made the WeChat sync choice already. */
    private static Store.User me() {
        Store.User me = signIn();
        // With a choice already saved, the tab shows no sync prompt; the sync test signs in
        // without this to get the prompt.
        Hawk.put("key_user_switch", "0");
        return me;
    }

    private static boolean logged(String text) {
        // Searches every captured log line, which is how the WeChat request ("sendReq") and BLE
        // write results are seen.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private static void walk(SensorManager sm, float counter) {
        // The step counter sends a running total, so each call gives the new cumulative count, not
        // an increment.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(new float[] {counter}).build());
    }

    @Test
    public void todaysStepsDistanceCaloriesAndPointsLineWithPullToRefresh() throws Exception {
        Store.User me = me();
        me.steps.put(TODAY, 5000);
        View root = tab();
        await(() -> text(root, R.id.tvTodayStep).equals("5000"));
        // 5000 steps show as 3.00 km and 186.5 kcal, below the daily target.
        assertEquals("3.00公里", text(root, R.id.tvHklibDistanceValue) + text(root, R.id.meterUnit));
        assertEquals("186.5千卡", text(root, R.id.tvHklibKcalValue) + text(root, R.id.caloriesUnit));
        assertEquals("今日运动尚未达标", text(root, R.id.hklibTvStepNotice));

        me.steps.put(TODAY, 9000);
        // The pull gesture is not simulated; the refresh listener is read by reflection and called
        // as the gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipe))).onRefresh();
        await(() -> text(root, R.id.tvTodayStep).equals("9000"));
        // At 9000 steps the notice changes to one point earned today.
        assertEquals("今日积分+1", text(root, R.id.hklibTvStepNotice) + text(root, R.id.hklibTvStepJifen));
    }

    @Test
    public void latestReadingCardsAndWeatherIcon() {
        Store.User me = me();
        // Of the two pressure readings the 2 May one is newer and is shown with its time.
        reading(me, "pressure", "2024-05-02 09:30:00", "systolicValue", "121", "diastolicValue", "79");
        reading(me, "pressure", "2024-05-01 08:00:00", "systolicValue", "150", "diastolicValue", "95");
        reading(me, "heart", "2024-05-02 09:31:00", "heartbeat", "72");
        reading(me, "sugar", "2024-05-03 07:00:00", "value", "5.6", "testStage", "1");
        reading(me, "weight", "2024-05-03 07:05:00", "value", "65.5");
        reading(me, "waist", "2024-05-04 20:00:00", "value", "81");
        // Only the two type 3 records are summed, 300 + 95 = 395 minutes, shown as 6小时35分; the
        // 40-minute type 2 record is not in it.
        reading(me, "sleep", "2024-05-03 23:10:00", "beginTime", "2024-05-03 23:10", "type", "3", "continueTime", "300");
        reading(me, "sleep", "2024-05-04 04:10:00", "beginTime", "2024-05-04 04:10", "type", "3", "continueTime", "95");
        reading(me, "sleep", "2024-05-04 05:45:00", "beginTime", "2024-05-04 05:45", "type", "2", "continueTime", "40");
        View root = tab();
        await(() -> text(root, R.id.xueyaValueTv).equals("121/79 mmHg"));
        assertEquals("2024-05-02 09:30", text(root, R.id.xueyaTimeTv));
        assertEquals("72 次/分", text(root, R.id.xinlvValueTv));
        assertEquals("5.6 mmol/L", text(root, R.id.xuetangValueTv));
        assertEquals("65.5 kg", text(root, R.id.tizhongValueTv));
        assertEquals("81 cm", text(root, R.id.yaoweiValueTv));
        assertEquals("6小时35分", text(root, R.id.sleepValueTv));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tunweiTipTv).getVisibility());
        // The weather icon is set after its own reply, so its tag is awaited.
        await(() -> root.findViewById(R.id.iv_weather).getTag() != null);
    }

    @Test
    public void shortcutsOpenEntryRecordAndMeasurementScreensWithTheirIndex() {
        me();
        View root = tab();
        // Each row is a view id, the screen it opens and the expected "index" extra; sleep sends
        // none, so it reads the default -1.
        Object[][] taps = {{R.id.xuyaAddIv, ManualActivity.class, 0}, {R.id.xinlvIv, ManualActivity.class, 1},
                {R.id.xuetangIv, ManualActivity.class, 2}, {R.id.tizhongIv, ManualActivity.class, 3},
                {R.id.xiongweiIv, AddThreeCirclesActivity.class, 7}, {R.id.yaoweiIv, AddThreeCirclesActivity.class, 8},
                {R.id.tunweiIv, AddThreeCirclesActivity.class, 9}, {R.id.xueyaLayout, RecordActivity.class, 0},
                {R.id.xinlvLayout, RecordActivity.class, 1}, {R.id.xuetangLayout, RecordActivity.class, 2},
                {R.id.tizhongLayout, RecordActivity.class, 6}, {R.id.xiongweiLayout, ThreeCirclesActivity.class, 7},
                {R.id.yaoweiLayout, ThreeCirclesActivity.class, 8}, {R.id.tunweiLayout, ThreeCirclesActivity.class, 9},
                {R.id.sleepLayout, SleepActivity.class, -1}};
        for (Object[] tap : taps) {
            root.findViewById((Integer) tap[0]).performClick();
            // started() skips any other activities the tab started meanwhile.
            assertEquals(tap[2], started((Class<?>) tap[1]).getIntExtra("index", -1));
        }
    }

    @Test
    public void familySwitchOpensAddMemberThenTheFamilyList() {
        Store.User me = me();
        View exchange = tab().findViewById(R.id.tv_health_exchange);
        exchange.performClick();
        // With no members, the switch opens the add-member form as type 0.
        assertEquals(0, started(EditFamilyActivity.class).getIntExtra("key.member.type", -1));

        // The member list is replaced while holding the list's monitor.
        synchronized (Family.members) {
            Family.members.put(me.uid, new ArrayList<>(Arrays.asList(new Family.Member("1", server.store.create(newPhone()), "妈妈", "2"))));
        }
        View exchange2 = tab().findViewById(R.id.tv_health_exchange);
        // The new tab loads members asynchronously, so the click is repeated until it opens the
        // family list; started() drains the intents of each try.
        await(() -> {
            exchange2.performClick();
            return started(FamilyActivity.class) != null;
        });
    }

    @Test
    public void pedometerServiceSavesTheCounterAndPostsNewStepsWhichTheTabShows() throws Exception {
        Store.User me = me();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // The service registers for the step counter on start; the first reading, 1000, is only
        // the counter's baseline.
        Robolectric.buildService(SensorListener.class).create().startCommand(0, 1);
        walk(sm, 1000);
        // Real time must pass between uploads, so the test sleeps just over 20 seconds.
        Thread.sleep(20_100);
        // Past 500 new steps the event also saves; the period is posted once.
        walk(sm, 1650);
        await(() -> me.steps.get(TODAY) != null);
        Thread.sleep(1000);
        // 1650 − 1000 = 650 steps saved for today.
        assertEquals(Integer.valueOf(650), me.steps.get(TODAY));
        View root = tab();
        await(() -> text(root, R.id.tvTodayStep).equals("650"));

        // Steps counted before an upload has its reply go with the next upload.
        Thread.sleep(20_100);
        walk(sm, 1750);
        walk(sm, 1800);
        // 1750 is uploaded as 750; 1800 arrives while that upload waits for its reply.
        await(() -> Integer.valueOf(750).equals(me.steps.get(TODAY)));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20_100);
        walk(sm, 1850);
        // The held reading goes with the next upload: 1850 − 1000 = 850.
        await(() -> Integer.valueOf(850).equals(me.steps.get(TODAY)));
    }

    @Test
    public void withoutStepSensorTheTabSaysSo() {
        me();
        // No step sensor was added, so the tab opens a dialog with the no-sensor title.
        tab();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.no_sensor), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void syncPromptKeepsTheChoiceAndLaunchesTheMiniProgramAfterTwentyMinutes() {
        signIn();
        tab();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("myDialogFragment");
        // Dismissing the prompt with back saves "1".
        prompt.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", Hawk.get("key_user_switch"));

        // The last sync was 5 minutes ago, so re-entering the tab launches nothing.
        Hawk.put("key_wixin_sync_last_time", String.valueOf(System.currentTimeMillis() - 5 * 60_000));
        ShadowLog.clear();
        switchTo(0);
        switchTo(1);
        assertFalse(logged("sendReq"));
        // At 25 minutes, past the 20-minute gap, re-entering the tab sends the request.
        Hawk.put("key_wixin_sync_last_time", String.valueOf(System.currentTimeMillis() - 25 * 60_000));
        switchTo(0);
        switchTo(1);
        assertTrue(logged("sendReq"));

        Hawk.delete("key_user_switch");
        switchTo(0);
        switchTo(1);
        prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("myDialogFragment");
        // Removing the choice brings the prompt back; its manual option saves "0".
        prompt.getDialog().findViewById(R.id.tv_sync_manual).performClick();
        assertEquals("0", Hawk.get("key_user_switch"));
    }

    @Test
    public void shareScreenshotOfTheTabAndTheWeChatShareSheet() {
        me();
        ViewGroup bar = tab().findViewById(R.id.commonTopBar);
        while (nextStarted() != null) ;
        // The top bar's last child is the share button; it sends a chooser around an image intent
        // with a stream.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        DiscoveryActivity page = start(DiscoveryActivity.class, new Intent(home, DiscoveryActivity.class)
                .putExtra("url", "https://health.example/event/index?"));
        WebView web = page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://jumpShare");
        ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the page URL without its trailing "?".
        assertEquals("https://health.example/event/index", clip.getText().toString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://jumpShare");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Choosing WeChat friends logs the request and closes the sheet.
        sheet.findViewById(R.id.weixinfrend).performClick();
        assertTrue(logged("sendReq"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void bandDataIsPostedWhenItArrives() {
        Store.User me = me();
        NianjiaManager.getInstance().saveBondDeviceInfo("NB-202", "C1:02:03:04:05:06");
        tab();
        ShadowLog.clear();
        EventBus.getDefault().post(new ConnectBean());
        // With no band connected, the connect event's write is logged as a failure.
        assertTrue(logged("onWriteFailure"));
        LocalDate d = LocalDate.now();
        byte y = (byte) (d.getYear() - 2000), m = (byte) d.getMonthValue(), day = (byte) d.getDayOfMonth();
        // 0x00 0x30 0x39 reads as 12345 steps, and today's date is built the same way as the
        // packet's date bytes.
        byte[] pull = {(byte) 0xAB, 0, 16, (byte) 0xFF, 0x51, 0x08, 0, 0x30, 0x39, 0, 0, 99, y, m, day, 0};
        byte[] heart = {(byte) 0xAB, 0, 12, (byte) 0xFF, 0x51, 0x11, y, m, day, 7, 5, 76};
        BleManager.getInstance().getNotifyCallback("6e400003-b5a3-f393-e0a9-e50e24dcca9e").onCharacteristicChanged(pull);
        // The step count is uploaded as today's total.
        await(() -> Integer.valueOf(12345).equals(me.steps.get(TODAY)));
        BleManager.getInstance().getNotifyCallback("6e400003-b5a3-f393-e0a9-e50e24dcca9e").onCharacteristicChanged(heart);
        // Heart readings are held for a short while before being posted, so two seconds of looper
        // time are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String at = String.format("%s 07:05:00", d);
        // The 07:05 heart reading reaches the server with today's date and value 76.
        await(() -> me.readings.stream().anyMatch(r -> r.kind.equals("heart") && r.time.equals(at) && r.values.get("heartbeat").equals("76")));
    }
}
