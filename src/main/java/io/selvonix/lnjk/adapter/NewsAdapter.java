/*
 * Binds news items of four types to four layouts through a multi-type list adapter, using the same
 * layouts as the plain news adapter. Every type gets title, source and date. Type 2 adds one
 * thumbnail, type 3 a nested list of all its images, and type 4 one optional thumbnail. Failed
 * image loads show a light gray fill.
 */
package io.selvonix.lnjk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selredor.tools.L;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.HomeBeanNew;

import java.util.List;

public class NewsAdapter extends BaseMultiItemQuickAdapter<HomeBeanNew.DataBean.ChildBeanX, BaseViewHolder> {
    private final Context mContext;

    public NewsAdapter(Context context, List<HomeBeanNew.DataBean.ChildBeanX> data) {
        super(data);
        this.mContext = context;
        // Types 1 to 4 map to the four news layouts. An item whose getItemType returns any other
        // value has no layout registered here.
        addItemType(1, R.layout.item_news_type1);
        addItemType(2, R.layout.item_news_type2);
        addItemType(3, R.layout.item_news_type3);
        addItemType(4, R.layout.item_news_type4);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeBeanNew.DataBean.ChildBeanX item) {
        // The shared text fields are set before the switch, because every type writes them to the
        // same view ids.
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.tv_source, item.getSource());
        helper.setText(R.id.tv_time, item.getDate());
        switch (item.getItemType()) {
            case 1:
                // Type 1 is text only, so there is nothing more to bind.
                break;
            case 2:
                ImageView view = helper.getView(R.id.img_thumb);
                Glide.with(mContext).load(item.getImgs().get(0)).apply(RequestOptions.errorOf(new ColorDrawable(Color.LTGRAY))).into(view);
                break;
            case 3:
                L.e("=======================执行了3=========" + item.getImgs());
                RecyclerView rl_image = helper.getView(R.id.rl_images);
                rl_image.setHasFixedSize(true);
                // A new nested adapter is made on each bind. Each image URL becomes one cell, with
                // a light gray fill if its load fails.
                BaseQuickAdapter<String, BaseViewHolder> imageAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_news_type3_image, item.getImgs()) {
                    @Override
                    protected void convert(BaseViewHolder helper, String item) {
                        L.e("=======================执行了3=========" + item);
                        ImageView view = helper.getView(R.id.iv_thumb1);
                        Glide.with(mContext).load(item).apply(RequestOptions.errorOf(new ColorDrawable(Color.LTGRAY))).into(view);
                    }
                };
                rl_image.setAdapter(imageAdapter);
                break;
            case 4:
                ImageView iv_thumb2 = helper.getView(R.id.iv_thumb2);
                // With no images, no load is started and the recycled thumbnail is cleared.
                if (item.getImgs() != null && item.getImgs().size() > 0) {
                    L.e("=======================执行了4=========" + item.getImgs().get(0));
                    Glide.with(mContext).load(item.getImgs().get(0)).apply(RequestOptions.errorOf(new ColorDrawable(Color.LTGRAY))).into(iv_thumb2);
                } else {
                    Glide.with(mContext).clear(iv_thumb2);
                }
                break;
        }
    }
}
