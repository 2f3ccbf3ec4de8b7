/*
 * Shows a list of discovery events that is loaded once when the view is built, and opens an
 * event's target when it is tapped. The adapter starts empty, and getNetFindList fills it from the
 * find-list reply. A click hands the item's jump type and URL to JumpUrltToActivity.
 */
package io.selvonix.lnjk.fragment;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.bean.FindListBean;
import io.selvonix.lnjk.tools.JumpUrltToActivity;

public class DiscoveryFragment extends BaseFragment {

    /**
     * Created in initView and filled only by getNetFindList; it stays empty until a reply with
     * code 1 arrives.
     */
    private BaseQuickAdapter<FindListBean.DataBean, BaseViewHolder> mAdapter;

    @Override
    public void initView(@NonNull View view) {
        StatusBarUtil.setTransparentForImageView(getActivity(), null);
        RecyclerView recyclerView = view.findViewById(R.id.active_grid_recycler);
        recyclerView.setHasFixedSize(true);
        mAdapter = new BaseQuickAdapter<FindListBean.DataBean, BaseViewHolder>(R.layout.item_discovery) {
            @Override
            protected void convert(BaseViewHolder helper, FindListBean.DataBean item) {
                L.e(item.toString());
                Glide.with(view.getContext()).load(item.getImg()).into((ImageView) helper.getView(R.id.RImageView));
                helper.setText(R.id.tv_name, item.getTitle());
                // Joins the two ends with " ~ "; for example, a begin of "10:00" and an end of
                // "12:00" show as "10:00 ~ 12:00".
                helper.setText(R.id.tv_time, item.getBegin() + " ~ " + item.getEnd());
                // The status text and its colour both come from the item; Color.parseColor throws
                // IllegalArgumentException if eventColor is not a colour string such as "#FF0000".
                helper.setText(R.id.tv_state, item.getEventText());
                helper.setText(R.id.tv_count, item.getJoin() + "人参加");
                ((TextView) helper.getView(R.id.tv_state)).setTextColor(Color.parseColor(item.getEventColor()));
            }
        };

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, so the item comes from the list
                // last passed to replaceData.
                FindListBean.DataBean dataBean = mAdapter.getItem(position);
                HomeActivity parentActivity = (HomeActivity) getActivity();
                JumpUrltToActivity.startActivity(getContext(), dataBean.getJumpType(), dataBean.getJumpUrl());
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Loaded once per view creation; onResume does not reload, so the list is refreshed only
        // when the view is rebuilt.
        getNetFindList();

    }


    private void getNetFindList() {
        NetCon.getIntance(getContext()).post("https://api.example/api/find/list", null, new NetCon.Callback() {
            @Override
            public void success(String json) {
                FindListBean findListBean = GsonUtils.fromJson(json, FindListBean.class);
                // Only code 1 with a non-null list replaces the adapter's data; any other reply
                // keeps the current items.
                if (findListBean != null && findListBean.getCode() == 1 && findListBean.getData() != null) {
                    mAdapter.replaceData(findListBean.getData());
                }
            }

            // Failures are ignored, and the list stays as it was.
            @Override
            public void error(String msg) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery;
    }
}
