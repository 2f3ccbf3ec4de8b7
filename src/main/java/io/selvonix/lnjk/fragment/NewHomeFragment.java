/*
 * Builds the home page from one list request that runs at start-up and again on each
 * pull-to-refresh. Entries whose module type is 5 are taken out of the list and drive a floating
 * image that opens the invitation screen; the remaining entries go to HomeAdapter. The float view
 * accepts clicks only after its image has loaded. The reply handler and setListener use views
 * assigned in initView, so they rely on it having run first.
 */
package io.selvonix.lnjk.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.InvitationActivity;
import io.selvonix.lnjk.adapter.HomeAdapter;
import io.selvonix.lnjk.bean.HomeBeanNew;

import java.util.ArrayList;
import java.util.List;

public class NewHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mRefreshLayout;
    private HomeAdapter mAdapter;
    /**
     * Created once and reused; each accepted reply clears and refills it before handing it to the
     * adapter.
     */
    private List<HomeBeanNew.DataBean> mListData;
    /**
     * The type-5 entry from the latest reply that had one; it is kept across refreshes.
     */
    private HomeBeanNew.DataBean mFloatData;
    private ImageView mFloatView;

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

        mListData = new ArrayList<>();

        // The first load starts here; later loads come from onRefresh.
        initData();

    }

    @Override
    public void setListener() {

        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InvitationActivity.class));
            }
        });
    }

    @Override
    public void initView(@NonNull View view) {
        mRefreshLayout=view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView=view.findViewById(R.id.recyclerView);
         mAdapter=new HomeAdapter(view.getContext());
        recyclerView.setAdapter(mAdapter);
        // The spinner stays until a response with code 1 and data arrives, or an error (shown as a
        // toast) stops it.
        mRefreshLayout.setRefreshing(true);
        mFloatView=view.findViewById(R.id.float_view);

    }

    @Override
    public void onRefresh() {

        initData();
    }

    private void initData() {
        // Sent with no parameters.
        NetCon.getIntance(getContext()).post("https://health.example/api/common/site", null, new NetCon.Callback() {
            @Override
            public void success(String response) {
                HomeBeanNew homeBean = GsonUtils.fromJson(response, HomeBeanNew.class);
                if (homeBean != null && homeBean.getCode()==1 && homeBean.getData()!=null){
                    mRefreshLayout.setRefreshing(false);
                    mListData.clear();
                    mListData.addAll(homeBean.getData());
                    // Each type-5 entry loads its first child's image into the same float view and
                    // overwrites mFloatData, so with several entries the last one wins; that child
                    // list must not be empty.
                    for (HomeBeanNew.DataBean d:mListData){
                        if (d.getModuleType()==5){
                            mFloatData=d;
                            Glide.with(getContext()).load(mFloatData.getChild().get(0).getImgUrl()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    // A failed load leaves the float view unclickable, so a tap
                                    // cannot open the invitation screen over a missing image.
                                    // Returning false in both callbacks lets Glide go on to update
                                    // the view as usual.
                                    mFloatView.setClickable(false);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    mFloatView.setClickable(true);
                                    return false;
                                }
                            }).into(mFloatView);
                        }
                    }
                    // Takes the entry shown as the float image out of the list, so it is not also
                    // passed to the adapter as a row.
                    mListData.remove(mFloatData);
                    mAdapter.setData(mListData);
                }
            }

            @Override
            public void error(String msg) {
                // Stops the spinner and shows the error text as a toast; the list keeps its last
                // contents.
                mRefreshLayout.setRefreshing(false);
                showToast(msg);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_new;
    }
}
