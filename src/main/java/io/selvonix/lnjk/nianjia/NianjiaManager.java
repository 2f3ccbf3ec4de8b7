/*
 * Process-wide singleton for one bonded BLE band. It stores the band's name and MAC in Hawk,
 * connects through BleManager and decodes notified frames into beans posted on EventBus. getPull
 * and getSleep each clear a shared list, write a query to the write characteristic and enable
 * notify on the read characteristic. Every notification then goes to processByteData, which
 * dispatches on bytes 4 and 5. Heart-rate and sleep records collect in those shared lists, and a
 * main-looper handler posts each list 2000 ms after its last record. Step frames are posted at
 * once, and a connect success posts ConnectBean.
 */
package io.selvonix.lnjk.nianjia;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.orhanobut.hawk.Hawk;
import com.selredor.tools.L;
import com.selredor.tools.Tools;
import com.selredor.tools.WeakHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NianjiaManager {

    /**
     * Hawk keys for the bonded device. Only the MAC key decides whether a device counts as bonded.
     */
    private static final String DEVICE_NAME = "key_device_name";
    private static final String DEVICE_MAC = "key_device_mac";
    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile NianjiaManager instance = null;

    private static final String TAG = "libin";

    /**
     * Service and characteristic ids used by every write and notify in this class.
     */
    private static String UUID_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static String UUID_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static String UUID_READ = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    private NianjiaManager() {
    }

    /**
     * Locks only while no instance exists and checks again inside the lock, so two threads cannot
     * both create one.
     */
    public static NianjiaManager getInstance() {
        if (null == instance) {
            synchronized (NianjiaManager.class) {
                if (null == instance) {
                    instance = new NianjiaManager();
                }
            }
        }
        return instance;
    }

    public String getDeviceName() {
        return Hawk.get(DEVICE_NAME);
    }

    public void saveBondDeviceInfo(String deviceName, String deviceMac) {
        Hawk.put(DEVICE_NAME, deviceName);
        Hawk.put(DEVICE_MAC, deviceMac);
    }

    public String getDeviceMac() {
        return Hawk.get(DEVICE_MAC);
    }

    public boolean isDeviceBonded() {
        return Hawk.contains(DEVICE_MAC);
    }


    /**
     * Returns false when there is no stored MAC, no BLE support or Bluetooth is off. Otherwise it
     * returns BleManager's connection state for the stored MAC.
     */
    public boolean isConnected() {
        if (!isDeviceBonded()) {
            return false;
        }

        if (!BleManager.getInstance().isSupportBle()) {
            return false;
        }

        if (!BleManager.getInstance().isBlueEnable()) {
            return false;
        }

        return BleManager.getInstance().isConnected(getDeviceMac());
    }

    /**
     * Disconnects every device BleManager holds, not only the bonded one, then forgets the stored
     * name and MAC.
     */
    public void unbind() {
        BleManager.getInstance().disconnectAllDevice();
        Hawk.delete(DEVICE_NAME);
        Hawk.delete(DEVICE_MAC);

    }

    /**
     * Picks the day to query. After 12:00 it asks for yesterday; from 00:00 through 12:59 it asks
     * for the day before yesterday. For example, at 14:00 on the 10th it asks for the 9th, and at
     * 08:00 on the 10th for the 8th. The two-day offset is 172,800,000 ms, which fits in an int.
     * The list is cleared first, so the next post holds only this query's records.
     */
    public void getSleep() {
        sleepBeanList.list.clear();
        DateModel dateModel;
        if (new DateModel(System.currentTimeMillis()).hour > 12) {
            dateModel = new DateModel(System.currentTimeMillis() - 1000 * 3600 * 24);
        } else {
            dateModel = new DateModel(System.currentTimeMillis() - 1000 * 3600 * 24 * 2);
        }

        L.e(dateModel.toString());

        // The last three bytes carry the date as year minus 2000, month and day, one byte each.
        byte[] command = new byte[]{
                (byte) 0xAB, 0x00, 0x07
                ,
                (byte) 0xFF, 0x52, (byte) 0x80, 0x00
                , (byte) (dateModel.year - 2000)
                , (byte) dateModel.month
                , (byte) dateModel.day // 控制睡眠数据获取

        };
        // Looks only among connected devices, so the band must already be connected.
        BleDevice bleDevice = getDevice();
        BleManager.getInstance().write(
                bleDevice,
                UUID_SERVICE,
                UUID_WRITE,
                command,
                bleWriteCallback);
        // Notify is enabled on the read characteristic after the write. Replies reach
        // processByteData through bleNotifyCallback.
        BleManager.getInstance().notify(
                bleDevice,
                UUID_SERVICE,
                UUID_READ,
                bleNotifyCallback);
    }

    /**
     * Clears the heart-rate list, not a step list, because this query's replies are gathered
     * there. The command carries today's date twice, each time as year minus 2000, month and day
     * followed by two zero bytes. Replies can be step frames or heart-rate frames.
     */
    public void getPull() {
        heartRateBeanList.list.clear();
        DateModel dateModel = new DateModel(System.currentTimeMillis());
        byte[] command = new byte[]{
                (byte) 0xAB, 0x00, 0x0E
                ,
                (byte) 0xFF, 0x51, (byte) 0x80, 0x00
                , (byte) (dateModel.year - 2000)
                , (byte) dateModel.month
                , (byte) dateModel.day
                , 0x00
                , 0x00// 控制日常数据获取
                ,

                (byte) (dateModel.year - 2000)
                , (byte) dateModel.month
                , (byte) dateModel.day
                , 0x00
                , 0x00

        };
        BleDevice bleDevice = getDevice();
        BleManager.getInstance().write(
                bleDevice,
                UUID_SERVICE,
                UUID_WRITE,
                command,
                bleWriteCallback);
        BleManager.getInstance().notify(
                bleDevice,
                UUID_SERVICE,
                UUID_READ,
                bleNotifyCallback);
    }


    /**
     * Does nothing when Bluetooth is off or unsupported, or when no MAC is stored. A successful
     * connect posts ConnectBean.
     */
    public void connect() {
        if (BleManager.getInstance().isBlueEnable()
                && BleManager.getInstance().isSupportBle()) {

            // 之前是否绑定过 -> 是否连接
            if (isDeviceBonded()) {
                String deviceMac = getDeviceMac();
                BleManager.getInstance().connect(deviceMac, bleGattCallback);
            }
        }
    }

    /**
     * Matches the stored MAC against each connected device, ignoring case, and returns null when
     * none matches.
     */
    private BleDevice getDevice() {
        BleDevice dev = null;
        List<BleDevice> list = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice bleDevice : list) {

            if (bleDevice.getMac().equalsIgnoreCase(getDeviceMac())) {
                dev = bleDevice;
                break;
            }

        }
        return dev;
    }


    /**
     * Write results are only logged; a failed write is not reported any further.
     */
    private BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {

            Log.e(TAG, "onWriteSuccess: " + DataHandlerUtils.bytesToHexStr(justWrite));
        }

        @Override
        public void onWriteFailure(BleException exception) {
            Log.e(TAG, "onWriteFailure: " + exception.toString());
        }
    };
    private BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {

        }

        @Override
        public void onNotifyFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Every notified frame is logged as hex and then decoded.
            Log.e(TAG, "onCharacteristicChanged: " + DataHandlerUtils.bytesToHexStr(data));
            processByteData(data);
        }
    };

    private BleGattCallback bleGattCallback = new BleGattCallback() {

        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {

        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            // ConnectBean carries no data; its arrival alone marks the connect.
            EventBus.getDefault().post(new ConnectBean());

        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

        }
    };

    /**
     * Static and overwritten by each heart-rate frame, so it holds the most recent reading.
     */
    public static int CURRENT_HEART_RATE_VALUE;

    private static final int WHAT_PULL = 0;
    private static final int WHAT_SLEEP = 1;
    private static final int WHAT_HEART_RATE = 2;

    /**
     * Uses the main looper, so the batched lists are posted from the main thread. Returning false
     * also lets the handler's own handleMessage run.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PULL:
                    PullBean pullBean = (PullBean) msg.obj;
                    EventBus.getDefault().post(pullBean);
                    break;
                case WHAT_HEART_RATE:
                    // Posts the same list instance that the next getPull clears and refills.
                    EventBus.getDefault().post(heartRateBeanList);
                    break;
                case WHAT_SLEEP:
                    EventBus.getDefault().post(sleepBeanList);

                    break;
            }
            return false;
        }
    });

    private SleepBeanList sleepBeanList = new SleepBeanList();
    private HeartRateBeanList heartRateBeanList = new HeartRateBeanList();
    /**
     * Debounce delay in ms, measured from the last record of a batch.
     */
    private static final int TIME_DELAYED = 2000;

    /**
     * A frame needs at least 6 bytes, and bytes 4 and 5 pick the record type. Each branch also
     * needs a minimum length: 16 for steps, 12 for heart rate and 14 for sleep. Frames that match
     * none of these are ignored.
     */
    private void processByteData(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }

        // Masking with 0xFF makes a byte such as 0x80 compare as 128 instead of -128.
        int cmdFirstByte = data[4] & 0xFF;
        int cmdSecondByte = data[5] & 0xFF;

        //每日运动数据
        if (cmdFirstByte == 0x51
                && cmdSecondByte == 0x08
                && data.length >= 16) {
            // Steps come from bytes 6 to 8 and calories from bytes 9 to 11, each padded with a
            // leading zero byte.
            int stepCount = DataHandlerUtils.byteArrayToInt((byte) 0, data[6], data[7], data[8]);
            int calorieCount = DataHandlerUtils.byteArrayToInt((byte) 0, data[9], data[10], data[11]);
            int year = data[12] + 2000;
            int month = data[13];
            int day = data[14];
            int hourStart = data[15];

            PullBean pullBean = new PullBean();
            pullBean.step = stepCount;
            pullBean.cal = calorieCount;

            // Posted at once from the notify callback rather than through the handler, one event
            // per frame.
            EventBus.getDefault().post(pullBean);

            Log.e(TAG, "processByteData:  pull data === " + pullBean.toString());
        } else if (cmdFirstByte == 0x51
                && cmdSecondByte == 0x11
                && data.length >= 12) {

            // Bytes 6 to 11 hold year minus 2000, month, day, hour, minute and value.
            int y = 2000 + Tools.byteArrayToInt(data[6]);
            int m = Tools.byteArrayToInt(data[7]);
            int d = Tools.byteArrayToInt(data[8]);
            int h = Tools.byteArrayToInt(data[9]);
            int mi = Tools.byteArrayToInt(data[10]);
            int value = Tools.byteArrayToInt(data[11]);
            CURRENT_HEART_RATE_VALUE = value;
            L.e(y + "  " + m + "  " + d + "  " + h + "  " + mi + "  " + value);

            HeartRateBean heartRateBean = new HeartRateBean();
            heartRateBean.year = y;
            heartRateBean.month = m;
            heartRateBean.day = d;
            heartRateBean.hour = h;
            heartRateBean.minute = mi;
            heartRateBean.value = value;
            heartRateBeanList.list.add(heartRateBean);
            // Cancels any pending post before scheduling a new one, so the list goes out 2000 ms
            // after the last record. For example, records at 0, 500 and 1200 ms produce a single
            // post at 3200 ms.
            handler.removeMessages(WHAT_HEART_RATE);
            Message msg = Message.obtain();
            msg.what = WHAT_HEART_RATE;
            handler.sendMessageDelayed(msg, TIME_DELAYED);


        } else if (cmdFirstByte == 0x52 && cmdSecondByte == 0x80 && data.length >= 14) {
            // Bytes 6 to 10 hold the start date and time, byte 11 the state and bytes 12 to 13 the
            // duration.
            int year = data[6] & 0xFF;
            int month = data[7] & 0xFF;
            int day = data[8] & 0xFF;
            int hourStart = data[9] & 0xFF;
            int minStart = data[10] & 0xFF;
            int sleepState = data[11] & 0xFF;
            int duration = DataHandlerUtils.byteArrayToInt((byte) 0x00, (byte) 0x00, data[12], data[13]);

            SleepBean sleepBean = new SleepBean();
            sleepBean.year = 2000 + year;
            sleepBean.month = month;
            sleepBean.day = day;
            sleepBean.hour = hourStart;
            sleepBean.min = minStart;
            sleepBean.type = sleepState;
            sleepBean.time = duration;

            Log.e(TAG, "processByteData: sleep bean === " + sleepBean.toString());

            sleepBeanList.list.add(sleepBean);

            // Uses the same debounce as heart rate, so all records of one query are posted as one
            // list.
            Message msg = Message.obtain();
            msg.what = WHAT_SLEEP;
            handler.removeMessages(WHAT_SLEEP);
            handler.sendMessageDelayed(msg, TIME_DELAYED);
        }
    }
}
