/*
 * Shows the user's point total above a list of reward records. init shows a progress dialog and
 * calls getData, which fires two independent requests. getRewardDetail asks for page 1 with 50
 * records; its callbacks close the dialog, fill the list and show or hide the tip text.
 * refreshInfo sets the total label and caches the total in Hawk. The rule link opens the rules
 * page in WebActivity.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.NetCon;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.InfoBean;
import io.selvonix.lnjk.bean.IntegralDetailBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralDetailActivity extends BaseActivity {

    private CommonTopBar mTopBar;
    private TextView mTvIntegral;
    private BaseQuickAdapter<IntegralDetailBean.DataBean, BaseViewHolder> mAdapter;
    private TextView daomiTipsTv,tvRule;

    private int mPage = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral_detail;
    }

    @Override
    protected void findviews() {
        mTopBar = findViewById(R.id.topBar);
        mTvIntegral = findViewById(R.id.tv_integral);
        daomiTipsTv = findViewById(R.id.textView17);
        RecyclerView rvDetail = findViewById(R.id.recyclerView);
        tvRule = findViewById(R.id.tvRule);
        rvDetail.setLayoutManager(new LinearLayoutManager(this));
        rvDetail.setHasFixedSize(true);

        mAdapter = new BaseQuickAdapter<IntegralDetailBean.DataBean, BaseViewHolder>(R.layout.item_integral_detail) {
            @Override
            protected void convert(BaseViewHolder helper, IntegralDetailBean.DataBean item) {
                // Each row shows the record's title, time and amount as returned, with no
                // formatting.
                helper.setText(R.id.tv_integral_name, item.getTitle())
                        .setText(R.id.tv_integral_datetime, item.getTime())
                        .setText(R.id.tv_integral_value, item.getAmount());
            }
        };

        rvDetail.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(rvDetail);

    }

    @Override
    public void getIntentData(Intent intent) {
        super.getIntentData(intent);
    }

    @Override
    protected void setclick() {
        tvRule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tvRule) {
            WebActivity.start(this, "积分规则", "https://app.example/index/rule");
        }
    }

    @Override
    public void init() {
        // Only the reward-detail callbacks dismiss this dialog; the refreshInfo request does not
        // touch it.
        showProgress();
        getData(mPage);
    }

    private void getData(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // The page size is fixed at 50 records per request.
        map.put("pageNum", String.valueOf(50));
        NetCon.getIntance(this).post("https://app.example/api/integral/getRewardDetail", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                mProgressDialog.dismiss();
                IntegralDetailBean info = GsonUtil.Json2Bean(result, IntegralDetailBean.class);
                if (info != null && info.getCode() == 1 && info.getData() != null) {
                    List<IntegralDetailBean.DataBean> data = info.getData();
                    // replaceData swaps in the whole list, so another load replaces the rows
                    // rather than adding to them.
                    mAdapter.replaceData(data);
                    // The tip is shown only while the list has rows. It is hidden, and the empty
                    // layout set, when there are zero rows, when the response is bad, or when the
                    // request fails.
                    daomiTipsTv.setVisibility(View.VISIBLE);
                    if (data.size()==0) {
                        daomiTipsTv.setVisibility(View.GONE);
                        mAdapter.setEmptyView(R.layout.daomi_empty);
                    }
                } else {
                    daomiTipsTv.setVisibility(View.GONE);
                    mAdapter.setEmptyView(R.layout.daomi_empty);
                }
            }

            @Override
            public void error(String e) {
                daomiTipsTv.setVisibility(View.GONE);
                mAdapter.setEmptyView(R.layout.daomi_empty);
                mProgressDialog.dismiss();
            }
        });

        // Runs alongside the reward request, and the two may finish in either order. Failures are
        // ignored, so the total label keeps its previous text.
        NetCon.getIntance(this).post("https://app.example/api/user/refreshInfo", null, new NetCon.Callback() {
            @Override
            public void success(String result) {
                InfoBean info = GsonUtil.Json2Bean(result, InfoBean.class);
                if (info != null && info.getCode() == 1) {
                    if (info.getData() != null) {
                        InfoBean.DataBean data = info.getData();
                        mTvIntegral.setText(String.valueOf(data.getTotalAmount()));
                        // The total is cached under "key_user_totalAmount" so it can be read
                        // without a new request.
                        Hawk.put("key_user_totalAmount", data.getTotalAmount());
                    }
                }
            }

            @Override
            public void error(String e) {

            }
        });

    }

}
