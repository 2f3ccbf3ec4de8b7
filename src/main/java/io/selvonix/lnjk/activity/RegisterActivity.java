/*
 * Registers a new account with a phone number, an image code, an SMS code and a password.
 * updateCode generates a random key that names the captcha image, and that key is sent with both
 * the SMS request and the register request, so the typed image code must belong to the last image
 * shown. getSmsCode asks the server to send a code; if the server answers with code 1, clockButton
 * locks the SMS button behind a 60-second countdown. doRegister checks the fields and posts them;
 * on code 1 it stores the returned user data with Hawk and moves on to PersonalInfoActivity.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.application.BaseApplication;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.NetCon;
import com.selredor.tools.Tools;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.utils.CodeUtils;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class RegisterActivity extends BaseActivity {

    private ImageView mIvBack;
    private TextView mTvHasAccount;
    private TextView mTvProtocol;
    private TextView mTvCountryCode;
    private EditText mEtPhone, mEtCode;
    private TextView mTvSmsCode;
    private EditText mSmsCode;
    private EditText mEtPassword;
    private ImageView mIvShowPassword;
    private EditText mEtInvitation;
    private ImageView mIvCode;
    private TextView mTvRegister;
    /**
     * false means the password field is masked; each tap on the eye icon flips it.
     */
    private boolean isShowPassword = false;
    /**
     * Key of the captcha image now shown. updateCode replaces it each time, so a code read from an
     * older image no longer matches.
     */
    private String mUuid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void findviews() {
        mIvBack = findViewById(R.id.iv_back);
        mTvHasAccount = findViewById(R.id.tv_has_account);
        mTvProtocol = findViewById(R.id.tv_protocol);
        mTvCountryCode = findViewById(R.id.tv_country_code);
        mIvShowPassword = findViewById(R.id.iv_show_password);
        mTvSmsCode = findViewById(R.id.tv_sms_code);
        mEtPhone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        mSmsCode = findViewById(R.id.et_sms_code);
        mEtPassword = findViewById(R.id.et_password);
        mEtInvitation = findViewById(R.id.et_invitation);
        mIvCode = findViewById(R.id.iv_verify_code);
        mTvRegister = findViewById(R.id.tv_register);
    }

    @Override
    protected void setclick() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTvHasAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, CountryActivity.class);
                // The chosen code comes back through onActivityResult under the same request code.
                startActivityForResult(intent, Constants.REQUEST_COUNTRY_CODE);
            }
        });

        mTvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(getApplicationContext(), "注册协议",
                        "https://health.example/index/agreement");
            }
        });

        mIvShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod masks it again.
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
                // Only emptiness is checked here; the phone format check runs in doRegister.
                if (mEtPhone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                getSmsCode();
            }
        });

        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        mIvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCode();
            }
        });

    }

    /**
     * Checks run in order: phone present, phone format via CodeUtils.isChinaPhoneLegal, image
     * code, SMS code, then password. The first failure shows a toast and stops before any request.
     */
    private void doRegister() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if (!CodeUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        // The country code is sent exactly as the label currently shows it, without trimming.
        String countryCode = mTvCountryCode.getText().toString();
        String imageCode = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            Toast.makeText(this, "请输入图形验证码", Toast.LENGTH_LONG).show();
            return;
        }

        String smsCode = mSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_LONG).show();
            return;
        }

        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        int length = password.length();
        // Only the length is checked, after trimming: "abc12" (5 characters) and any 19-character
        // password fail, while 6 to 18 characters pass.
        if (length < 6 || length > 18) {
            ToastUtils.showShort("密码长度6-18位，数字、字母组合");
            return;
        }


        String invitationCode = mEtInvitation.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("countryCode", countryCode);
        map.put("imageCode", imageCode);
        map.put("uuid", mUuid);
        map.put("smsCode", smsCode);
        // The password is sent as the value Tools.getMD5 returns, not as typed.
        map.put("password", Tools.getMD5(password));
        // The invitation code may be empty, in which case an empty string is sent.
        map.put("invitationCode", invitationCode);

        // Both callbacks call closeLoading, so the loading dialog ends on success and on error
        // alike.
        showLoading("加载中...");
        NetCon.getIntance(this).post("https://health.example/api/user/register", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                closeLoading();
                LoginBean bean = GsonUtil.Json2Bean(result, LoginBean.class);
                // Only code 1 counts as success. The nickname, invitation code, uid, token and the
                // whole bean are saved under separate Hawk keys before the profile screen opens,
                // and finishing here stops back from returning to this form. Any other code just
                // closes the dialog, with no message.
                if (bean != null && bean.getCode() == 1) {
                    Hawk.put("key_user_name", bean.getData().getNickname());
                    Hawk.put("key_user_invide_code", bean.getData().getMyInvitationCode());

                    Hawk.put("key.uid", bean.getData().getUid());
                    Hawk.put("key.info", bean);
                    Hawk.put("key.token", bean.getData().getToken());
                    startActivity(new Intent(RegisterActivity.this, PersonalInfoActivity.class));
                    finish();
                }
            }

            @Override
            public void error(String error) {
                closeLoading();
                showToast(error);
            }
        });
    }

    private void getSmsCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }

        String countryCode = mTvCountryCode.getText().toString();
        String imageCode = mEtCode.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // type is 1 for every request sent from this screen.
        map.put("type", String.valueOf(1));
        map.put("countryCode", countryCode);
        map.put("uuid", mUuid);
        // Unlike in doRegister, the image code is not checked for emptiness here.
        map.put("imageCode", imageCode);
        NetCon.getIntance(this).post("https://health.example/api/user/sendCode", map,
                new NetCon.Callback() {
                    @Override
                    public void success(String result) {
                        BaseBean bean = GsonUtil.Json2Bean(result, BaseBean.class);
                        if (bean != null && bean.getCode() == 1) {
                            // The countdown starts only on code 1; after any other code the button
                            // stays clickable.
                            clockButton(60);
                        }
                    }

                    @Override
                    public void error(String error) {
                        Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        // A captcha image loads as soon as the screen starts, so mUuid is set before either
        // request can be sent.
        updateCode();
    }

    private void updateCode() {
        // The key joins the app-wide BaseApplication.UUID with a fresh random UUID string, and
        // CodeUtils.showCode loads the matching image into mIvCode.
        mUuid = String.format("%s%s", BaseApplication.UUID, UUID.randomUUID().toString());
        CodeUtils.showCode(mIvCode, mUuid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is tested first, so data is read only when the country picker returned
        // RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_COUNTRY_CODE) {
            String code = data.getStringExtra(CountryActivity.KEY_COUNTRY_CODE);
            mTvCountryCode.setText(code);
        }
    }

    /**
     * Counts down on the SMS button. The Flowable emits second down to 1 on an io thread, one
     * value per second, and observeOn hands each number to the main thread. With second = 60 the
     * label shows "60s", "59s" … "1s", then "重新发送" about a second later, when the button becomes
     * clickable again.
     */
    private void clockButton(int second) {
        // Runs when the subscription starts and disables the button, so a tap during the countdown
        // cannot start another.
        Consumer consumer = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                mTvSmsCode.setClickable(false);
            }
        };

        Subscriber subscriber = new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Requests second + 1 items, for example 61 for 60, one more than the values
                // emitted, so demand never runs out before completion.
                s.request(second + 1);
            }

            @Override
            public void onNext(Integer integer) {
                mTvSmsCode.setText(String.format("%ss", integer));
            }

            @Override
            public void onError(Throwable t) {
                Log.e("FlowableSubscriber", "onError: ");
            }

            @Override
            public void onComplete() {
                Log.d("FlowableSubscriber", "onComplete: ");
                mTvSmsCode.setText("重新发送");
                mTvSmsCode.setClickable(true);
            }
        };

        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                // 循环发送事件
                for (int i = second; i > 0; i--) {
                    e.onNext(i);
                    // Each value is sent before the sleep, so the first number shows at once and
                    // completion comes one second after the last.
                    Thread.sleep(1000);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(consumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


}
