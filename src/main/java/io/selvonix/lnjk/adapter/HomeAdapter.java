package io.selvonix.lnjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.utils.ColorTemplate;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.MedicationRemindActivity;
import io.selvonix.lnjk.activity.NewsActivity;
import io.selvonix.lnjk.bean.HomeBeanNew;
import io.selvonix.lnjk.tools.JumpUrltToActivity;
import io.selvonix.lnjk.view.HomeBanner;
import io.selvonix.lnjk.view.RConstraintLayout;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Used for placeholder views, Glide, starting activities and, in the grid and health click
     * handlers, cast to HomeActivity, so those clicks need this adapter built with a HomeActivity.
     */
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Null until setData is called; getItemCount then reports 0, so getItemViewType and
     * onBindViewHolder, which index it directly, are not reached.
     */
    private List<HomeBeanNew.DataBean> mData;

    public HomeAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<HomeBeanNew.DataBean> data) {
        // Keeps the caller's list reference, so later changes to that list show up only after
        // another notify call.
        this.mData = data;
        // A full refresh rebinds every row, which rebuilds each nested adapter and restarts the
        // banner.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the bean's module type from getItemViewType. For example, a module with type
        // 6 inflates the news layout, while type 5 falls into the placeholder branch.
        switch (viewType) {
            case 1:
                View gridView = mInflater.inflate(R.layout.item_home_view_grid, parent, false);
                return new GridVH(gridView);
            case 2:
                View bannerView = mInflater.inflate(R.layout.item_home_view_banner, parent, false);
                return new BannerVH(bannerView);
            case 3:
                View healthView = mInflater.inflate(R.layout.item_home_view_health, parent, false);
                return new HealthVH(healthView);
            case 4:
                View activitiesView = mInflater.inflate(R.layout.item_home_view_activities, parent, false);
                return new ActivitiesVH(activitiesView);
            case 5:
            case 7:
            default:
                // The placeholder is a bare View with no layout. None of the instanceof branches
                // in onBindViewHolder match NullVH, so these rows never bind data.
                return new NullVH(new View(mContext));
            case 6:
                View newsView = mInflater.inflate(R.layout.item_home_view_news, parent, false);
                return new NewsVH(newsView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The same position indexes mData in getItemViewType, so the holder class matches this
        // bean's module type.
        HomeBeanNew.DataBean dataBean = mData.get(position);
        if (holder instanceof GridVH) {
            GridVH gridTemp = (GridVH) holder;
            setGridItemData(gridTemp.mRecyclerView, dataBean.getChild());
        } else if (holder instanceof BannerVH) {
            BannerVH bannerTemp = (BannerVH) holder;
            setBannerData(bannerTemp.mHomeBanner, dataBean.getChild());
        } else if (holder instanceof HealthVH) {
            HealthVH healthTemp = (HealthVH) holder;
            healthTemp.mTvModuleName.setText(dataBean.getModuleName());
            setHealthData(healthTemp.mRecyclerView, dataBean.getChild());
        } else if (holder instanceof ActivitiesVH) {
            ActivitiesVH activitiesTemp = (ActivitiesVH) holder;
            activitiesTemp.mTvModuleName.setText(dataBean.getModuleName());
            setActivitiesData(activitiesTemp, dataBean.getChild());
        } else if (holder instanceof NewsVH) {
            NewsVH newsTemp = (NewsVH) holder;
            newsTemp.mTvModuleName.setText(dataBean.getModuleName());
            setNewsData(newsTemp, dataBean.getChild());
        }
    }

    /**
     * 设置我的平台动态
     */
    private void setNewsData(NewsVH newsVh, List<HomeBeanNew.DataBean.ChildBeanX> child) {
        // A new NewsAdapter is made on every bind. Clicks read the child list captured here by
        // position rather than asking the adapter for the item.
        NewsAdapter newsAdapter = new NewsAdapter(mContext, child);
        newsVh.mRecyclerView.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBeanNew.DataBean.ChildBeanX childBeanX = child.get(position);
                DiscoveryActivity.start(mContext, childBeanX.getTitle(), childBeanX.getJumpUrl());
            }
        });
    }

    /**
     * 设置推广活动数据
     */
    private void setActivitiesData(ActivitiesVH activitiesVH, List<HomeBeanNew.DataBean.ChildBeanX> child) {
        // Only the first child is shown; with a null or empty list the method sets nothing.
        if (child != null && child.size() > 0) {
            HomeBeanNew.DataBean.ChildBeanX childBeanX = child.get(0);
            activitiesVH.mTvActivityName.setText(child.get(0).getText());
            activitiesVH.mTvActivityTips.setText(child.get(0).getTip());
            String button = child.get(0).getButton();
            // A null or empty button text hides the button; otherwise it shows with that text. The
            // listener is attached either way, but a GONE view takes no clicks.
            if (TextUtils.isEmpty(button)) {
                activitiesVH.mTvActivityButton.setVisibility(View.GONE);
            } else {
                activitiesVH.mTvActivityButton.setVisibility(View.VISIBLE);
                activitiesVH.mTvActivityButton.setText(button);
            }
            activitiesVH.mTvActivityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first child's text, not its title, is passed as the DiscoveryActivity
                    // title.
                    DiscoveryActivity.start(mContext, childBeanX.getText(), childBeanX.getJumpUrl());
                }
            });
        }
    }

    /**
     * 设置今日健康数据
     */
    private void setHealthData(RecyclerView recyclerView, List<HomeBeanNew.DataBean.ChildBeanX> child) {
        // Each health card shows the child's name and value. Its background colour is parsed from
        // the child's background string by ColorTemplate.rgb, which reads a hex colour string.
        BaseQuickAdapter<HomeBeanNew.DataBean.ChildBeanX, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<HomeBeanNew.DataBean.ChildBeanX, BaseViewHolder>(R.layout.item_home_health, child) {
            @Override
            protected void convert(BaseViewHolder helper, HomeBeanNew.DataBean.ChildBeanX childBeanX) {
                helper.setText(R.id.tv_manager_tips, childBeanX.getName())
                        .setText(R.id.tv_manager_value, childBeanX.getValue());
                // Only the first nested child's name is used as the tip, and the tip is made
                // visible only when that name is non-empty.
                if (childBeanX.getChild() != null && childBeanX.getChild().size() > 0) {
                    String name = childBeanX.getChild().get(0).getName();
                    helper.setText(R.id.bushuTipsTv, name)
                            .setVisible(R.id.bushuTipsTv, !TextUtils.isEmpty(name));
                }
                RConstraintLayout integralBg = helper.getView(R.id.cl_integral);
                integralBg.getHelper().setBackgroundColorNormal(ColorTemplate.rgb(childBeanX.getBackground()));
            }
        };
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBeanNew.DataBean.ChildBeanX item = (HomeBeanNew.DataBean.ChildBeanX) adapter.getItem(position);
                // The cast happens before the URL is checked, so every card click needs mContext
                // to be a HomeActivity.
                HomeActivity viewPagerActivity = (HomeActivity) mContext;
                if (item.getJumpUrl().equals("app://jumpStep")) {
                    viewPagerActivity.getViewPager().setCurrentItem(1);
                } else if (item.getJumpUrl().equals("app://jumpDrugRemind")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MedicationRemindActivity.class);
                    mContext.startActivity(intent);
                } else {
                    if (JumpUrltToActivity.hasJumpUrl(item.getJumpUrl())) {
                        // JumpUrltToActivity is always given 0 as its type argument from the home
                        // screen.
                        JumpUrltToActivity.startActivity(mContext, 0, item.getJumpUrl());
                    } else {
                        DiscoveryActivity.start(mContext, item.getName(), item.getJumpUrl());
                    }
                }
            }
        });
        recyclerView.setAdapter(baseQuickAdapter);
    }

    /**
     * 设置广告栏数据
     *
     * @param homeBanner 广告栏
     * @param data       广告栏数据
     */
    private void setBannerData(HomeBanner homeBanner, List<HomeBeanNew.DataBean.ChildBeanX> data) {
        // setSource hands the banner the whole child list, and onStart runs on every bind of this
        // row.
        homeBanner.setSource(data).onStart();
    }

    /**
     * 设置图标栏数据
     */
    private void setGridItemData(RecyclerView recyclerView, List<HomeBeanNew.DataBean.ChildBeanX> child) {
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the nested grid's
        // own size.
        recyclerView.setHasFixedSize(true);
        BaseQuickAdapter<HomeBeanNew.DataBean.ChildBeanX, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<HomeBeanNew.DataBean.ChildBeanX, BaseViewHolder>(R.layout.item_home_module, child) {
            @Override
            protected void convert(BaseViewHolder helper, HomeBeanNew.DataBean.ChildBeanX childBeanX) {
                helper.setText(R.id.tv_module_text, childBeanX.getName());
                ImageView ivModuleIcon = helper.getView(R.id.iv_module_icon);
                // Each icon is loaded by Glide from the child's icon value, tied to mContext.
                Glide.with(mContext).load(childBeanX.getIcon())
                        .into(ivModuleIcon);
            }
        };
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBeanNew.DataBean.ChildBeanX item = (HomeBeanNew.DataBean.ChildBeanX) adapter.getItem(position);
                HomeActivity viewPagerActivity = (HomeActivity) mContext;
                if (item.getJumpUrl().equals("app://jumpStep")) {
                    viewPagerActivity.getViewPager().setCurrentItem(1);
                } else if (item.getJumpUrl().equals("app://jumpHealth")) {
                    viewPagerActivity.getViewPager().setCurrentItem(1);
                } else {
                    if (JumpUrltToActivity.hasJumpUrl(item.getJumpUrl())) {
                        JumpUrltToActivity.startActivity(mContext, 0, item.getJumpUrl());
                    } else {
                        DiscoveryActivity.start(mContext, item.getName(), item.getJumpUrl());
                    }
                }
            }
        });
        recyclerView.setAdapter(baseQuickAdapter);
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the list shows nothing before setData is called.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's module type is returned as the view type unchanged, so onCreateViewHolder's
        // switch decides which types get real layouts.
        return mData.get(position).getModuleType();
    }

    /**
     * Holder for module types without a layout. It holds nothing and is skipped during binding.
     */
    private static class NullVH extends RecyclerView.ViewHolder {
        NullVH(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the nested RecyclerView that setGridItemData fills with icon items.
     */
    private static class GridVH extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;

        GridVH(@NonNull View itemView) {
            super(itemView);
            mRecyclerView = itemView.findViewById(R.id.grid_recycler);
        }
    }

    /**
     * Holds the HomeBanner that setBannerData feeds and starts.
     */
    private static class BannerVH extends RecyclerView.ViewHolder {
        private HomeBanner mHomeBanner;

        BannerVH(@NonNull View itemView) {
            super(itemView);
            mHomeBanner = itemView.findViewById(R.id.home_banner);
        }
    }

    /**
     * The module name TextView and the nested list for health cards come from the health layout's
     * own ids.
     */
    private static class HealthVH extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        private TextView mTvModuleName;

        HealthVH(@NonNull View itemView) {
            super(itemView);
            mTvModuleName = itemView.findViewById(R.id.tv_module_name1);
            mRecyclerView = itemView.findViewById(R.id.item_recycler);
        }
    }

    /**
     * mTvActivityButton is the control whose visibility and click setActivitiesData set from the
     * first child.
     */
    private static class ActivitiesVH extends RecyclerView.ViewHolder {
        private TextView mTvModuleName;
        private TextView mTvActivityName;
        private TextView mTvActivityTips;
        private TextView mTvActivityButton;

        ActivitiesVH(@NonNull View itemView) {
            super(itemView);
            mTvModuleName = itemView.findViewById(R.id.tv_module_name2);
            mTvActivityName = itemView.findViewById(R.id.tv_activity_name);
            mTvActivityTips = itemView.findViewById(R.id.tv_activity_tips);
            mTvActivityButton = itemView.findViewById(R.id.tv_home_activity);
        }
    }

    /**
     * 我的平台动态
     */
    private class NewsVH extends RecyclerView.ViewHolder {
        private TextView mTvModuleName;
        private TextView mTvMore;
        private RecyclerView mRecyclerView;

        /**
         * NewsVH is non-static so the More listener can use the adapter's mContext. That listener
         * is attached once per holder here, not on each bind.
         */
        NewsVH(@NonNull View itemView) {
            super(itemView);
            mTvModuleName = itemView.findViewById(R.id.tv_module_name3);
            mTvMore = itemView.findViewById(R.id.tv_news_more);
            mRecyclerView = itemView.findViewById(R.id.recyclerView);
            mTvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewsActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
