/*
 * Binds an index-grouped country list for the indexablerv library's IndexableAdapter. The library
 * asks for two kinds of rows, index headers and country rows, and each has its own layout and
 * holder. Headers show the index title the library passes in, and country rows show the bean's
 * name and code.
 */
package io.selvonix.lnjk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.CountryBean;

import me.yokeyword.indexablerv.IndexableAdapter;

public class CountryAdapter extends IndexableAdapter<CountryBean.DataBean> {
    /**
     * Created once from the constructor's context and reused for every header and row inflation.
     */
    private LayoutInflater mInflater;

    public CountryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_country_index, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_country_content, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        // The cast relies on the library passing back only holders made by onCreateTitleViewHolder
        // for title rows.
        IndexVH indexVH = (IndexVH) holder;
        indexVH.tv.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CountryBean.DataBean entity) {
        // Likewise, content rows only get holders made by onCreateContentViewHolder.
        ContentVH contentVH = (ContentVH) holder;
        contentVH.vTvName.setText(entity.getCountryName());
        contentVH.vTvCode.setText(entity.getCountryCode());
    }

    private class IndexVH extends RecyclerView.ViewHolder {
        TextView tv;

        public IndexVH(View view) {
            super(view);
            tv = view.findViewById(R.id.tv_country_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder {
        TextView vTvName;
        TextView vTvCode;

        public ContentVH(View view) {
            super(view);
            vTvName = view.findViewById(R.id.tv_country_name);
            vTvCode = view.findViewById(R.id.tv_country_code);
        }
    }
}
