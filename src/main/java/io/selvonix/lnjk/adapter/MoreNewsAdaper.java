/*
 * Shows a news list in four layouts chosen by each item's type field, using a plain RecyclerView
 * adapter with its own view holders. Data arrives through setmData, which swaps the list and
 * redraws everything; until then the list counts as empty. onCreateViewHolder picks a holder class
 * from the view type, and onBindViewHolder dispatches on the holder class to a per-type filler.
 * Every row opens its jump link in DiscoveryActivity when tapped. Types outside 1 to 4 get an
 * empty placeholder view that shows nothing but still takes the click.
 */
package io.selvonix.lnjk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selredor.tools.L;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.bean.NewsBean;

import java.util.List;

public class MoreNewsAdaper extends RecyclerView.Adapter {
    private final Context mContext;
    /**
     * Stays null until setmData is called, and getItemCount treats null as zero rows.
     */
    private List<NewsBean.DataBean> mData;
    private final LayoutInflater mInflater;

    public MoreNewsAdaper(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list by reference and rebinds all rows. No per-item change events are
     * sent, so moves or inserts are not animated.
     */
    public void setmData(List<NewsBean.DataBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // The case values must match the type field returned by getItemViewType.
        switch (viewType) {
            case 1:
                view = mInflater.inflate(R.layout.item_news_type1, parent, false);
                viewHolder = new Type1VH(view);
                break;
            case 2:
                view = mInflater.inflate(R.layout.item_news_type2, parent, false);
                viewHolder = new Type2VH(view);
                break;
            case 3:
                view = mInflater.inflate(R.layout.item_news_type3, parent, false);
                viewHolder = new Type3VH(view);
                break;
            case 4:
                view = mInflater.inflate(R.layout.item_news_type4, parent, false);
                viewHolder = new Type4VH(view);
                break;
            default:
                // Unknown types get a bare View so the list does not fail. It has no content, but
                // it still receives the row click listener in onBindViewHolder.
                viewHolder = new NullVH(new View(mContext));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NewsBean.DataBean bean = mData.get(position);
        // Dispatch goes by holder class rather than by view type. NullVH matches no branch and
        // gets only the click listener below.
        if (holder instanceof Type1VH) {
            setType1VH((Type1VH) holder, bean);
        } else if (holder instanceof Type2VH) {
            setType2VH((Type2VH) holder, bean);
        } else if (holder instanceof Type3VH) {
            setType3VH((Type3VH) holder, bean);
        } else if (holder instanceof Type4VH) {
            setType4VH((Type4VH) holder, bean);
        }

        // A fresh listener is set on every bind, so a recycled row opens the item now bound to it
        // rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscoveryActivity.start(mContext, bean.getTitle(), bean.getJumpUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the data. For example, type 3 selects item_news_type3 and
        // Type3VH in onCreateViewHolder.
        return mData.get(position).getType();
    }

    private void setType1VH(Type1VH holder, NewsBean.DataBean bean) {
        holder.mTitle.setText(bean.getTitle());
        holder.mTvTime.setText(bean.getDate());
        holder.mTvSource.setText(bean.getSource());
    }

    private void setType2VH(Type2VH holder, NewsBean.DataBean bean) {
        holder.mTitle.setText(bean.getTitle());
        holder.mTvTime.setText(bean.getDate());
        holder.mTvSource.setText(bean.getSource());
        // Only the first image is shown. errorOf puts a light gray fill in the view when the load
        // fails.
        Glide.with(mContext).load(bean.getImgs().get(0)).apply(RequestOptions.errorOf(new ColorDrawable(Color.LTGRAY))).into(holder.mImgThumb);
    }

    private void setType3VH(Type3VH holder, NewsBean.DataBean bean) {
        holder.mTitle.setText(bean.getTitle());
        holder.mTvTime.setText(bean.getDate());
        holder.mTvSource.setText(bean.getSource());
        RecyclerView rl_image = holder.mRecyclerView;
        // setHasFixedSize tells the nested list that its own size does not depend on its content.
        rl_image.setHasFixedSize(true);
        // A new image adapter is built on each bind from this item's image list. Every URL becomes
        // one item_news_type3_image cell with the same gray error fill.
        BaseQuickAdapter<String, BaseViewHolder> imageAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_news_type3_image, bean.getImgs()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                L.e("=======================执行了3=========" + item);
                ImageView view = helper.getView(R.id.iv_thumb1);
                Glide.with(mContext).load(item).apply(RequestOptions.errorOf(new ColorDrawable(Color.LTGRAY))).into(view);
            }
        };
        rl_image.setAdapter(imageAdapter);
    }

    private void setType4VH(Type4VH holder, NewsBean.DataBean bean) {
        holder.mTitle.setText(bean.getTitle());
        holder.mTvTime.setText(bean.getDate());
        holder.mTvSource.setText(bean.getSource());
        // With no images, no load is started and the recycled thumbnail is cleared.
        if (bean.getImgs() != null && bean.getImgs().size() > 0) {
            Glide.with(mContext).load(bean.getImgs().get(0)).apply(RequestOptions.errorOf(new ColorDrawable(Color.LTGRAY))).into(holder.mIvthumb2);
        } else {
            Glide.with(mContext).clear(holder.mIvthumb2);
        }
    }

    /**
     * Each holder looks up its views once, when it is created, so binding does not search the
     * layout again. The other holders follow the same pattern with their extra image or list view.
     */
    private static class Type1VH extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mTvSource;
        private TextView mTvTime;

        Type1VH(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mTvSource = itemView.findViewById(R.id.tv_source);
            mTvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    private static class Type2VH extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mTvSource;
        private TextView mTvTime;
        private ImageView mImgThumb;

        Type2VH(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mTvSource = itemView.findViewById(R.id.tv_source);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mImgThumb = itemView.findViewById(R.id.img_thumb);
        }
    }

    private static class Type3VH extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mTvSource;
        private TextView mTvTime;
        private RecyclerView mRecyclerView;

        Type3VH(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mTvSource = itemView.findViewById(R.id.tv_source);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mRecyclerView = itemView.findViewById(R.id.rl_images);
        }
    }

    private static class Type4VH extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mTvSource;
        private TextView mTvTime;
        private ImageView mIvthumb2;

        Type4VH(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mTvSource = itemView.findViewById(R.id.tv_source);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mIvthumb2 = itemView.findViewById(R.id.iv_thumb2);
        }
    }

    /**
     * Holds only the bare View that onCreateViewHolder makes for unknown types.
     */
    private static class NullVH extends RecyclerView.ViewHolder {
        NullVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
