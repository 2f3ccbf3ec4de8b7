/*
 * Lists three fixed device types and opens the setup screen for the tapped one. The row position
 * picks the target: row 0 opens the watch screen when NianjiaManager reports a bonded device,
 * otherwise the device search; rows 1 and 2 open AddDeviceActivity with 1 and 0. All setup happens
 * in findviews.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selredor.activity.BaseActivity;
import com.selredor.adapter.quickadapter.BaseAdapterHelper;
import com.selredor.adapter.quickadapter.BaseQuickAdapter;
import com.selredor.adapter.quickadapter.QuickAdapter;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.device.AddDeviceActivity;
import io.selvonix.lnjk.nianjia.NianjiaManager;

public class DeviceSelectBrandActivity extends BaseActivity {
    private ListView mListView;

    @Override
    protected void findviews() {
        mListView = findViewById(R.id.listView);
        BaseQuickAdapter<String, BaseAdapterHelper> adapter = new QuickAdapter<String>(this, R.layout.item_device) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_device_name, item);
            }
        };
        mListView.setAdapter(adapter);
        // The order of these rows must match the switch below, which goes by position, not by
        // label.
        adapter.add("NB-202智能手环");
        adapter.add("念加血糖仪");
        adapter.add("念加血压仪");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any other position falls through the switch and does nothing.
                switch (i) {
                    case 0:
                        //手环
                        NianjiaManager nianjiaManager = NianjiaManager.getInstance();
                        // A bonded device skips the search and goes straight to the watch screen.
                        if (nianjiaManager.isDeviceBonded()) {
                            startActivity(new Intent(DeviceSelectBrandActivity.this, WatchActivity.class));
                        } else {
                            startActivity(new Intent(DeviceSelectBrandActivity.this, SearchDeviceActivity.class));

                        }
                        break;
                    case 1:
                        //血糖仪
                        AddDeviceActivity.actionStart(DeviceSelectBrandActivity.this, 1);

                        break;
                    case 2:
                        //血压仪
                        AddDeviceActivity.actionStart(DeviceSelectBrandActivity.this, 0);
                        break;
                }

            }
        });
    }

    @Override
    protected void setclick() {
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device;
    }
}
