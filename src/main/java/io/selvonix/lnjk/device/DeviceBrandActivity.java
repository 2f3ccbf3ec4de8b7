/*
 * Shows a one-row list naming the device that matches the requested type, and opens
 * AddDeviceActivity with that same type when the row is tapped. The type travels both in a static
 * field and in the intent extra. findviews refreshes the field from the extra, so the click
 * handler forwards the value this screen was started with.
 */
package io.selvonix.lnjk.device;

import android.content.Context;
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

/**
 * 选择设备（暂只支持血压仪、血糖仪）
 */
public class DeviceBrandActivity extends BaseActivity {

    /**
     * Static, so every instance of this screen shares it; whichever of actionStart or findviews
     * ran last sets the value.
     */
    private static int mType;
    private ListView mListView;

    public static void actionStart(Context context, int type) {
        // The screen reads the type back from the extra when it is built: the static field alone is
        // lost when the system restores the screen in a new process.
        mType = type;
        Intent intent = new Intent(context, DeviceBrandActivity.class);
        intent.putExtra("key.device.type", type);
        context.startActivity(intent);
    }


    @Override
    protected void findviews() {
        mListView = findViewById(R.id.listView);
        BaseQuickAdapter<String, BaseAdapterHelper> quickAdapter = new QuickAdapter<String>(this, R.layout.item_device) {
            @Override
            protected void convert(BaseAdapterHelper helper, String bean) {
                helper.setText(R.id.tv_device_name, bean);
            }
        };
        mListView.setAdapter(quickAdapter);
        // The static value is used only as the fallback when the extra is missing.
        mType = getIntent().getIntExtra("key.device.type", mType);
        // Type 0 lists the first label and any other value lists the second.
        quickAdapter.add(mType == 0 ? "念加血压仪" : "念加血糖仪");
    }

    @Override
    protected void setclick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is ignored because the list holds a single row.
                AddDeviceActivity.actionStart(DeviceBrandActivity.this, mType);
            }
        });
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
