/*
 * Lists visit entries fetched once from the server in init, one card per entry; tapping a card
 * opens DiscoveryActivity with that entry's title and jump URL. A response is accepted only when
 * its code is 1 and its data is present. Any other response, an empty list or a network error sets
 * the visit_empty layout as the empty view.
 */
package io.selvonix.lnjk.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.VisitBean;

public class VisitActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private BaseQuickAdapter<VisitBean.DataBean, BaseViewHolder> mAdapter;

    @Override
    protected void findviews() {
        recyclerView = findViewById(R.id.medicationRecyler);
        // A fixed size lets the RecyclerView skip measuring itself again when item contents
        // change.
        recyclerView.setHasFixedSize(true);

    }


    @Override
    protected void setclick() {

    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        mAdapter = new BaseQuickAdapter<VisitBean.DataBean, BaseViewHolder>(R.layout.item_visit) {
            @Override
            protected void convert(BaseViewHolder helper, VisitBean.DataBean item) {
                // The listener is set anew on each bind and captures that row's item, so a
                // recycled card opens the entry it currently shows.
                helper.getView(R.id.cardview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscoveryActivity.start(VisitActivity.this,item.getTitle(),item.getJumpUrl());
                    }
                });
                helper.setText(R.id.tv_content, item.getTitle());
            }
        };

        recyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(recyclerView);
        getNetData();
    }

    private void getNetData() {
        // Paging travels in the URL query, and no body parameters are sent.
        String url = "https://app.example/api/visit/list?pageNum=30";
        NetCon.getIntance(this).post(url, null, new NetCon.Callback() {
            @Override
            public void success(String msg) {
                VisitBean visitBean=GsonUtils.fromJson(msg, VisitBean.class);

                if(visitBean!=null && visitBean.getCode()==1 && visitBean.getData()!=null){
                    mAdapter.replaceData(visitBean.getData());
                    // replaceData runs first, so an empty result clears the old rows before the
                    // empty view is set.
                    if(visitBean.getData().size()==0){
                        mAdapter.setEmptyView(R.layout.visit_empty);
                    }
                }else {
                    mAdapter.setEmptyView(R.layout.visit_empty);
                }

            }

            @Override
            public void error(String errorMsg) {
                mAdapter.setEmptyView(R.layout.visit_empty);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_visit;
    }
}
