/*
 * Receives the responses that WeChat delivers back to the app and acts on them before closing.
 * onCreate builds the WeChat API object, stores it in the static Constants.mWxApi and passes it
 * the launching intent, which makes the SDK call onReq or onResp on this activity. onResp sends a
 * mini-program return to syncStep, closes on share, denial, cancel or unknown codes, and on
 * granted login passes the auth code to bindWx. bindWx asks the server whether the WeChat account
 * is bound, then opens phone binding or stores the login in Hawk and goes home; syncStep uploads
 * the returned step count as one record.
 */
package com.zenvonia.jkln.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.activity.BindPhoneActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.bean.CheckBindBean;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.bean.post.SyncStep;
import io.selvonix.lnjk.tools.PageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WX.Activity";
    /**
     * Compared against the response type in onResp; only the share value is used.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        Constants.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // 处理微信传入的Intent
        boolean handled = Constants.mWxApi.handleIntent(getIntent(), this);

        // The result is only logged; nothing here finishes the activity, so closing is left to
        // onResp and the network callbacks.
        Log.v(TAG, String.valueOf(handled));
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp baseResp) {
        L.e("=============type = " + baseResp.getType());
        // COMMAND_LAUNCH_WX_MINIPROGRAM marks the return from a launched mini program. The cast to
        // WXLaunchMiniProgram.Resp depends on this check, and extMsg carries the step count.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            //从小程序返回
            syncStep(((WXLaunchMiniProgram.Resp) baseResp).extMsg);
            return;
        }
        // Checked before errCode, so a share response closes the activity whether it succeeded or
        // not.
        if (baseResp.getType() == RETURN_MSG_TYPE_SHARE) {
            finish();
            return;
        }
        // Every remaining response ends here; only ERR_OK keeps the activity open, all other codes
        // finish at once.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                // The one-time auth code is exchanged on the server. The activity stays open until
                // that call reports success.
                bindWx(((SendAuth.Resp) baseResp).code);
                Log.v(TAG, "auth code received");
                break;
            default:
                finish();
                break;
        }
    }

    private void bindWx(String wxCode) {
        Map<String, String> params = new HashMap<>();
        params.put("wxCode", wxCode);
        // Joins the base API address with the check-bind path.
        String url = String.format("%s%s", "https://health.example/api/", "user/checkbind");
        L.d(url);
        NetCon.getIntance(this).post(url, params, new NetCon.Callback() {
            @Override
            public void success(String json) {
                L.d(json);
                // A response containing "openid" anywhere is taken as an unbound account, and its
                // openid goes to BindPhoneActivity; any other success body is parsed as a login.
                if (json.contains("openid")) {
                    CheckBindBean checkBindBean = GsonUtil.Json2Bean(json, CheckBindBean.class);
                    Intent intent = new Intent();
                    intent.putExtra("openId", checkBindBean.getData().getOpenid());
                    intent.setClass(WXEntryActivity.this, BindPhoneActivity.class);
                    startActivity(intent);
                } else {
                    LoginBean loginBean = GsonUtil.Json2Bean(json, LoginBean.class);
                    // Login flag, nickname, invitation code, the whole bean, token and uid are
                    // stored under fixed Hawk keys before the home screen opens with the other
                    // screens finished.
                    Hawk.put("key.is.login", true);
                    Hawk.put("key_user_name", loginBean.getData().getNickname());
                    Hawk.put("key_user_invide_code", loginBean.getData().getMyInvitationCode());
                    Hawk.put("key.info", loginBean);
                    Hawk.put("key.token", loginBean.getData().getToken());
                    Hawk.put("key.uid", loginBean.getData().getUid());
                    PageUtils.goToActivityFinishOthers(HomeActivity.class);
                }
                // Both branches close this entry activity after starting the next screen.
                WXEntryActivity.this.finish();
            }

            @Override
            public void error(String error) {
                // On failure only a toast is shown; the activity is not finished here.
                Toast.makeText(WXEntryActivity.this, "登录失败，请重试!", Toast.LENGTH_LONG).show();
            }
        });
    }


    private void syncStep(String extMsg) {
        //extMsg表示步数，只能是String
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        SyncStep.DataBean bean = new SyncStep.DataBean();
        // Without a step count (extMsg null or not a decimal integer) there is nothing to sync, and
        // the activity just closes.
        try {
            bean.setStepNum(Integer.valueOf(extMsg));
        } catch (NumberFormatException e) {
            finish();
            return;
        }
        bean.setCalories("");
        // The record spans midnight to now on today's date: called at 14:05:30, beginTime is
        // 00:00:00 and endTime 14:05:30, with calories and meter sent empty.
        bean.setBeginTime("00:00:00");
        bean.setEndTime(timeFormat.format(new Date()));
        bean.setMeter("");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        bean.setDate(dateFormat.format(new Date()));
        List<SyncStep.DataBean> data = new ArrayList<>();
        // A one-element list, so the server receives a JSON array holding a single record.
        data.add(bean);
        Map<String, String> params = new HashMap<>();
        // macAddress is always sent as the fixed text PHONE.
        params.put("macAddress", "PHONE");
        params.put("data", GsonUtil.beanToJson(data));
        // The request uses the application context, while both callbacks still finish this
        // activity.
        NetCon.getIntance(this.getApplicationContext()).post("https://health.example/api/data/syncStep", params, new NetCon.Callback() {
            @Override
            public void success(String ok) {
                L.e("=========同步微信====" + ok);
                // The sync time is stored as epoch milliseconds in string form; the activity
                // closes on success and on error alike.
                Hawk.put("key_wixin_sync_last_time", String.valueOf(System.currentTimeMillis()));
                WXEntryActivity.this.finish();

            }

            @Override
            public void error(String e) {
                Toast.makeText(WXEntryActivity.this, "同步失败，请重试!", Toast.LENGTH_LONG).show();
                WXEntryActivity.this.finish();
            }
        });
    }
}
