/*
 * Shows one body measurement type, chosen by the intent's index extra, as a web page plus a list
 * of past records fetched from the server. Every onResume reloads the page, with the token and uid
 * from Hawk storage appended to its URL, and posts the measurement query again, so records added
 * in AddThreeCirclesActivity appear on return. The list adapter is created by the first response
 * that reaches setListViewData and is then reused, with its rows replaced wholesale each time.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.adapter.quickadapter.BaseAdapterHelper;
import com.selredor.adapter.quickadapter.QuickAdapter;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.ThreeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ThreeCirclesActivity extends BaseActivity {


    private WebView mWebView;
    private Button mBtn;
    private TextView mTvNodata;
    private ListView mLv;
    /**
     * Measurement type code, sent both to the web page and to the API; it defaults to 7 when the
     * extra is absent.
     */
    private int index=7;
    private List<ThreeBean.DataBean> list=new ArrayList<>();

    @Override
    public void getIntentData(Intent intent) {
        super.getIntentData(intent);
        index=intent.getIntExtra("index",7);
    }

    @Override
    protected void findviews() {
        mWebView= findViewById(R.id.webView);


        WebSettings settings = mWebView.getSettings();
        // JavaScript is enabled, and the wide viewport with overview mode fits the page to the
        // screen width; app cache is off, so each load fetches the page again.
        settings.setJavaScriptEnabled(true);

        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        // Transparent, so the layout's background shows behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // setMixedContentMode exists only from Lollipop, hence the version check; compatibility
        // mode lets an https page load some http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mBtn= findViewById(R.id.btn);
        mTvNodata= findViewById(R.id.tvNodata);
        mLv= findViewById(R.id.lv);
    }

    @Override
    protected void setclick() {
        mBtn.setOnClickListener(this);

    }

    @Override
    public void init() {
        // initTitle reads index, so the intent extra must be read before init for the title to
        // match the measurement type.
        initTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                // Passes the same index so the add screen records the matching measurement type.
                Intent intent=new Intent(ThreeCirclesActivity.this,AddThreeCirclesActivity.class);
                intent.putExtra("index",index);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadWebview();
        getNetData();
    }

    private void initTitle() {
        String s="";
        // 7, 8 and 9 give the chest, waist and hip titles; any other index leaves the title empty.
        switch (index){
            case 7:
                s="胸围";
                break;
            case 8:
                s="腰围";
                break;
            case 9:
                s="臀围";
                break;
        }
        mTopBar.setPageTitle(s,Color.WHITE);
    }

    private void loadWebview() {
        String url="https://app.example/webpage/measurements?type="+index;

        if(Hawk.contains("key.token")){
            url=url+"&token="+Hawk.get("key.token","");
        }
        if(Hawk.contains("key.uid")){
            url=url+"&uid="+Hawk.get("key.uid","");
        }

        // The token value is masked with asterisks only in the log; the URL that is loaded keeps
        // the real token.
        L.e("webview == url == "+url.replaceAll("token=[^&]*","token=***"));
        mWebView.loadUrl(url);


    }

    private void setListViewData(){
        // The no-data text shows for an empty list; the add button is only made visible here, when
        // records exist.
        if(list==null||list.size()==0){
            mTvNodata.setVisibility(View.VISIBLE);
        }else{
            mTvNodata.setVisibility(View.GONE);
            mBtn.setVisibility(View.VISIBLE);
        }
        // Built once and reused, because setListViewData runs again after every onResume fetch.
        if(adapter==null){
            adapter=new QuickAdapter<ThreeBean.DataBean>(this,R.layout.item_record_list) {
                @Override
                protected void convert(BaseAdapterHelper helper, ThreeBean.DataBean item) {
                    helper.setText(R.id.tvValue,item.getValue());
                    helper.setText(R.id.tvTime,item.getCreated());
                    helper.setVisible(R.id.tvStatus,false);
                    helper.setVisible(R.id.ivStatus,false);
                    helper.setText(R.id.tvUnit,item.getUnit());
                }
            };
            mLv.setAdapter(adapter);
        }
        L.e("list.size== "+list.size());
        adapter.replaceAll(list);
    }
    private QuickAdapter<ThreeBean.DataBean> adapter;
    private void getNetData() {
        // Clearing first means an empty or dataless response redraws the list with no rows left
        // from the last fetch.
        list.clear();
        Map<String,String> map=new HashMap<>();
        map.put("type",""+index);
        map.put("pageNum","100");
        NetCon.getIntance(getApplicationContext()).post("https://app.example/api/data/getMeasurements", map, new NetCon.Callback() {

            @Override
            public void success(String msg) {
                try {
                    // Empty bodies and beans without data both go to setListViewData, which then
                    // shows the no-data text.
                    if(StringUtils.isEmpty(msg)){
                        setListViewData();
                        return;
                    }
                    ThreeBean bean=GsonUtil.Json2Bean(msg, ThreeBean.class);
                    if(bean==null||bean.getData()==null||bean.getData().size()==0){
                        setListViewData();
                        return;
                    }

                    list.clear();
                    list.addAll(bean.getData());
                    setListViewData();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorMsg) {
                // A network error only shows a toast; the list view is not redrawn.
                showToast(errorMsg);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_three_circles;
    }
}
