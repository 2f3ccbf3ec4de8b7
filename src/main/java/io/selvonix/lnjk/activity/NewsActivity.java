/*
 * Shows a paged news list in a pull-to-refresh list view. Pulling down waits 1.5 s, asks the
 * server for page 1 and replaces the list. Scrolling to the end waits 1 s, raises the page and
 * appends what comes back. Both paths share page and listData, and the adapter gets listData once
 * in init, so getData only changes that list in place and asks the adapter to redraw.
 */
package io.selvonix.lnjk.activity;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.MoreNewsAdaper;
import io.selvonix.lnjk.bean.NewsBean;

import java.util.ArrayList;

public class NewsActivity extends BaseActivity{

    private XRecyclerView mRecyclerView;

    private ArrayList<NewsBean.DataBean> listData;
    private MoreNewsAdaper mAdapter;

    private int refreshTime = 0;
    private int page = 1;
    /** Runs the delayed refresh and load-more; cleared at destroy, when the list view is gone. */
    private final Handler mHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    protected void findviews() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
    }

    @Override
    protected void setclick() {
    }

    @Override
    public void init() {

        listData = new ArrayList<>();


        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                L.e("========刷新=======");
                refreshTime++;
                // page is 0 while the refresh waits and is set to 1 just before the request, so a
                // refresh always fetches page 1, whatever was loaded before.
                page = 0;
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        page = 1;
                        getData(true);
                        mRecyclerView.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore() {
                // Each load-more raises page by one before fetching, so after a refresh (page 1)
                // the first load-more asks for page 2. The page rises even when a page comes back
                // empty.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        page++;
                        getData(false);
                        mRecyclerView.loadMoreComplete();
                    }
                }, 1000);
            }
        });
        mRecyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public int setLimitHeight() {
                return 50;
            }

            @Override
            public void onAlphaChange(int alpha) {
            }
        });

        mAdapter = new MoreNewsAdaper(NewsActivity.this);
        mAdapter.setmData(listData);
        mRecyclerView.setAdapter(mAdapter);

        // Starts a refresh straight away, so the first page arrives through onRefresh rather than
        // through a separate call.
        mRecyclerView.refresh();
    }

    /**
     * Builds the query from the current page and adds refresh=1 only on a refresh, so a load-more
     * of page 3 sends page=3 alone. The list is cleared only when a non-empty page arrives, so a
     * failed or empty refresh keeps the old items on screen. Errors are ignored.
     */
    private void getData(boolean isRefresh){
        String url = "https://health.example/api/news/list?page=" + page;
        if (isRefresh){
            url += "&refresh=1";
        }
        NetCon.getIntance(NewsActivity.this).post(url, null, new NetCon.Callback() {
            @Override
            public void success(String result) {
                NewsBean bean = GsonUtil.Json2Bean(result, NewsBean.class);
                if (bean != null && bean.getData()!=null && bean.getData().size()>0){
                    if (isRefresh){
                        listData.clear();
                    }
                    listData.addAll(bean.getData());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending runnables are dropped first, so a delayed refresh or load-more cannot run
        // against the list view after it is set to null below.
        mHandler.removeCallbacksAndMessages(null);
        if (mRecyclerView != null) {
            mRecyclerView.destroy();
            mRecyclerView = null;
        }
    }

}
