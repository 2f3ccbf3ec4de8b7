/*
 * Lets the user bind a measuring device by typing or scanning its number and posting it to a
 * device-binding endpoint. actionStart passes the device type as an int extra. getIntentData reads
 * it into mDeviceType, which both init and the add button use. The scan button starts ScanActivity
 * for a result, and onActivityResult copies the scanned text into the input field, so the user
 * still confirms it with the add button.
 */
package io.selvonix.lnjk.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.ScanActivity;
import io.selvonix.lnjk.bean.CodeMsgBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定并添加设备
 */

public class AddDeviceActivity extends BaseActivity {
    /**
     * @param context
     * @param type:isBP = 0 ?血压仪：血糖仪
     */
    public static void actionStart(Context context, int type) {
        L.e("type =" + type);
        Intent intent = new Intent(context, AddDeviceActivity.class);
        // The extra key must match the one getIntentData reads; if the extra is missing, the
        // screen falls back to type 0.
        intent.putExtra("key.device.type", type);
        context.startActivity(intent);
    }

    private EditText mEtDeviceId;
    private TextView mTvQRcode;
    private ImageView mIvDevice;
    private TextView mTvDeviceAdd;
    /**
     * Screen type from the intent extra. Only the value 1 hides the scan option and swaps the
     * preview image; every other value keeps the default layout.
     */
    private int mDeviceType;

    @Override
    protected void findviews() {
        mIvDevice = findViewById(R.id.iv_device_preview);
        mTvQRcode = findViewById(R.id.tv_device_qrcode);
        mEtDeviceId = findViewById(R.id.et_device_id);
        mTvDeviceAdd = findViewById(R.id.tv_device_add);
    }

    @Override
    protected void setclick() {
        mTvDeviceAdd.setOnClickListener(this);
        mTvQRcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTvDeviceAdd) {
            // Maps the screen type to the server code: 0 sends 3 and every other value sends 2.
            // For example, type 1 posts deviceType "2".
            int type = mDeviceType == 0 ? 3 : 2;
            addDevice(type);
        } else if (v == mTvQRcode) {
            Intent intent = new Intent(this, ScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

    }

    private void addDevice(int type) {
        String deviceId = mEtDeviceId.getText().toString().trim();
        // An empty or all-whitespace number is rejected locally, with the field's hint shown as
        // the toast, and no request is sent.
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtils.showShort(mEtDeviceId.getHint());
            return;
        }
        Map<String, String> params = new HashMap<>();
        // These fields are the same for every bind request; only deviceNumber and deviceType vary.
        params.put("macAddress", "unknown");
        params.put("deviceNumber", deviceId);
        params.put("isPeripheral", "0");
        params.put("brand", "NJ");
        params.put("deviceType", String.valueOf(type));
        NetCon.getIntance(this).post("https://device-service.example/api/device/bind",
                params, new NetCon.Callback() {
                    @Override
                    public void success(String result) {
                        // The response body is parsed as CodeMsgBean for its message, which is
                        // toasted before the screen closes.
                        showToast(GsonUtil.Json2Bean(result, CodeMsgBean.class).getMessage());
                        finish();
                    }

                    @Override
                    public void error(String error) {
                        // On error the screen stays open with the input intact, so the user can
                        // try again.
                        showToast(error);
                    }
                });
    }


    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        if (mDeviceType == 1) {
            mTvQRcode.setVisibility(View.GONE);
            mIvDevice.setImageResource(R.drawable.ic_device_xty);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device;
    }

    /**
     * Request code shared by the scan launch and the check in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 0x01;

    @Override
    public void getIntentData(Intent activityIntent) {
        //血压仪 = 0，血糖仪 = 1;
        mDeviceType = activityIntent.getIntExtra("key.device.type", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data under this request code fills the field; a
        // cancelled scan leaves the input unchanged.
        if (resultCode == RESULT_OK) {
            if (data != null) {

                if (requestCode == REQUEST_CODE_SCAN) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    mEtDeviceId.setText(result);
                }
            }
        }
    }
}
