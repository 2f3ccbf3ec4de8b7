/*
 * Robolectric tests for the band as the app drives it: the device list, the search screen's
 * permission and Bluetooth steps, binding and unbinding, and the byte requests and notifications
 * behind the band's data. pair() fakes the phone's paired devices on the default adapter. tap()
 * idles the main looper after each click so posted work has run before the asserts. A bond saved
 * through NianjiaManager.getInstance() is read back through later getInstance() calls in the same
 * test. The byte test reads the band's requests from the "libin" log tag and feeds notifications
 * straight into the registered notify callback, collecting what reaches EventBus in an Events
 * subscriber.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.clj.fastble.BleManager;
import io.selvonix.lnjk.activity.BandInfoActivity;
import io.selvonix.lnjk.activity.DeviceSelectBrandActivity;
import io.selvonix.lnjk.activity.SearchDeviceActivity;
import io.selvonix.lnjk.activity.WatchActivity;
import io.selvonix.lnjk.device.AddDeviceActivity;
import io.selvonix.lnjk.nianjia.HeartRateBeanList;
import io.selvonix.lnjk.nianjia.NianjiaManager;
import io.selvonix.lnjk.nianjia.PullBean;
import io.selvonix.lnjk.nianjia.SleepBean;
import io.selvonix.lnjk.nianjia.SleepBeanList;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The band: the device list, search and bind, the watch and info screens, and the band's bytes. */
public class BandTest extends AppTest {
    /**
     * The name and address every test here binds; the search list shows them as "name:mac" and the
     * watch screen as "name(mac)".
     */
    private static final String BAND = "NB-202 7F";
    private static final String MAC = "C4:7F:51:02:11:AB";
    /**
     * The notification characteristic whose callback band() calls directly; the bytes sent the
     * other way are checked through the log instead.
     */
    private static final String READ = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    /** The phone is paired with these devices (name, address, ...) and Bluetooth is on or off. */
    private static BluetoothAdapter pair(boolean on, String... nameMac) {
        // Arguments are read in name/address pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        Set<BluetoothDevice> set = new HashSet<>();
        for (int i = 0; i < nameMac.length; i += 2) {
            BluetoothDevice d = ShadowBluetoothDevice.newInstance(nameMac[i + 1]);
            shadowOf(d).setName(nameMac[i]);
            set.add(d);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Replaces the whole bonded set, so devices paired by an earlier call in the same test are
        // dropped.
        shadowOf(adapter).setBondedDevices(set);
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    private static void tap(ListView lv, int position) {
        // A fresh row view is built for the click and the position doubles as the row id, as a
        // plain array adapter would report it.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // Runs what the click posted, such as starting an activity or showing a toast, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started() {
        // Class name of the next activity the app asked to start; each call consumes one recorded
        // intent.
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void deviceListOpensSearchOrWatchAndTheMeterScreens() {
        DeviceSelectBrandActivity a = start(DeviceSelectBrandActivity.class);
        ListView lv = a.findViewById(R.id.listView);
        // With no bond saved, the first row opens the search screen.
        tap(lv, 0);
        assertEquals(SearchDeviceActivity.class.getName(), started());
        NianjiaManager.getInstance().saveBondDeviceInfo(BAND, MAC);
        // After a bond is saved, the same row opens the watch screen instead.
        tap(lv, 0);
        assertEquals(WatchActivity.class.getName(), started());
        for (int row = 1; row <= 2; row++) {
            tap(lv, row);
            Intent add = nextStarted();
            assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
            // The add-device type is 2 - row, so row 1 sends 1 and row 2 sends 0.
            assertEquals(2 - row, add.getIntExtra("key.device.type", -1));
        }
    }

    @Test
    public void searchAsksLocationTurnsBluetoothOnListsTheBandAndBindsIt() {
        // Two bonded devices and Bluetooth off, so the screen has to turn it on and has to filter
        // the list.
        BluetoothAdapter adapter = pair(false, BAND, MAC, "Other Band", "11:22:33:44:55:66");
        ActivityController<SearchDeviceActivity> c = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
        SearchDeviceActivity a = c.get();
        // setup() ran onCreate, which already asked for location permission; the request code is
        // then checked as asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0b1101111, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED for both permissions: the screen only toasts and
        // leaves Bluetooth off.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有获取到权限，请打开权限", ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.isEnabled());

        // The grant is recorded on the application first, then the result is sent with 0
        // (PERMISSION_GRANTED); the screen then turns Bluetooth on and shows its start layout.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(adapter.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStart).getVisibility());
        // The device list appears only after this pause and resume.
        c.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDeviceList).getVisibility());
        ListView lv = a.findViewById(R.id.lv);
        // Only one of the two bonded devices is listed, the one named BAND.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(BAND + ":" + MAC, ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());

        // Binding shows the success layout and stores the name and address, but the screen stays
        // open until two seconds of main-looper time have passed.
        tap(lv, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutConnectSuccess).getVisibility());
        assertEquals(BAND, NianjiaManager.getInstance().getDeviceName());
        assertEquals(MAC, NianjiaManager.getInstance().getDeviceMac());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
    }

