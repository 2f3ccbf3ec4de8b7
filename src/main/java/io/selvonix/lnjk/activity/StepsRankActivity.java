/*
 * Step ranking screen with two RankFragment tabs in a ViewPager, a header with step total and
 * rank, a line chart of daily steps and a WebView chart. isWeek and rankType are the shared state.
 * Tapping the switch icon or the radio group changes one of them, posts to getStep again and
 * reloads the web chart with matching type and rankType parameters. The getStep response fills
 * weekList or monthList, which setChartData plots.
 */
package io.selvonix.lnjk.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.ViewPagerAdapter;
import io.selvonix.lnjk.fragment.RankFragment;
import io.selvonix.lnjk.fragment.SportFragment;
import io.selvonix.lnjk.tools.HklibChartUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepsRankActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mSwitch;
    /**
     * Titles pair with mFragments by array index through ViewPagerAdapter, and that index equals
     * the tab position used in onCheckedChanged.
     */
    private String[] mTitles = {"今日榜单", "本周榜单"};
    private RankFragment[] mFragments = {RankFragment.newInstance(0, 1),
            RankFragment.newInstance(1, 1)
    };
    private TextView mTvStep, mTvRank;
    /**
     * True sends type "1" to both getStep and the web chart; false sends "2".
     */
    private boolean isWeek = true;
    private LineChart linechat;
    private WebView mWebView;
    private RadioGroup mRadioGroup;

    /**
     * Set to 1 when rb_all is checked and to 2 otherwise; sent both to getStep and in the chart
     * URL.
     */
    private int rankType = 1;//默认1：全部

    @Override
    protected void findviews() {
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragments, mTitles));
        mTvStep = findViewById(R.id.tvChartTodayStep);
        mTvRank = findViewById(R.id.tvChartRanking);
        mSwitch = findViewById(R.id.hklibIvDayWeek);
        linechat = findViewById(R.id.hklibLineChat);
        linechat.setNoDataText("暂无数据");
        mWebView = findViewById(R.id.webView);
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
        // Transparent, so the layout behind the chart shows through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mRadioGroup = findViewById(R.id.rg_switch_city);
    }

    @Override
    protected void setclick() {
        // Clicks on the icon reach this activity's onClick, which calls BaseActivity's handler
        // first.
        mSwitch.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        loadWebview();
        getNetStep();
    }

    private void loadWebview() {
        String webUrl = "https://health.example/chart/step?";
        if (Hawk.contains("key.token")) {
            webUrl = webUrl + "token=" + Hawk.get("key.token", "");
        }
        if (Hawk.contains("key.uid")) {
            webUrl = webUrl + "&uid=" + Hawk.get("key.uid", "");
        }

        if (isWeek) {
            webUrl = webUrl + "&type=1";
        } else {
            webUrl = webUrl + "&type=2";

        }

        webUrl = webUrl + "&rankType=" + rankType;
        mWebView.loadUrl(webUrl);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_steps_rank;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // After the flip, setChartData immediately plots the list already held for the new mode,
        // and getNetStep's response replots when it arrives.
        isWeek = !isWeek;
        getNetStep();
        if (isWeek) {
            mSwitch.setImageResource(R.drawable.hklib_switch_day);
        } else {
            mSwitch.setImageResource(R.drawable.hklib_switch_week);
        }
        setChartData();
        loadWebview();
    }


    private void getNetStep() {
        final Map<String, String> map = new HashMap<>();
        map.put("date", Constants.yyyyMMdd.format(new Date()));
        // The date is formatted with Constants.yyyyMMdd; type is "1" in week mode and "2"
        // otherwise.
        map.put("type", isWeek ? "1" : "2");//1本周2本月
        map.put("rankType", "" + rankType);
        NetCon.getIntance(this).post("https://health.example/api/data/getStep", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                try {
                    // Both lists are cleared on each response, so the list for the mode not just
                    // fetched stays empty until that mode is fetched.
                    weekList.clear();
                    monthList.clear();
                    JSONObject jb = new JSONObject(result).getJSONObject("data");
                    int top = jb.getInt("top");
                    // Ranks below 100 show the number; 100 or more show the unranked text.
                    mTvRank.setText(top < 100 ? "排名:" + top : "排名:未登榜单");
                    int step = 0;
                    if (isWeek) {
                        // Week mode reads stepList as an array; month mode reads it as an object
                        // keyed by date; both sum stepNum into step.
                        JSONArray mJsonArray = jb.getJSONArray("stepList");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject jb2 = mJsonArray.getJSONObject(i);
                            int curSteps = jb2.getInt("stepNum");
                            String date = jb2.getString("date");
                            step += curSteps;
                            // substring(5) drops the first five characters, so a yyyy-MM-dd string
                            // keeps only MM-dd for the axis.
                            weekList.add(new SportFragment.DateStepBean(date.substring(5), curSteps));
                        }
                    } else {
                        JSONObject monthJb = jb.getJSONObject("stepList");
                        Iterator<String> ite = monthJb.keys();
                        while (ite.hasNext()) {
                            String date = ite.next();
                            JSONObject jb2 = monthJb.getJSONObject(date);
                            int curSteps = jb2.getInt("stepNum");
                            step += curSteps;
                            monthList.add(new SportFragment.DateStepBean(date.substring(5), curSteps));
                        }

                    }
                    mTvStep.setText((isWeek ? "本周" : "本月") + step + "步");
                    setChartData();
                } catch (Exception e) {
                    // A JSON error stops the rest of the handler, so the header text and chart
                    // keep their earlier content.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                showToast(msg);
            }
        });
    }

    private List<SportFragment.DateStepBean> weekList = new ArrayList<>();
    private List<SportFragment.DateStepBean> monthList = new ArrayList<>();

    private void setChartData() {
        List<String> listDate = new ArrayList<>();
        List<Float> listStep = new ArrayList<>();
        List<SportFragment.DateStepBean> list = isWeek ? weekList : monthList;
        // The list is reversed in place before plotting, so entries held in order a, b, c are
        // drawn as c, b, a.
        Collections.reverse(list);
        for (SportFragment.DateStepBean bean : list) {
            listDate.add(bean.date);
            listStep.add(Float.valueOf(bean.step));
        }
        HklibChartUtils.setOneLineChart(linechat, Color.WHITE, Color.WHITE, listDate, listStep);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the fragment on the visible tab is refreshed with the new rankType; the other
        // fragment is not called here.
        int curIndex = mTabLayout.getSelectedTabPosition();
        rankType = checkedId == R.id.rb_all ? 1 : 2;
        mFragments[curIndex].getData(curIndex, rankType);
        getNetStep();
        loadWebview();
    }
}
