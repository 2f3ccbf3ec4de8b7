/*
 * Runs the phone-number login screen. It switches between SMS-code and password login, and between
 * two bot checks: a typed image code tied to a random uuid, or a captcha dialog whose ticket is
 * sent with the request. findviews loads the views, asks the server whether the image code still
 * applies, applies the current mode and registers the WeChat API; setclick wires the buttons. The
 * shared fields isSmsMode, showImageCode, mUuid and ticket decide which inputs doLogin checks and
 * which parameters it posts. On a good reply doLogin stores the user data with Hawk and opens
 * HomeActivity.
 */
package io.selvonix.lnjk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.application.BaseApplication;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.tools.Tools;
import com.selredor.views.CommonTopBar;
import com.selredor.views.CountDownView;
import com.selredor.views.StatusBarUtil;
import com.selredor.views.UnderLineTextView;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.tools.PageUtils;
import io.selvonix.lnjk.utils.CodeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private CommonTopBar mTopBar;
    private TextView mTvReset, mTvLoginSwitch,mTvRegister;
    private TextView mTvCountryCode;
    private EditText mEtPhone, mEtCode, mEtPassword;
    private ImageView mIvShowPassword, mIvCode;
    private CountDownView mTvSmsCode;
    private LinearLayout yinsiLayout;
    private TextView phoneRegistTv;
    private ImageView ivCodeIcon;

    private TextView mTvLogin,mWxLogin;
    private UnderLineTextView xieyiTv;
    private UnderLineTextView yinsiTv;

    /**
     * True means SMS-code login, where the password field holds the SMS code; false means password
     * login, where doLogin sends the MD5 of that field.
     */
    private boolean isSmsMode = true;
    private boolean isShowPassword = false;
    /**
     * True sends the typed image code; false uses the captcha ticket instead. It starts as true,
     * so the image path applies until the server's overNum reply arrives.
     */
    private boolean showImageCode = true;

    /**
     * Set by updateCode from init and on each tap of the image. It pairs the shown image code with
     * the requests that getSmsCode and doLogin post.
     */
    private String mUuid;
    //腾讯验证码
    private TCaptchaDialog dialog;
    /**
     * Filled only by a successful captcha in handleCallback and cleared on switching to password
     * mode. While it is empty, doLogin refuses the captcha path.
     */
    private String ticket="";

    @Override
    protected void findviews() {
        mTopBar = findViewById(R.id.topBar);
        mTvReset = findViewById(R.id.tv_reset);
        mTvLoginSwitch = findViewById(R.id.tv_login_switch);
        mTvRegister = findViewById(R.id.tv_register);

        mTvCountryCode = findViewById(R.id.tv_country_code);
        mEtPhone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        mEtPassword = findViewById(R.id.et_password);
        mIvShowPassword = findViewById(R.id.iv_show_password);
        mTvSmsCode = findViewById(R.id.tv_sms_code);
        mIvCode = findViewById(R.id.iv_verify_code);
        mTvLogin = findViewById(R.id.tv_device_add);
        mWxLogin = findViewById(R.id.textView9);
        xieyiTv = findViewById(R.id.xieyi);
        yinsiTv = findViewById(R.id.yinsi);
        yinsiLayout = findViewById(R.id.yinsiLayout);
        phoneRegistTv = findViewById(R.id.view8);
        ivCodeIcon = findViewById(R.id.iv_code);

        // handleSwitch reads the views found above, so it must come after them. With isSmsMode
        // true it hides the image-code views and starts a second overNum check. registToWX must
        // run before any wxLogin call uses Constants.mWxApi.
        getNetShowCodeType();
        handleSwitch();
        registToWX();
    }

    @Override
    protected void setclick() {
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ResetActivity.class));
            }
        });
        mTvLoginSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleSwitch reapplies all mode-dependent views after the flip. A switch back
                // into SMS mode queries the server again.
                isSmsMode = !isSmsMode;
                handleSwitch();
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            }
        });
        mIvShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    // HideReturnsTransformationMethod shows the characters plainly, and
                    // PasswordTransformationMethod masks them as dots.
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowPassword.setImageResource(R.drawable.ic_cleartext_on);
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowPassword.setImageResource(R.drawable.ic_cleartext);
                }
            }
        });
        mTvSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEtPhone.getText().toString().trim();
                if(phone.isEmpty()){
                    Toast.makeText(LoginActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                    return;
                }
                // On the image-code path the code request goes out and the countdown starts at
                // once. On the captcha path nothing is sent yet: handleCallback starts the
                // countdown and the send only after the captcha succeeds.
                if (showImageCode){
                    getSmsCode();
                    mTvSmsCode.start();
                }else{
                    showCaptcha();
                }

            }
        });
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        mTvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code must match the check in onActivityResult, or the chosen
                // country code is dropped.
                startActivityForResult(new Intent(LoginActivity.this, CountryActivity.class),Constants.REQUEST_COUNTRY_CODE);
            }
        });
        mWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });
        mIvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCode();
            }
        });
        xieyiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open DiscoveryActivity with a page title and the page address.
                DiscoveryActivity.start(LoginActivity.this,"注册协议","https://app.example/index/agreement");
            }
        });
        yinsiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoveryActivity.start(LoginActivity.this,"隐私政策条款","https://app.example/index/policy");
            }
        });
    }

    /**
     * Example: overNum 0 keeps the image code and shows its views; overNum 3 hides them and routes
     * the SMS button to the captcha. On an error the image code path and its views come back.
     * A reply that arrives after a switch to password mode changes nothing there.
     */
    private void getNetShowCodeType(){

        // Posts with no parameters and expects a reply shaped like {"data":{"overNum":n}}.
        NetCon.getIntance(this).post("https://app.example/api/sms/checkIsOver",null, new NetCon.Callback() {
            @Override
            public void success(String s) {
                if (!isSmsMode) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int num = jsonObject.getJSONObject("data").getInt("overNum");
                    // Any overNum above zero selects the captcha. Zero or a negative value keeps
                    // the image code.
                    showImageCode = num>0 ? false:true;

                } catch (JSONException e) {
                    e.printStackTrace();
                    showImageCode = true;
                }
                showImageCodeView(showImageCode ? View.VISIBLE : View.GONE);
            }

            @Override
            public void error(String s) {
                showImageCode = true;
                showImageCodeView(View.VISIBLE);
            }
        });
    }
    /**
     * Dismisses any earlier dialog first, so only one captcha is open at a time. An exception
     * while building or showing it is only printed, which leaves no captcha and no countdown.
     */
    private void showCaptcha() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // 拉起验证码弹窗
            dialog = new TCaptchaDialog(this, true, cancelListener, "YOUR_CAPTCHA_APP_ID", captchaVerifyListener,null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the captcha is closed before it is solved. It only shows a toast, so ticket keeps
     * whatever value it had before.
     */
    private DialogInterface.OnCancelListener cancelListener =new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            Toast.makeText(LoginActivity.this, "关闭验证码未验证成功", Toast.LENGTH_SHORT).show();
        }
    };

    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            handleCallback(jsonObject);
        }

    };
    /**
     * A ret of 0 is success: ticket is kept for doLogin, and the ticket, randstr and phone go to
     * netCheckTicket, which asks the server to send the SMS. A ret of -1001 shows the whole
     * callback JSON in the toast, and any other value shows a generic failure. Missing keys throw,
     * and the exception is only printed.
     */
    private void  handleCallback(JSONObject jsonObject){
        try {
            int ret = jsonObject.getInt("ret");
            if (ret==0){
                ticket = jsonObject.getString("ticket");
                String randstr = jsonObject.getString("randstr");
                String phone = mEtPhone.getText().toString().trim();
                // The countdown starts as soon as the captcha succeeds, before the send request
                // replies.
                mTvSmsCode.start();

                netCheckTicket(phone,ticket,randstr);

            }else{
                String errorMsg;
                if (ret==-1001){
                    errorMsg=String.format("验证码加载错误:%s",jsonObject.toString());
                }
                else{
                    errorMsg="未验证成功";
                }
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The send reply carries overNum in the same shape as checkIsOver and is handled the same way.
     * For example, a reply with overNum 0 sets showImageCode to true and shows the image-code
     * views again.
     */
    private void netCheckTicket(String phone,String ticket,String rand){

        HashMap<String,String> map = new HashMap<>();
        map.put("ticket",ticket);
        map.put("randstr",rand);
        map.put("phone",phone);
        NetCon.getIntance(this).post("https://app.example/api/sms/send",map,new NetCon.Callback() {
            @Override
            public void success(String s) {
                if (!isSmsMode) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int num = jsonObject.getJSONObject("data").getInt("overNum");
                    showImageCode = num>0 ? false:true;

                } catch (JSONException e) {
                    e.printStackTrace();
                    showImageCode = true;
                }
                showImageCodeView(showImageCode ? View.VISIBLE : View.GONE);
            }

            @Override
            public void error(String s) {
                showImageCode = true;
                showImageCodeView(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
    /**
     * Writes into the static Constants.mWxApi. LoginSelectActivity writes the same field, so
     * whichever screen registered last supplies the instance that wxLogin uses.
     */
    private void registToWX(){
        Constants.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        Constants.mWxApi.registerApp("YOUR_WX_APP_ID");
    }
    /**
     * Relies on registToWX having set Constants.mWxApi. The request asks for the snsapi_userinfo
     * scope with state "none"; this method does not receive the authorization result.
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



    /**
     * Repeats the empty-phone check from the click handler. The image code is posted even when
     * empty, together with mUuid. A success reply is only logged, and an error shows the server's
     * text.
     */
    private void getSmsCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        // Taken from the TextView text, which onActivityResult replaces after a country is picked.
        String countryCode = mTvCountryCode.getText().toString();
        String imageCode = mEtCode.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(2));
        params.put("countryCode", countryCode);
        params.put("uuid", mUuid);
        params.put("imageCode", imageCode);
        NetCon.getIntance(this).post("https://app.example/api/user/sendCode", params, new NetCon.Callback() {
            @Override
            public void success(String content) {
                L.d(content);
            }

            @Override
            public void error(String err) {
                Toast.makeText(LoginActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * SMS mode reuses the password field for the SMS code, so the text is shown plainly and the
     * eye icon is hidden. It also hides the image-code views until getNetShowCodeType's reply
     * decides them. Password mode always uses the image code: it sets showImageCode to true and
     * clears ticket, because the captcha is only offered in SMS mode.
     */
    private void handleSwitch(){
        if (isSmsMode) {
            mEtPassword.setHint("请输入短信验证码");
            mTvLoginSwitch.setText("密码登录");
            mTopBar.setPageTitle("验证码登录");
            mTvSmsCode.setVisibility(View.VISIBLE);
            mIvShowPassword.setVisibility(View.GONE);
            mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            yinsiLayout.setVisibility(View.VISIBLE);
            phoneRegistTv.setVisibility(View.VISIBLE);
            mTvReset.setVisibility(View.GONE);
            showImageCodeView(View.GONE);
            getNetShowCodeType();
        } else {
            mEtPassword.setHint("请输入登录密码");
            mTvLoginSwitch.setText("验证码登录");
            mTopBar.setPageTitle("密码登录");
            mTvSmsCode.setVisibility(View.GONE);
            mIvShowPassword.setVisibility(View.VISIBLE);
            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mTvReset.setVisibility(View.VISIBLE);
            yinsiLayout.setVisibility(View.GONE);
            phoneRegistTv.setVisibility(View.GONE);

            showImageCodeView(View.VISIBLE);
            showImageCode = true;
            ticket = "";
        }

    }
    /**
     * The image, its input and its icon always change visibility together.
     */
    private void showImageCodeView(int visibility){
        mIvCode.setVisibility(visibility);
        mEtCode.setVisibility(visibility);
        ivCodeIcon.setVisibility(visibility);
    }

    /**
     * Checks run in this order: empty phone, then the China phone format via CodeUtils, then the
     * image code and password only when showImageCode is true. The first failing check shows a
     * toast and returns before any request is made.
     */
    private void doLogin() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        String countryCode = mTvCountryCode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if(!CodeUtils.isChinaPhoneLegal(phone)){
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(code) && showImageCode) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(password) && showImageCode) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        if (isSmsMode) {
            params.put("smsCode", password);
        } else {
            params.put("password", Tools.getMD5(password));
        }
        params.put("countryCode", countryCode);
        params.put("uuid", mUuid);

        // The image path adds the typed code. The captcha path needs a non-empty ticket, or it
        // stops with a toast.
        if (showImageCode){
            params.put("imageCode", code);
        }else{
            if (StringUtils.isEmpty(ticket)){
                Toast.makeText(this, "请进行图形验证", Toast.LENGTH_LONG).show();
                return;
            }
            params.put("ticket", ticket);
        }

        // SMS mode posts to the freeLogin endpoint and password mode to the login endpoint, both
        // under the same api base.
        String urlLogin = String.format("%s%s", "https://app.example/api/", isSmsMode ? "user/freeLogin" : "user/login");
        L.d(urlLogin);
        showLoading("加载中...");
        NetCon.getIntance(this).post(urlLogin, params, new NetCon.Callback() {
            @Override
            public void success(String content) {
                closeLoading();
                // A login succeeds only when code is 1 and data is present. Any other reply just
                // closes the loading view without a message.
                LoginBean loginBean = GsonUtil.Json2Bean(content, LoginBean.class);
                if (loginBean.getCode()==1 && loginBean.getData()!=null ){
                    // Stores the login flag, nickname, invitation code, the whole bean, the token
                    // and the uid under fixed keys. Any reader that expects these key names breaks
                    // if one is renamed.
                    Hawk.put("key.is.login",true);
                    Hawk.put("key_user_name",loginBean.getData().getNickname());
                    Hawk.put("key_user_invide_code", loginBean.getData().getMyInvitationCode());
                    Hawk.put("key.info",loginBean);
                    Hawk.put("key.token",loginBean.getData().getToken());
                    Hawk.put("key.uid",loginBean.getData().getUid());

                    PageUtils.goToActivityFinishOthers(HomeActivity.class);
                }

            }

            @Override
            public void error(String err) {
                closeLoading();
                showToast(err);

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        updateCode();
    }

    /**
     * The uuid is BaseApplication.UUID followed by a fresh random UUID. Each call loads a new
     * image under the new uuid, so the next request sends the new pair.
     */
    private void updateCode() {
        mUuid = String.format("%s%s", BaseApplication.UUID, UUID.randomUUID().toString());
        CodeUtils.showCode(mIvCode, mUuid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result data is read only for RESULT_OK with the matching request code. A cancelled
        // picker therefore leaves the country code unchanged.
        if (resultCode==RESULT_OK && requestCode==Constants.REQUEST_COUNTRY_CODE){
            String countryCode = data.getStringExtra(CountryActivity.KEY_COUNTRY_CODE);
            mTvCountryCode.setText(countryCode);
        }
    }
}
