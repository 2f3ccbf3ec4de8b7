/*
 * Shows one night's sleep summary: total time, a progress bar of one sleep phase against that
 * total, two start times, a segment count and advice text from the server. With no familyUid extra
 * it asks NianjiaManager for device sleep records. The SleepBeanList delivered over EventBus is
 * drawn locally, uploaded to the sync endpoint, and on success the server summary is fetched again
 * for its analysis text. With a familyUid only the server summary is fetched, and it supplies both
 * the figures and the advice. The layout starts in the empty state through noData and switches to
 * the full state through gotData once numbers are shown.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.post.NetSleepBean;
import io.selvonix.lnjk.nianjia.NianjiaManager;
import io.selvonix.lnjk.nianjia.SleepBean;
import io.selvonix.lnjk.nianjia.SleepBeanList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SleepActivity extends BaseActivity {
    private TextView mTvNoTitle, mTvTime, mTvDeep, mTvLight, mTvStartTime, mTvWakeupTimes, mTvDeepTime, mTvNoContent, mTvResultTitle, mTvTipsTitle, mTvTipsContent, tv1, tv2, tv3;
    private View mLine, mRec;
    private ProgressBar mProgress;
    private ImageView mIv;
    private WebView mWebView;
    /**
     * Null or empty means the user's own data; any other value selects the server-only path in
     * init and is sent as the query in getNetData.
     */
    private String familyUid;

    @Override
    public void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // An absent extra gives null, which TextUtils.isEmpty treats the same as an empty string.
        familyUid = intent.getStringExtra("familyUid");
    }

    @Override
    protected void findviews() {
        initView();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void init() {
        mTopBar.setPageTitle("睡眠", Color.WHITE);
        // Starts in the empty state so nothing is shown until the device records or the server
        // figures fill the views.
        noData();
        if (TextUtils.isEmpty(familyUid)) {
            getSleepData();
        } else {
            getNetData();
        }
    }

    /**
     * The token goes directly after the '?', and uid and familyUid each follow with a leading '&';
     * values are concatenated as read from Hawk.
     */
    private void loadWebview() {
        String webUrl = "https://health.example/chart/sleep?";
        if (Hawk.contains("key.token")) {
            webUrl = webUrl + "token=" + Hawk.get("key.token", "");
        }
        if (Hawk.contains("key.uid")) {
            webUrl = webUrl + "&uid=" + Hawk.get("key.uid", "");
        }

        if (!TextUtils.isEmpty(familyUid)) {

            webUrl = webUrl + "&familyUid=" + familyUid;
        }

        mWebView.loadUrl(webUrl);

    }

    private void getSleepData() {
        // Triggers the device read, then fetches the server summary straight away so the advice
        // text can appear without waiting for the sync round trip.
        NianjiaManager.getInstance().getSleep();
        getNetData();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onMessageEvent receive SleepBeanList posts; onDestroy unregisters so
        // the bus keeps no reference to a finished activity.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so views are touched directly; the list is drawn
     * first and then uploaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SleepBeanList sleepBeanList) {
        setViewData(sleepBeanList.list);
        syncData(sleepBeanList.list);

    }

    /**
     * 同步
     *
     * @param list
     */
    void syncData(List<SleepBean> list) {
        // An empty or null list uploads nothing, so the second getNetData call from the sync
        // callback never happens.
        if (list == null || list.size() <= 0) {
            return;
        }
        List<SyncBean> listSync = new ArrayList<>();
        for (SleepBean bean : list) {
            SyncBean syncBean = new SyncBean();
            // Fields are zero-padded; for example month 3, day 7, hour 22, minute 5 give "-03-07
            // 22:05" after the four-digit year.
            syncBean.beginTime = String.format("%04d-%02d-%02d %02d:%02d", bean.year, bean.month, bean.day, bean.hour, bean.min);
            // Record type 1 is sent as 3 and every other type as 2.
            syncBean.type = bean.type == 1 ? 3 : 2;
            syncBean.continueTime = bean.time;
            listSync.add(syncBean);
        }

        final Map<String, String> map = new HashMap<>();
        // The whole list is serialised to one JSON string and sent as the single form field
        // "data".
        String json = GsonUtil.beanToJson(listSync);
        map.put("data", json);
        NetCon.getIntance(this).post("https://health.example/api/data/syncSleeping", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                L.e(result);
                // After the upload succeeds the summary is fetched again, so the analysis text
                // reflects the synced records.
                getNetData();
            }

            @Override
            public void error(String msg) {
                showToast(msg);
            }
        });

    }

    /**
     * 设置数据到view上
     *
     * @param list
     */
    void setViewData(List<SleepBean> list) {
        // A null or empty list switches back to the empty state and leaves all labels unchanged.
        if (list == null || list.size() <= 0) {
            noData();
            return;
        }
        // Type 1 records add to timeAll; all other records add to sleepTime and wakeupTimes. For
        // example, [type 1 300, type 2 60, type 1 120] gives timeAll 420, sleepTime 60 and
        // wakeupTimes 1.
        int timeAll = 0;
        boolean isFirst = true;
        int sleepTime = 0;//深睡时长
        boolean isSleepSet = false;
        int wakeupTimes = 0;
        for (SleepBean bean : list) {
            if (bean.type == 1) {
                timeAll += bean.time;
                if (isFirst) {
                    // Only the first type 1 record in list order sets this label, and hour and
                    // minute are unpadded, so 22 and 5 show "22:5".
                    mTvStartTime.setText(bean.hour + ":" + bean.min);
                    isFirst = false;
                }
            } else {
                ++wakeupTimes;
                sleepTime += bean.time;
                if (!isSleepSet) {
                    // Only the first record that is not type 1 sets this label, using the same
                    // unpadded format.
                    mTvDeepTime.setText(bean.hour + ":" + bean.min);
                    isSleepSet = true;
                }
            }
        }
        // Minutes are split into hours and remainder, so 420 shows 7时0分.
        mTvTime.setText((timeAll / 60) + "时" + (timeAll % 60) + "分");
        mTvWakeupTimes.setText(wakeupTimes + "");
        // The bar's maximum is timeAll and its progress is sleepTime, so with the example it is
        // filled 60 of 420.
        mProgress.setMax(timeAll);
        mProgress.setProgress(sleepTime);
        mTvDeep.setText("深睡时长(" + (sleepTime / 60) + "小时" + (sleepTime % 60) + "分)");
        // Light time is the difference, 420 - 60 = 360 in the example, shown as 6小时0分.
        int lightTime = timeAll - sleepTime;
        mTvLight.setText("浅睡时长(" + (lightTime / 60) + "小时" + (lightTime % 60) + "分)");

        // The tips are cleared here and are filled again only by getNetData's response.
        mTvTipsContent.setText("");
        mTvTipsTitle.setText("");
        gotData();
    }

    private void getNetData() {
        Map<String, String> mapQuery = new HashMap<>();
        mapQuery.put("familyUid", familyUid);
        // For the user's own data, null is posted instead of the map; otherwise the map carries
        // familyUid.
        NetCon.getIntance(this).post("https://health.example/api/data/getSleeping", TextUtils.isEmpty(familyUid) ? null : mapQuery, new NetCon.Callback() {
            @Override
            public void success(String result) {
                // The advice is filled on both paths; the figures come from here only for a family
                // member, because for the user's own data setViewData fills them from the device
                // records.
                NetSleepBean sleepBean = GsonUtil.Json2Bean(result, NetSleepBean.class);

                mTvTipsTitle.setText(sleepBean.getData().getAnalysis().getStatus());
                mTvTipsContent.setText(sleepBean.getData().getAnalysis().getReportText() + "\n" + sleepBean.getData().getAnalysis().getTipText());

                if (!TextUtils.isEmpty(familyUid)) {
                    int timeAll = sleepBean.getData().getTotalTime();
                    int sleepTime = sleepBean.getData().getDeepTime();//深睡时长
                    mTvTime.setText((timeAll / 60) + "时" + (timeAll % 60) + "分");
                    // The family path sets the segment count to "0" instead of counting records.
                    mTvWakeupTimes.setText("0");
                    mProgress.setMax(timeAll);
                    mProgress.setProgress(sleepTime);
                    mTvDeep.setText("深睡时长(" + (sleepTime / 60) + "小时" + (sleepTime % 60) + "分)");
                    int lightTime = timeAll - sleepTime;
                    mTvLight.setText("浅睡时长(" + (lightTime / 60) + "小时" + (lightTime % 60) + "分)");

                    gotData();
                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    /**
     * One upload row per SleepBean, serialised by GsonUtil.beanToJson in syncData.
     */
    static class SyncBean {
        String beginTime;//YYYY-MM-DD hh:mm
        int type;
        int continueTime;//持续时间
    }

    /**
     * Makes every view visible, then hides the two empty-state labels again, so everything except
     * mTvNoTitle and mTvNoContent ends up visible.
     */
    private void gotData() {
        mTvNoTitle.setVisibility(View.VISIBLE);
        mTvTime.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mTvDeep.setVisibility(View.VISIBLE);
        mTvLight.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        mTvStartTime.setVisibility(View.VISIBLE);
        mTvWakeupTimes.setVisibility(View.VISIBLE);
        mTvDeepTime.setVisibility(View.VISIBLE);
        mTvNoContent.setVisibility(View.VISIBLE);
        mTvResultTitle.setVisibility(View.VISIBLE);
        mRec.setVisibility(View.VISIBLE);
        mIv.setVisibility(View.VISIBLE);
        mTvTipsTitle.setVisibility(View.VISIBLE);
        mTvTipsContent.setVisibility(View.VISIBLE);
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);

        mTvNoTitle.setVisibility(View.GONE);
        mTvNoContent.setVisibility(View.GONE);
    }

    /**
     * The mirror of gotData: everything is hidden except the two empty-state labels.
     */
    private void noData() {
        mTvNoTitle.setVisibility(View.GONE);
        mTvTime.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mTvDeep.setVisibility(View.GONE);
        mTvLight.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        mTvStartTime.setVisibility(View.GONE);
        mTvWakeupTimes.setVisibility(View.GONE);
        mTvDeepTime.setVisibility(View.GONE);
        mTvNoContent.setVisibility(View.GONE);
        mTvResultTitle.setVisibility(View.GONE);
        mRec.setVisibility(View.GONE);
        mIv.setVisibility(View.GONE);
        mTvTipsTitle.setVisibility(View.GONE);
        mTvTipsContent.setVisibility(View.GONE);
        tv1.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);
        tv3.setVisibility(View.GONE);

        mTvNoTitle.setVisibility(View.VISIBLE);
        mTvNoContent.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before init, since noData and every setter dereference these fields; findviews
     * calls it.
     */
    private void initView() {
        mTvNoTitle = findViewById(R.id.tv_no_title);
        mTvTime = findViewById(R.id.tv_time);
        mProgress = findViewById(R.id.progress);
        mTvDeep = findViewById(R.id.tv_deep);
        mTvLight = findViewById(R.id.tv_light);
        mLine = findViewById(R.id.line);
        mTvStartTime = findViewById(R.id.tv_start_time);
        mTvWakeupTimes = findViewById(R.id.tv_wakeup_times);
        mTvDeepTime = findViewById(R.id.tv_deep_time);
        mTvNoContent = findViewById(R.id.tv_no_content);
        mTvResultTitle = findViewById(R.id.tv_result_title);
        mRec = findViewById(R.id.rec);
        mIv = findViewById(R.id.iv);
        mTvTipsTitle = findViewById(R.id.tv_tips_title);
        mTvTipsContent = findViewById(R.id.tv_tips_content);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);

        mWebView = findViewById(R.id.webView);
        // Wide viewport with overview mode fits the page to the screen width, and SINGLE_COLUMN
        // layout narrows content to that width.
        WebSettings webSettings = mWebView.getSettings();
        //设置WebView属性，能够执行Javascript脚本 支持JS
        webSettings.setJavaScriptEnabled(true);
        //允许访问ContentProvider内容
        webSettings.setAllowContentAccess(true);
        //是否缓存
        webSettings.setAppCacheEnabled(false);
        //关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists from API 21; compatibility mode lets an HTTPS page load some
        // HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }
}
