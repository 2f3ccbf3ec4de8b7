// Stand-in for the FastBle library's BleManager (not served by the registry): follows the phone's Bluetooth adapter; no band is ever found or connected.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    /**
     * Notify callbacks by characteristic UUID (lower case). Whatever delivers band bytes hands them
     * to the callback registered here, through its onCharacteristicChanged.
     */
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to set up: the adapter is read from BluetoothAdapter.getDefaultAdapter() on each call.
     */
    public void init(Application app) {
    }

    public boolean isSupportBle() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * The scan finds no band.
     */
    public void scan(BleScanCallback callback) {
        callback.onScanStarted(true);
        callback.onScanFinished(new ArrayList<BleDevice>());
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        callback.onConnectFail(device, new BleException("No band found to connect"));
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(null, mac), callback);
    }

    public boolean isConnected(String mac) {
        return false;
    }

    public List<BleDevice> getAllConnectedDevice() {
        return new ArrayList<>();
    }

    public void disconnectAllDevice() {
    }

    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        callback.onWriteFailure(new BleException("This device is not connected"));
    }

    /**
     * Keeps the callback for the characteristic, then reports that no band is connected.
     */
    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        notifyCallbacks.put(uuidNotify.toLowerCase(), callback);
        callback.onNotifyFailure(new BleException("This device is not connected"));
    }

    /**
     * The callback last registered through notify for this characteristic, or null.
     */
    public BleNotifyCallback getNotifyCallback(String uuidNotify) {
        return notifyCallbacks.get(uuidNotify.toLowerCase());
    }
}
