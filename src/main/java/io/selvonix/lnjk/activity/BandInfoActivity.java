/*
 * Shows the name and MAC address of the stored band device, read from Hawk storage when the screen
 * initializes.
 */
package io.selvonix.lnjk.activity;

import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;

import io.selvonix.lnjk.R;

public class BandInfoActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvMac;

    @Override
    protected void findviews() {
        tvName = findViewById(R.id.tvName);
        tvMac = findViewById(R.id.tvMac);
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void init() {
        // Both values come from Hawk keys written elsewhere; when a key is absent Hawk returns
        // null and the TextView shows empty text.
        String name = Hawk.get("key_device_name");
        String address = Hawk.get("key_device_mac");
        tvName.setText(name);
        tvMac.setText(address);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_band_info;
    }
}
