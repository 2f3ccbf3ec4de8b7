/*
 * Searches for a Bluetooth LE band and binds it to the app. init records the search in Hawk, shows
 * the start panel, registers a Bluetooth-state receiver and checks location permissions. From
 * there the flow runs: permission check, then checkBle, then either a request to enable Bluetooth
 * (resumed by the receiver or onResume) or startScan. The scan results are filtered by name, and
 * tapping one connects to it. On success the name and MAC are saved through NianjiaManager and the
 * screen closes two seconds later. setCurrentLayout keeps exactly one of the four panels in
 * layouts visible.
 */
package io.selvonix.lnjk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.adapter.quickadapter.BaseAdapterHelper;
import com.selredor.adapter.quickadapter.QuickAdapter;
import com.selredor.tools.WeakHandler;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.nianjia.NianjiaManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lv;
    private QuickAdapter lvAdapter;

    private View layoutDeviceList;
    private View layoutStart;
    private Button btnCancelSearch;
    private View layoutConnecting;
    private View layoutConnectSuccess;
    private TextView tvDeviceInfo;
    private TextView tvSuccessNotice;

    /**
     * Matched as a case-sensitive substring of the advertised name, so a name such as "NB-202-A1"
     * is kept.
     */
    private static final String DEVICE_FILTER_NAME = "NB-202";
    /**
     * Used only to recognise this screen's own request in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_CODE = 0b1101111;
    /**
     * True only between asking BleManager to enable Bluetooth and the next checkBle. It lets
     * onResume and the receiver restart the flow only while this screen is waiting for Bluetooth.
     */
    private boolean mEnableBlueTooth;
    /**
     * Every panel that setCurrentLayout must hide. A new panel has to be added here in findviews,
     * or it stays visible alongside the others.
     */
    private List<View> layouts = new ArrayList<>();
    /**
     * Set to null in onDestroy, which is what the null check in onConnectSuccess relies on.
     */
    private WeakHandler handler = new WeakHandler();

    @Override
    protected void findviews() {
        lv = findViewById(R.id.lv);
        layoutStart = findViewById(R.id.layoutStart);
        layoutDeviceList = findViewById(R.id.layoutDeviceList);
        btnCancelSearch = findViewById(R.id.btnCancelSearch);
        layoutConnecting = findViewById(R.id.layoutConnecting);
        tvDeviceInfo = findViewById(R.id.tvDeviceInfo);
        layoutConnectSuccess = findViewById(R.id.layoutConnectSuccess);
        tvSuccessNotice = findViewById(R.id.tvSuccessNotice);

        layouts.add(layoutConnecting);
        layouts.add(layoutDeviceList);
        layouts.add(layoutStart);
        layouts.add(layoutConnectSuccess);
    }

    /**
     * Hides every listed panel and then shows the one given. The argument should be one of the
     * listed panels, or two panels would end up visible.
     */
    private void setCurrentLayout(View layout) {
        for (View v : layouts)
            v.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setclick() {
        btnCancelSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnCancelSearch) {
            finish();
        }
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        // Set as soon as the screen opens, whether or not a device is ever found or bound.
        Hawk.put("key_searched", true);
        setCurrentLayout(layoutStart);
        startAnimation();
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(bluetoothOn, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        checkBluetoothAndLocationPermission();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkBluetoothAndLocationPermission() {
        // Both location permissions are needed. If either is missing, both are requested together
        // and checkBle waits for the result callback.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        } else {
            checkBle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // allGranted starts true, so a different request code, or an empty grantResults array,
        // also goes on to checkBle.
        boolean allGranted = true;
        if (requestCode == LOCATION_PERMISSION_CODE) {
            allGranted = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        if (!allGranted) {
            showToast("没有获取到权限，请打开权限");
        } else {
            checkBle();
        }
    }

    private void checkBle() {
        // The flag is cleared on every run, so it is set again only when this run has to ask for
        // Bluetooth.
        mEnableBlueTooth = false;
        if (!BleManager.getInstance().isSupportBle()) {
            showToast("蓝牙错误");
            return;
        }
        // When Bluetooth is off, the scan is deferred. The STATE_ON broadcast or the next onResume
        // calls back into checkBle once it is on.
        if (!BleManager.getInstance().isBlueEnable()) {
            mEnableBlueTooth = true;
            BleManager.getInstance().enableBluetooth();
        } else {
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an enable is pending, returning to the screen runs the full permission and
        // Bluetooth check again.
        if (mEnableBlueTooth)
            checkBluetoothAndLocationPermission();
    }

    /** enableBluetooth() only starts turning Bluetooth on: the check runs again once it is on. */
    private final BroadcastReceiver bluetoothOn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default, used when the extra is missing, never equals STATE_ON, and
            // broadcasts that arrive while no enable is pending are ignored.
            if (mEnableBlueTooth && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
                checkBle();
        }
    };

    private void setListData(List<BleDevice> list) {
        // An iterator is used so devices can be removed from the scan result list in place without
        // a ConcurrentModificationException. For example, names "NB-202-A1", null and "Phone"
        // leave only the first.
        Iterator<BleDevice> iterator = list.iterator();
        while (iterator.hasNext()) {
            BleDevice bleDevice = iterator.next();
            if (TextUtils.isEmpty(bleDevice.getName()) || !bleDevice.getName().contains(DEVICE_FILTER_NAME))
                iterator.remove();
        }
        // A new adapter is built on each scan result, and every row shows the device as name:mac.
        lvAdapter = new QuickAdapter<BleDevice>(this, R.layout.item_band_info, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, BleDevice item) {
                helper.setText(R.id.tv, item.getName() + ":" + item.getMac());
            }
        };
        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(this);
    }

    private void startScan() {
        // The start panel shows while scanning and the device list shows once the scan ends, even
        // when the filtered list is empty. Results reported one by one during the scan are
        // ignored.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                setCurrentLayout(layoutDeviceList);
                setListData(scanResultList);
            }

            @Override
            public void onScanStarted(boolean success) {
                setCurrentLayout(layoutStart);
            }

            @Override
            public void onScanning(BleDevice result) {
            }
        });
    }

    private void connect(BleDevice bleDevice) {
        // A failed connection returns to the device list and shows the exception's description.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                setCurrentLayout(layoutConnecting);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                setCurrentLayout(layoutDeviceList);
                showToast(exception.getDescription());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                setCurrentLayout(layoutConnectSuccess);
                NianjiaManager.getInstance().saveBondDeviceInfo(bleDevice.getName(), bleDevice.getMac());
                // The screen was destroyed while connecting (onDestroy drops the handler): nothing left to finish.
                if (handler == null)
                    return;
                // The two-second delay keeps the success panel on screen before the activity
                // closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in init. Removing callbacks with a null token drops
        // the pending delayed finish too.
        super.onDestroy();
        unregisterReceiver(bluetoothOn);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public int getLayoutId() {
        return R.layout.activity_search_device;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter, which holds the filtered list built in setListData.
        BleDevice item = (BleDevice) lvAdapter.getItem(position);
        connect(item);
    }

    private void startAnimation() {

    }
}
