/*
 * Lists entries from activity/home in a pull-to-refresh list, always leaving out the first entry
 * the server returns. Data is fetched on every onResume and on each swipe. init only sets the
 * title, turns on the refresh spinner and wires the refresh listener, and both network callbacks
 * turn the spinner off again. The rule link opens the check-in rules page in WebActivity.
 */
package io.selvonix.lnjk.activity;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.IntegralAdapter;
import io.selvonix.lnjk.bean.IntegralBean;

import java.util.List;

public class IntegralActivity extends BaseActivity {

    private CommonTopBar mTopBar;
    private SwipeRefreshLayout swipe;
    private BaseQuickAdapter<IntegralBean.DataBean, BaseViewHolder> mAdapter;
    private IntegralBean.DataBean mBgData;
    private TextView tvRule;

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral;
    }

    @Override
    protected void findviews() {
        mTopBar = findViewById(R.id.topBar);
        swipe = findViewById(R.id.swipe);
        RecyclerView rvDynamic = findViewById(R.id.recyclerView);
        tvRule = findViewById(R.id.tvRule);

        rvDynamic.setLayoutManager(new LinearLayoutManager(this));
        rvDynamic.setHasFixedSize(true);

        // The adapter starts with no data; getData fills it.
        mAdapter = new IntegralAdapter(this, null);
        mAdapter.bindToRecyclerView(rvDynamic);

    }

    @Override
    protected void setclick() {
        tvRule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tvRule) {
            WebActivity.start(this, "签到规则", "https://app.example/index/rule");
        }

    }

    @Override
    public void init() {
        mTopBar.setPageTitle("稻米中心", Color.WHITE);
        // The spinner is on before the first load, which onResume starts; the callbacks in getData
        // turn it off.
        swipe.setRefreshing(true);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back into view, which includes its first appearance
        // after init.
        getData();
    }



    public void getData() {
        NetCon.getIntance(this).post("https://app.example/api/activity/home", null, new NetCon.Callback() {
            @Override
            public void success(String result) {
                L.e(result);
                swipe.setRefreshing(false);
                IntegralBean info = GsonUtil.Json2Bean(result, IntegralBean.class);
                if (info != null) {
                    if (info.getCode() == 1 && info.getData()!=null) {
                        List<IntegralBean.DataBean> data = info.getData();
                        // 列表不显示第一条
                        mAdapter.replaceData(data.subList(Math.min(1, data.size()),data.size()));
                    } else {
                        // A non-1 code or null data only sets the empty layout; replaceData is not
                        // called, so rows from an earlier load are not cleared here.
                        mAdapter.setEmptyView(R.layout.daomi_empty);
                    }
                } else {
                    mAdapter.setEmptyView(R.layout.daomi_empty);
                }
            }

            @Override
            public void error(String e) {
                mAdapter.setEmptyView(R.layout.daomi_empty);
                swipe.setRefreshing(false);
            }
        });

    }
}
