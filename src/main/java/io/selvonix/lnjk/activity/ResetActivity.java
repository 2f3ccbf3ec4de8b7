/*
 * Runs the password-reset screen, where a phone number, an SMS code and a new password are checked
 * and sent to the server. While the views are being looked up, the server's overNum answer sets
 * showImageCode. When it is true, the SMS button sends the typed image code together with mUuid.
 * When it is false, a captcha dialog must pass first, and its ticket goes out with the phone
 * number to the SMS endpoint. doReset then sends either the image code or the stored ticket,
 * depending on the same flag. mUuid is set in init and is the value CodeUtils.showCode and both
 * later requests use.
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
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.selredor.activity.BaseActivity;
import com.selredor.application.BaseApplication;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.tools.Tools;
import com.selredor.views.CountDownView;
import com.selredor.views.StatusBarUtil;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.utils.CodeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends BaseActivity {
    private EditText mEtPhone;
    private EditText mEtPassword;
    private EditText mEtCode;
    private EditText mEtSmsCode;
    private TextView mTvCountryCode;
    private ImageView mIvCode;
    private ImageView mIvShowPassword;
    private CountDownView mTvSmsCode;
    private TextView mTvReset;
    /**
     * Starts false, so the field first masks the password. The icon and the transformation method
     * switch together on each tap.
     */
    private boolean isShowPassword = false;
    private TCaptchaDialog dialog;
    private ImageView ivCodeIcon;
    /**
     * True means image-code mode and false means captcha mode. It stays true until a server reply
     * says otherwise, and every parse or network failure puts it back to true.
     */
    private boolean showImageCode = true;
    /**
     * Stays empty until a captcha succeeds in handleCallback. In captcha mode doReset stops while
     * it is still empty.
     */
    private String ticket = "";

    @Override
    protected void findviews() {
        mEtPhone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        mEtSmsCode = findViewById(R.id.et_sms_code);
        mEtPassword = findViewById(R.id.et_password);
        mTvCountryCode = findViewById(R.id.tv_country_code);
        mIvCode = findViewById(R.id.iv_verify_code);
        mIvShowPassword = findViewById(R.id.iv_show_password);
        mTvSmsCode = findViewById(R.id.tv_sms_code);
        mTvReset = findViewById(R.id.tv_reset);
        ivCodeIcon = findViewById(R.id.iv_code);
        // Sent while the views are being found so the mode is known before the first tap. Until
        // the reply comes back, showImageCode keeps its default of true.
        getNetShowCodeType();
    }

    @Override
    protected void setclick() {
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doReset();
            }
        });
        mIvShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    // HideReturnsTransformationMethod shows the text in plain form, and
                    // PasswordTransformationMethod below masks it again.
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
                // An empty phone number blocks both paths, so no captcha and no SMS request starts
                // without one.
                if (mEtPhone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ResetActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (showImageCode) {
                    getSmsCode();
                    mTvSmsCode.start();
                } else {
                    // In captcha mode the countdown starts only after the captcha is passed,
                    // inside netCheckTicket.
                    showCaptcha();
                }
            }
        });
        mTvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResetActivity.this, CountryActivity.class);
                startActivityForResult(intent, Constants.REQUEST_COUNTRY_CODE);
            }
        });
    }

    /**
     * Posts with no parameters and reads data.overNum. For example, overNum 2 makes showImageCode
     * false and hides the image-code views, while overNum 0 makes it true and shows them. A
     * missing or malformed data object also yields true and shows them. On a network error only
     * the flag is reset and the views keep their current visibility.
     */
    private void getNetShowCodeType() {
        NetCon.getIntance(this).post("https://api.service.example/api/sms/checkIsOver", null, new NetCon.Callback() {
            @Override
            public void success(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    JSONObject data = jsonObject.getJSONObject("data");
                    int overNum = data.getInt("overNum");
                    showImageCode = overNum > 0 ? false : true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    showImageCode = true;
                }
                showImageCodeView(showImageCode ? View.VISIBLE : View.GONE);
            }

            @Override
            public void error(String msg) {
                showImageCode = true;
            }
        });
    }

    /**
     * Any earlier dialog is dismissed first so only one captcha dialog is open at a time.
     * Exceptions from building or showing it are printed and swallowed.
     */
    private void showCaptcha() {
        try {
            if (dialog != null)
                dialog.dismiss();
            dialog = new TCaptchaDialog(this, true, cancelListener, "YOUR_CAPTCHA_APP_ID", captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling only shows a toast, so ticket keeps any earlier value and no SMS is requested.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            Toast.makeText(ResetActivity.this, "关闭验证码未验证成功", Toast.LENGTH_SHORT).show();
        }
    };
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        public void onVerifyCallback(JSONObject jsonObject) {
            /* jsonObject的数据结构为
             * {
             *      ret            Int       验证结果，0：验证成功。
             *      ticket         String    验证成功的票据，当且仅当 ret = 0 时 ticket 有值。
             *      randstr        String    本次验证的随机串，请求后台接口时需带上。
             * }
             */
            handleCallback(jsonObject);
        }
    };

    /**
     * With ret 0 the ticket is stored in the field for doReset and passed, with randstr and the
     * trimmed phone, to netCheckTicket. A ret of -1001 gets its own message prefix and any other
     * nonzero ret a generic one. Both append the raw JSON and are logged and toasted. JSON errors
     * are printed and end the flow silently.
     */
    private void handleCallback(JSONObject jsonObject) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                this.ticket = jsonObject.getString("ticket");
                String randstr = jsonObject.getString("randstr");
                netCheckTicket(mEtPhone.getText().toString().trim(),
                        ticket,
                        randstr);
            } else {
                String msg = "";
                if (ret == -1001) {
                    msg = String.format("验证码加载错误:%s", jsonObject.toString());
                } else {
                    msg = String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                }
                L.e("========== " + msg);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends ticket, randstr and phone to the SMS send endpoint, starting the countdown before the
     * request goes out. The reply's overNum decides the mode again, exactly as in
     * getNetShowCodeType. A network error falls back to image-code mode and also shows its views.
     */
    private void netCheckTicket(String mobile, String ticket, String randstr) {
        Map<String, String> map = new HashMap<>();
        map.put("ticket", ticket);
        map.put("randstr", randstr);
        map.put("phone", mobile);
        mTvSmsCode.start();
        NetCon.getIntance(this).post("https://api.service.example/api/sms/send", map, new NetCon.Callback() {
            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    int overNum = data.getInt("overNum");
                    showImageCode = overNum > 0 ? false : true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    showImageCode = true;
                }
                showImageCodeView(showImageCode ? View.VISIBLE : View.GONE);
            }

            @Override
            public void error(String msg) {
                showImageCode = true;
                showImageCodeView(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity. The
        // field is cleared so showCaptcha will not dismiss a stale dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * The picture, the input field and its icon always switch together, so the image-code row
     * appears or disappears as a unit.
     */
    private void showImageCodeView(int visibility) {
        mIvCode.setVisibility(visibility);
        mEtCode.setVisibility(visibility);
        ivCodeIcon.setVisibility(visibility);
    }

    /**
     * Checks run in order: phone present, phone format through CodeUtils.isChinaPhoneLegal, image
     * code only in image-code mode, then password. The first failure toasts and returns. The
     * password is trimmed and hashed with Tools.getMD5 before it is sent, and mUuid goes along
     * with every reset request.
     */
    private void doReset() {
        String phone = mEtPhone.getText().toString().trim();
        String imageCode = mEtCode.getText().toString().trim();
        String smsCode = mEtSmsCode.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        String countryCode = mTvCountryCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        } else if (!CodeUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        } else if (TextUtils.isEmpty(imageCode) && showImageCode) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("smsCode", smsCode);
        map.put("password", Tools.getMD5(password));
        map.put("countryCode", countryCode);
        map.put("uuid", mUuid);

        // The mode picks exactly one proof: imageCode in image-code mode, or the captcha ticket
        // otherwise. A captcha-mode reset with no ticket yet is stopped here, before any request.
        if (showImageCode) {
            map.put("imageCode", imageCode);
        } else {
            if (StringUtils.isEmpty(ticket)) {
                Toast.makeText(this, "请进行图形验证", Toast.LENGTH_LONG).show();
                return;
            } else
                map.put("ticket", ticket);
        }

        final String resetUrl = String.format("%s%s", "https://api.service.example/api/", "user/resetLoginPwd");
        L.d(resetUrl);
        NetCon.getIntance(this).post(resetUrl, map, new NetCon.Callback() {
            @Override
            public void success(String response) {
                L.d(response);
                BaseBean baseBean = GsonUtil.Json2Bean(response, BaseBean.class);
                // The null check covers a response that GsonUtil cannot parse. Any code other than
                // 1 leaves the screen open without a message.
                if (baseBean != null && baseBean.getCode() == 1) {
                    finish();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(ResetActivity.this, "重置失败，请重试!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Built once in init. The same string is passed to CodeUtils.showCode and sent as uuid by
     * getSmsCode and doReset.
     */
    private String mUuid;

    /**
     * Sends phone, a fixed type of 3, country code, mUuid and the image code, even when the image
     * code is empty. A success is only logged, and an error toasts the message NetCon returns.
     */
    private void getSmsCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ResetActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        String countryCode = mTvCountryCode.getText().toString();
        String imageCode = mEtCode.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", String.valueOf(3));
        map.put("countryCode", countryCode);
        map.put("uuid", mUuid);
        map.put("imageCode", imageCode);
        NetCon.getIntance(this).post("https://api.service.example/api/user/sendCode", map, new NetCon.Callback() {
            @Override
            public void success(String response) {
                L.d(response);
            }

            @Override
            public void error(String msg) {
                Toast.makeText(ResetActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset;
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        // BaseApplication.UUID and a fresh random UUID are joined with no separator, so each
        // opening of the screen gets a new value.
        mUuid = String.format("%s%s", BaseApplication.UUID, UUID.randomUUID().toString());
        CodeUtils.showCode(mIvCode, mUuid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the country picker's RESULT_OK reply is used. The picked code replaces the TextView
        // text, which getSmsCode and doReset read as countryCode.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_COUNTRY_CODE) {
            String code = data.getStringExtra(CountryActivity.KEY_COUNTRY_CODE);
            mTvCountryCode.setText(code);
        }
    }
}
