/*
 * Links a phone number to the open id received in the launching intent and signs the user in. On
 * init a fresh uuid is made and its image code shown; the SMS request and the bind request both
 * send that uuid with the typed image code, and tapping the image makes a new uuid for both. The
 * country picker returns a code into the country text, which both requests read. A successful SMS
 * request starts a 60-second countdown on the send button, and a successful bind stores the
 * session and opens the home screen.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.application.BaseApplication;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.CommonTopBar;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.tools.PageUtils;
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

public class BindPhoneActivity extends BaseActivity {
    private CommonTopBar mTopBar;
    private EditText mEtCode;
    private ImageView mIvCode;
    private EditText mEtPhone;
    private TextView mTvCountryCode;
    private String mOpenId;
    private EditText mEtSmsCode;
    private ImageView mIvShowPassword;
    private TextView mTvSmsCode;
    private boolean isShowPassword = false;
    private TextView mTvLogin;

    @Override
    protected void findviews() {
        mTopBar = findViewById(R.id.topBar);
        mEtCode = findViewById(R.id.et_code);
        mTvCountryCode = findViewById(R.id.tv_country_code);
        mEtPhone = findViewById(R.id.et_phone);
        mEtSmsCode = findViewById(R.id.et_password);
        mIvShowPassword = findViewById(R.id.iv_show_password);
        mTvSmsCode = findViewById(R.id.tv_sms_code);
        mIvCode = findViewById(R.id.iv_verify_code);
        mTvLogin = findViewById(R.id.tv_device_add);
    }

    @Override
    protected void setclick() {
        mTvSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSmsCode checks the phone again, so it also rejects an empty number if called
                // from elsewhere.
                if (mEtPhone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    getSmsCode();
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
                // The request code has to match the check in onActivityResult, or the chosen
                // country code is ignored.
                startActivityForResult(new Intent(BindPhoneActivity.this, CountryActivity.class), Constants.REQUEST_COUNTRY_CODE);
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
     * Posts phone, type 7, country code, the current uuid and the typed image code to
     * user/sendCode; the image code is not checked here, so an empty one is sent as is. A reply
     * with code 1 locks the send button for 60 seconds; any other parsed reply changes nothing on
     * screen.
     */
    private void getSmsCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        // Taken from the country text view as shown, which the picker result in onActivityResult
        // updates.
        String country = mTvCountryCode.getText().toString();
        String code = mEtCode.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", String.valueOf(7));
        map.put("countryCode", country);
        map.put("uuid", mUuid);
        map.put("imageCode", code);
        String urlSms = String.format("%s%s", "https://health.example/api/", "user/sendCode");
        NetCon.getIntance(this).post(urlSms, map, new NetCon.Callback() {
            @Override
            public void success(String response) {
                L.d(response);
                BaseBean baseBean = GsonUtil.Json2Bean(response, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    clockButton(60);
                }
            }

            @Override
            public void error(String message) {
                Toast.makeText(BindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts down on an io thread and shows each value on the main thread, then restores the
     * button. With second 60 the emitter sends 60, 59, …, 1 and sleeps one second after each, so
     * the label runs "60s" to "1s" and turns back to the resend text about 60 seconds after the
     * start.
     */
    private void clockButton(final int second) {
        Consumer<Subscription> onSubscribeConsumer = new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // The button is disabled as soon as the subscription is made, so a tap during the
                // countdown cannot send another request.
                mTvSmsCode.setClickable(false);
            }
        };
        Subscriber<Integer> subscriber = new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Demand exceeds the second values the emitter sends, so every value and the
                // completion reach onNext and onComplete.
                s.request(second + 1);
            }

            @Override
            public void onNext(Integer integer) {
                mTvSmsCode.setText(String.format("%ss", integer));
            }

            @Override
            public void onError(Throwable t) {
                // An error only logs; onComplete is then not called, so the button keeps its last
                // text and stays unclickable.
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
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                int countDown = second;
                while (countDown > 0) {
                    emitter.onNext(countDown);
                    countDown--;
                    Thread.sleep(1000);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(onSubscribeConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }


    /**
     * Checks phone, image code and SMS code in that order, stopping at the first empty one with a
     * toast, then posts them with the country code, current uuid and open id to user/bindwx.
     */
    private void doLogin() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String smsCode = mEtSmsCode.getText().toString().trim();
        String country = mTvCountryCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }

        // mEtCode holds the image code and mEtSmsCode (layout id et_password) holds the SMS code,
        // which is sent as smsCode.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(BindPhoneActivity.this, "请输入图形验证码", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(BindPhoneActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params.put("countryCode", country);
        params.put("uuid", mUuid);
        // Read from the launching intent in init; getStringExtra gives null when the extra was not
        // passed.
        params.put("wxOpenId", mOpenId);
        params.put("imageCode", code);
        String url = String.format("%s%s", "https://health.example/api/", "user/bindwx");
        L.d(url);
        NetCon.getIntance(this).post(url, params, new NetCon.Callback() {
            @Override
            public void success(String response) {
                LoginBean bean = GsonUtil.Json2Bean(response, LoginBean.class);
                // Success needs code 1 and a data block; any other parsed reply leaves the screen
                // as it is with no message.
                if (bean != null && bean.getCode() == 1 && bean.getData() != null) {
                    // These Hawk entries make up the signed-in session; DiscoveryActivity appends
                    // key.token and key.uid to health.example URLs.
                    Hawk.put("key.is.login", true);
                    Hawk.put("key_user_name", bean.getData().getNickname());
                    Hawk.put("key_user_invide_code", bean.getData().getMyInvitationCode());
                    Hawk.put("key.info", bean);
                    Hawk.put("key.token", bean.getData().getToken());
                    Hawk.put("key.uid", bean.getData().getUid());
                    PageUtils.goToActivityFinishOthers(HomeActivity.class);
                }
            }

            @Override
            public void error(String message) {
                // A fixed message replaces whatever error the network layer reports.
                Toast.makeText(BindPhoneActivity.this, "绑定失败，请重试!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        mOpenId = getIntent().getStringExtra("openId");
        // Loading an image code here sets mUuid before either request can be sent.
        updateCode();

    }

    /**
     * Shared by the shown image code, the SMS request and the bind request; each updateCode call
     * replaces it, so both requests carry the uuid of the image currently on screen.
     */
    private String mUuid;

    private void updateCode() {
        // The application-wide UUID followed directly by a random one, e.g. prefix P gives "P"
        // plus a 36-character random uuid, with no separator.
        mUuid = String.format("%s%s", BaseApplication.UUID, UUID.randomUUID().toString());
        CodeUtils.showCode(mIvCode, mUuid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press from the picker returns without RESULT_OK, so the shown code stays; the
        // picker sets OK only together with the code extra.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_COUNTRY_CODE) {
            String countryCode = data.getStringExtra(CountryActivity.KEY_COUNTRY_CODE);
            mTvCountryCode.setText(countryCode);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }
}
