// Stand-in for the FastBle library's BleManager (not served by the registry): follows the phone's Bluetooth adapter; only a band the phone is paired with is found and connects.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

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
     * The devices the phone's adapter is paired with, while Bluetooth is on: these are in reach
     * (found by a scan) and count as connected once paired.
     */
    private List<BleDevice> paired() {
        List<BleDevice> list = new ArrayList<>();
        if (isBlueEnable() && BluetoothAdapter.getDefaultAdapter().getBondedDevices() != null) {
            for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                list.add(new BleDevice(d.getName(), d.getAddress()));
            }
        }
        return list;
    }

    private BleDevice find(String mac) {
        for (BleDevice d : paired()) {
            if (d.getMac().equalsIgnoreCase(mac)) {
                return d;
            }
        }
        return null;
    }

    public void scan(BleScanCallback callback) {
        List<BleDevice> found = paired();
        callback.onScanStarted(true);
        for (BleDevice d : found) {
            callback.onScanning(d);
        }
        callback.onScanFinished(found);
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        BleDevice band = device == null ? null : find(device.getMac());
        if (band == null) {
            callback.onConnectFail(device, new BleException("No band found to connect"));
        } else {
            callback.onConnectSuccess(band, null, 0);
        }
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(null, mac), callback);
    }

    public boolean isConnected(String mac) {
        return find(mac) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        return paired();
    }

    public void disconnectAllDevice() {
    }

    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        if (device != null && find(device.getMac()) != null) {
            callback.onWriteSuccess(1, 1, data);
        } else {
            callback.onWriteFailure(new BleException("This device is not connected"));
        }
    }

    /**
     * Keeps the callback for the characteristic, then reports whether the band is connected.
     */
    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        notifyCallbacks.put(uuidNotify.toLowerCase(), callback);
        if (device != null && find(device.getMac()) != null) {
            callback.onNotifySuccess();
        } else {
            callback.onNotifyFailure(new BleException("This device is not connected"));
        }
    }

    /**
     * The callback last registered through notify for this characteristic, or null.
     */
    public BleNotifyCallback getNotifyCallback(String uuidNotify) {
        return notifyCallbacks.get(uuidNotify.toLowerCase());
    }
}
