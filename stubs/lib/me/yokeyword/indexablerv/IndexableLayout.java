// Stand-in for the IndexableRecyclerView library (not served by the registry): only what this app calls.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A list of its own (an inner RecyclerView) with a column of the index titles on the right; a tap
 * on a title scrolls the list to that group.
 */
public class IndexableLayout extends FrameLayout {
    private final RecyclerView mRecyclerView;
    private final LinearLayout mIndexBar;
    private IndexableAdapter mAdapter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows scroll without a sticky group title at the top, unlike the library's
        // IndexableLayout, which pins the current group's title.
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndexBar = new LinearLayout(context);
        mIndexBar.setOrientation(LinearLayout.VERTICAL);
        addView(mIndexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.attach(this);
        mRecyclerView.setAdapter(adapter.inner);
    }

    void showIndex(List<String> titles) {
        mIndexBar.removeAllViews();
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (final String title : titles) {
            TextView tv = new TextView(getContext());
            tv.setText(title);
            tv.setTextSize(12);
            tv.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
            // Only a tap on one title scrolls here, while the library's index bar also follows a
            // finger dragged along it.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mAdapter.positionOf(title);
                    RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
                    } else if (manager != null) {
                        manager.scrollToPosition(position);
                    }
                }
            });
            mIndexBar.addView(tv);
        }
    }
}