    /** A phone's adapter: enable() only asks, and Bluetooth comes on a moment later. */
    @Implements(BluetoothAdapter.class)
    public static class SlowBluetooth extends ShadowBluetoothAdapter {
        /**
         * enable() reports success without changing the adapter's state, so Bluetooth stays off
         * until the test turns it on.
         */
        @Implementation
        protected boolean enable() {
            return true;
        }
    }

    @Test
    @Config(shadows = SlowBluetooth.class)
    public void searchStartsWhenBluetoothComesOnAfterTheScreenAskedForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = pair(false, BAND, MAC);
        SearchDeviceActivity a = start(SearchDeviceActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStart).getVisibility());
        // The screen's list only fills once the state is on and the state-change broadcast has
        // been delivered and handled.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDeviceList).getVisibility());
        assertEquals(1, ((ListView) a.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void searchWithoutBleOrLosingTheBandShowsTheError() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A static shadow flag; it is set back to true before the second screen starts, with the
        // adapter paired and on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SearchDeviceActivity a = start(SearchDeviceActivity.class);
        assertEquals("蓝牙错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStart).getVisibility());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        BluetoothAdapter adapter = pair(true, BAND, MAC);
        a = start(SearchDeviceActivity.class);
        // The bonded set is emptied after the list was built, so the tap finds no band: a toast,
        // the list stays shown, and no bond is saved.
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
        tap((ListView) a.findViewById(R.id.lv), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDeviceList).getVisibility());
        assertEquals("No band found to connect", ShadowToast.getTextOfLatestToast());
        assertFalse(NianjiaManager.getInstance().isDeviceBonded());
    }

    @Test
    public void watchShowsTheBoundBandAndUnbindForgetsIt() {
        NianjiaManager.getInstance().saveBondDeviceInfo(BAND, MAC);
        WatchActivity w = start(WatchActivity.class);
        // The watch screen shows the bond as "name(mac)".
        assertEquals(BAND + "(" + MAC + ")", text(w, R.id.tv));
        // Unbinding clears both the bonded flag and the stored name, then closes the screen.
        click(w, R.id.btn);
        assertFalse(NianjiaManager.getInstance().isDeviceBonded());
        assertNull(NianjiaManager.getInstance().getDeviceName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void bandInfoShowsTheBoundBand() {
        NianjiaManager.getInstance().saveBondDeviceInfo(BAND, MAC);
        BandInfoActivity b = start(BandInfoActivity.class);
        assertEquals(BAND, text(b, R.id.tvName));
        assertEquals(MAC, text(b, R.id.tvMac));
    }

    /** What the band's notifications turn into, as the health tab and the sleep screen receive it. */
    public static class Events {
        /**
         * Events in arrival order; the test takes them from the front and expects the list empty
         * between steps.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(PullBean e) {
            got.add(e);
        }

        @Subscribe
        public void on(HeartRateBeanList e) {
            got.add(e);
        }

        @Subscribe
        public void on(SleepBeanList e) {
            got.add(e);
        }
    }

    private static String day(Calendar c) {
        // Year minus 2000, month and day as two-digit hex: 2024-05-20 gives "18 05 14".
        return String.format("%02X %02X %02X", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String lastWritten() {
        // Searched newest first, so the last write wins; null if nothing starting with "onWrite"
        // was logged.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("libin");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("onWrite")) return logs.get(i).msg;
        }
        return null;
    }

    private static void band(int... bytes) {
        byte[] data = new byte[bytes.length];
        // The cast keeps the low 8 bits, so values such as 0xAB can be written without casts and
        // become negative bytes.
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        BleManager.getInstance().getNotifyCallback(READ).onCharacteristicChanged(data);
    }

    @Test
    public void requestsReachTheBandAndItsBytesBecomeEvents() {
        pair(true, BAND, MAC);
        NianjiaManager band = NianjiaManager.getInstance();
        band.saveBondDeviceInfo(BAND, MAC);
        Events events = new Events();
        // EventBus.getDefault() is shared across the process, so the finally block unregisters
        // even when an assert fails.
        EventBus.getDefault().register(events);
        try {
            band.getPull();
            String today = day(Calendar.getInstance());
            // The step request carries today's date twice, in the layout day() builds.
            assertEquals("onWriteSuccess: AB 00 0E FF 51 80 00 " + today + " 00 00 " + today + " 00 00", lastWritten());
            // This packet lacks its last byte and posts nothing.
            band(0xAB, 0, 0x0D, 0xFF, 0x51, 0x08, 0x01, 0x86, 0xA0, 0x00, 0x0F, 0xA0, 24, 5, 20);
            assertTrue(events.got.isEmpty());
            // With the trailing byte it becomes a PullBean: 0x01 0x86 0xA0 reads as 100000 steps
            // and 0x00 0x0F 0xA0 as 4000.
            band(0xAB, 0, 0x0D, 0xFF, 0x51, 0x08, 0x01, 0x86, 0xA0, 0x00, 0x0F, 0xA0, 24, 5, 20, 9);
            PullBean pull = (PullBean) events.got.remove(0);
            assertEquals(100000, pull.step);
            assertEquals(4000, pull.cal);

            // Two heart packets 1.5 s apart; the first is 2024-5-20 8:30 with 0x9B = 155.
            band(0xAB, 0, 0x0A, 0xFF, 0x51, 0x11, 24, 5, 20, 8, 30, 0x9B);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            band(0xAB, 0, 0x0A, 0xFF, 0x51, 0x11, 24, 5, 20, 9, 0, 72);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // Three seconds after the first packet nothing has been posted yet.
            assertTrue(events.got.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // 0.6 s later both readings arrive together in one list.
            HeartRateBeanList hr = (HeartRateBeanList) events.got.remove(0);
            assertEquals(2, hr.list.size());
            assertEquals(2024, hr.list.get(0).year);
            assertEquals(30, hr.list.get(0).minute);
            assertEquals(155, hr.list.get(0).value);
            // The static current value follows the last packet, 72.
            assertEquals(72, NianjiaManager.CURRENT_HEART_RATE_VALUE);

            band.getSleep();
            Calendar night = Calendar.getInstance();
            // After noon the request asks for yesterday, otherwise for the day before: at 14:00 on
            // the 20th it asks for the 19th, at 09:00 for the 18th.
            night.add(Calendar.DAY_OF_MONTH, night.get(Calendar.HOUR_OF_DAY) > 12 ? -1 : -2);
            assertEquals("onWriteSuccess: AB 00 07 FF 52 80 00 " + day(night), lastWritten());
            // Sleep packets read as date, time, type and a two-byte length: 0x01 0x2C = 300 and
            // 0x00 0x5A = 90.
            band(0xAB, 0, 0x0C, 0xFF, 0x52, 0x80, 24, 5, 19, 23, 45, 1, 0x01, 0x2C);
            band(0xAB, 0, 0x0C, 0xFF, 0x52, 0x80, 24, 5, 20, 4, 45, 2, 0x00, 0x5A);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            List<SleepBean> sleep = ((SleepBeanList) events.got.remove(0)).list;
            assertEquals(2, sleep.size());
            SleepBean first = sleep.get(0);
            assertEquals("2024-5-19 23:45 1 300", first.year + "-" + first.month + "-" + first.day + " "
                    + first.hour + ":" + first.min + " " + first.type + " " + first.time);
            assertEquals(90, sleep.get(1).time);
            // Both sleep packets came as a single list, with no further events.
            assertTrue(events.got.isEmpty());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
