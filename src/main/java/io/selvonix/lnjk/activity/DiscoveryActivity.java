package io.selvonix.lnjk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.L;
import com.selredor.views.CommonTopBar;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.ShareBean;
import io.selvonix.lnjk.dialog.SharePopDialog;

public class DiscoveryActivity extends BaseActivity {
    private WebView mWebView;

    private CommonTopBar mTopBar;
    public static final String KEY_TYPE = "key.type";
    private String mUrl;


    /**
     * findviews is left empty; views are looked up here, so mTopBar and mWebView exist only once
     * init runs.
     */
    @Override
    public void init() {
        mTopBar = findViewById(R.id.topBar);
        mWebView = findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //允许混合内容加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        settings.setAppCacheEnabled(false);//是否使用缓存
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.setWebViewClient(new WebViewClient() {


            // Both overloads hand the URL to jumper; returning true keeps the WebView from loading
            // it, and jumper loads it itself or opens a screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("===1=======" + url);
                return jumper(url, view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                L.e("url == " + url+"");
                return jumper(url, view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                L.e("title == 网页title "+title+"---");
                // An empty page title keeps the title passed in the intent.
                if(!TextUtils.isEmpty(title)) {
                    mTopBar.setPageTitle(title);
                }
            }
        });
        StatusBarUtil.setLightMode(this);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        mTopBar.setPageTitle(title);
        // Only https health.example URLs get credentials.
        if (isHealthUrl(url, "")) {
            url = withCredentials(url);
        }
        mWebView.loadUrl(url);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down with web history is consumed; otherwise returning false
                // lets the activity handle back and close.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        mTopBar.setOnFinishClickListener(new CommonTopBar.OnFinishClickListener() {
            @Override
            public void onFinish() {
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    /**
     * Set by every pause, so returning from any screen or dialog, including those jumper opens,
     * reloads the page once; the first resume after creation does not reload.
     */
    private boolean reloadOnResume = false;
    @Override
    protected void onResume() {
        super.onResume();
        L.e("=======onResume==="+reloadOnResume);
        if(reloadOnResume) {
            L.e("=======onResume==="+reloadOnResume);
            mWebView.reload();
            reloadOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        reloadOnResume = true;
        L.e("=======执行onPause==="+reloadOnResume);
    }

    private boolean jumper(String url, WebView view) {
        if (url.contains("app://jumpStepTask")) {
            String[] split = url.split("=");
            Intent intent = new Intent();
            intent.putExtra("task", split[1]);
            intent.setClass(this, ExercisePrescriptionActivity.class);
            startActivity(intent);
            return true;
        } else if (url.contains("app://jumpTop")) {
            Intent intent = new Intent();
            intent.setClass(this, IntegralRankActivity.class);
            startActivity(intent);
            return true;
        } else if (url.contains("app://jumpBloodPressure")) {
            Intent intent = new Intent();
            intent.setClass(this, RecordActivity.class);
            intent.putExtra("index", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // This screen finishes after opening RecordActivity on index 0 with SINGLE_TOP.
            this.finish();
            return true;
        }else if(url.contains("app://jumpShare")) {
            SharePopDialog share = new SharePopDialog();
            // The share content is fixed and does not depend on the current page.
            ShareBean shareBean = new ShareBean("健走一百天，身体更强健","示例机构健走活动方案","https://health.example/event/index",R.drawable.share_thumb);
             share.showDialog(this,shareBean);
            return true;
        }else if (!isHealthUrl(url, "/api/")) {
            view.loadUrl(url);
            return true;
        } else {
            // mUrl keeps the last credentialed URL jumper loaded.
            mUrl = withCredentials(url);
            view.loadUrl(mUrl);
            return true;
        }

    }

    /**
     * Adds the user's token and uid after "?" or "&". Example: ".../api/x?id=7" with token T and uid U
     * becomes ".../api/x?id=7&token=T&uid=U".
     */
    private static String withCredentials(String url) {
        // Each key is appended only when stored, so with neither the URL comes back unchanged.
        if (Hawk.contains("key.token")) {
            url += (url.contains("?") ? "&" : "?") + "token=" + Hawk.get("key.token", "");
        }
        if (Hawk.contains("key.uid")) {
            url += "&uid=" + Hawk.get("key.uid", "");
        }
        return url;
    }

    private static boolean isHealthUrl(String url, String pathPrefix) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "https".equalsIgnoreCase(uri.getScheme())
                && "health.example".equalsIgnoreCase(uri.getHost())
                && (pathPrefix.isEmpty() || (path != null && path.startsWith(pathPrefix)));
    }

    @Override
    protected void findviews() {


    }

    @Override
    protected void setclick() {

    }

    /**
     * NEW_TASK lets callers pass a context that is not an activity, such as the application.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, DiscoveryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_discovery;
    }
}
