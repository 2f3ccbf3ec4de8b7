/*
 * Lets the user pick phone login, which opens LoginActivity, or WeChat login, which sends a WeChat
 * authorization request. init registers the WeChat API into the static Constants.mWxApi, the same
 * field that LoginActivity sets, and wxLogin reads that field.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ruffian.library.widget.RTextView;
import com.selredor.activity.BaseActivity;
import com.selredor.views.StatusBarUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;

public class LoginSelectActivity extends BaseActivity {
    private RTextView weChartRT,phoneRT;

    @Override
    protected void findviews() {
        weChartRT = findViewById(R.id.tv_wechat);
        phoneRT = findViewById(R.id.tv_phone);

        // Both listeners are set here in findviews, which is why setclick stays empty.
        phoneRT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginSelectActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });
        weChartRT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });
    }
    @Override
    protected void setclick() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_select;
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        registToWX();
    }


    /**
     * Overwrites the shared Constants.mWxApi, which replaces any instance created by
     * LoginActivity.
     */
    private void registToWX(){
        Constants.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        Constants.mWxApi.registerApp("YOUR_WX_APP_ID");
    }
    /**
     * Shows a toast and stops when the WeChat app is missing. Otherwise it sends a SendAuth
     * request with scope snsapi_userinfo and state "none", and the result is not received here.
     */
    private void wxLogin() {
        if (!Constants.mWxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
            return;
        } else {

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state ="none";
            req.checkArgs();
            Constants.mWxApi.sendReq(req);
        }
    }
}
