// Stand-in for the IndexableRecyclerView library (not served by the registry): only what this app calls.
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items grouped under index titles: "A" to "Z" by the first letter of each item's index
 * field, "#" for any other first character, each group in the order given.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 2;

    /** One list row: a title (entity null) or an item with its position in the given list. */
    private static class Row<T> {
        String title;
        T entity;
        int originalPosition;
    }

    private final List<Row<T>> rows = new ArrayList<>();
    private OnItemContentClickListener<T> mListener;
    private IndexableLayout mLayout;

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        mListener = listener;
    }

    public void setDatas(List<T> datas) {
        rows.clear();
        List<String> titles = new ArrayList<>();
        for (char c = 'A'; c <= 'Z' + 1; c++) {
            String title = c > 'Z' ? "#" : String.valueOf(c);
            boolean first = true;
            for (int i = 0; i < datas.size(); i++) {
                T entity = datas.get(i);
                if (!title.equals(indexOf(entity.getFieldIndexBy()))) {
                    continue;
                }
                if (first) {
                    Row<T> row = new Row<>();
                    row.title = title;
                    rows.add(row);
                    titles.add(title);
                    first = false;
                }
                // Unlike the library, which hands the item the pinyin of its index field, this
                // stub passes only the index title, such as "B" or "#".
                entity.setFieldPinyinIndexBy(title);
                Row<T> row = new Row<>();
                row.entity = entity;
                row.originalPosition = i;
                rows.add(row);
            }
        }
        inner.notifyDataSetChanged();
        if (mLayout != null) {
            mLayout.showIndex(titles);
        }
    }

    private static String indexOf(String field) {
        // Only the first character is read, and no Chinese-to-pinyin conversion happens, so a
        // field that starts with a Chinese character goes under "#" here, while the library files
        // it under the letter of its pinyin.
        char c = field == null || field.isEmpty() ? '#' : Character.toUpperCase(field.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    void attach(IndexableLayout layout) {
        mLayout = layout;
    }

    /** Row of the given index title in the list, or -1. */
    int positionOf(String title) {
        for (int i = 0; i < rows.size(); i++) {
            if (title.equals(rows.get(i).title)) {
                return i;
            }
        }
        return -1;
    }

    final RecyclerView.Adapter<RecyclerView.ViewHolder> inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).entity == null ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return onCreateTitleViewHolder(parent);
            }
            final RecyclerView.ViewHolder holder = onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        Row<T> row = rows.get(position);
                        mListener.onItemClick(v, row.originalPosition, position, row.entity);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row<T> row = rows.get(position);
            if (row.entity == null) {
                onBindTitleViewHolder(holder, row.title);
            } else {
                onBindContentViewHolder(holder, row.entity);
            }
        }
    };
}
