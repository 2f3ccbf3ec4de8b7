/*
 * Verifies the user's current phone number before it is changed. initView makes one id that goes
 * into the captcha image and into both requests. getSmsCode asks for an SMS code and locks its
 * button during a countdown. doVerify posts the phone, image code, SMS code, displayed country
 * code and that id. On success it stores the trimmed phone in the host's oldPhone and passes this
 * fragment's tag to the callback. The country code shown comes back from CountryActivity through
 * onActivityResult.
 */
package io.selvonix.lnjk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selredor.application.BaseApplication;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.CountryActivity;
import io.selvonix.lnjk.activity.ModifyPhoneActivity;
import io.selvonix.lnjk.bean.BaseBean;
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

public class VerifyPhoneFragment extends BaseFragment {
    private TextView mTvCountryCode;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtSmsCode;
    private TextView mTvSmsCode;
    private ImageView mIvCode;
    private TextView mConfirm;
    /**
     * Set once per initView from BaseApplication.UUID plus a random UUID. The same value is passed
     * to CodeUtils.showCode and sent as "uuid" by both the SMS request and the verify request.
     */
    private String mUuid;

    @Override
    public int getLayoutId() {
        return R.layout.layout_old_phone;
    }

    /**
     * Optional. When null, a successful check only stores the phone in the host activity.
     */
    private FragmentCallback mCallback;

    public void setCallback(FragmentCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void initView(@NonNull View view) {
        mTvCountryCode = view.findViewById(R.id.tv_country_code);
        mEtPhone = view.findViewById(R.id.et_phone);
        mEtCode = view.findViewById(R.id.et_code);
        mEtSmsCode = view.findViewById(R.id.et_sms_code);
        mTvSmsCode = view.findViewById(R.id.tv_sms_code);
        mIvCode = view.findViewById(R.id.iv_verify_code);
        mConfirm = view.findViewById(R.id.tv_confirm);
        // A recreated view gets a new random suffix and so a new captcha image.
        mUuid = BaseApplication.UUID + UUID.randomUUID().toString();
        CodeUtils.showCode(mIvCode, mUuid);
    }

    @Override
    public void setListener() {
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doVerify();
            }
        });
        mTvSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsCode();
            }
        });
        mTvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CountryActivity.class);
                // The request code must match the check in onActivityResult, or the chosen
                // country is dropped.
                startActivityForResult(intent, Constants.REQUEST_COUNTRY_CODE);
            }
        });
    }

    /**
     * Checks phone, then image code, then SMS code. The first empty one gets a toast and stops the
     * method, so no request goes out with a blank field. Trimming first means input of only spaces
     * counts as empty. The country code is sent exactly as displayed, with no check.
     */
    private void doVerify() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }

        String imageCode = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            Toast.makeText(getContext(), "请输入图形验证码", Toast.LENGTH_LONG).show();
            return;
        }

        String smsCode = mEtSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(getContext(), "请输入短信", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("imageCode", imageCode);
        params.put("smsCode", smsCode);
        params.put("countryCode", mTvCountryCode.getText().toString());
        params.put("uuid", mUuid);

        NetCon.getIntance(getContext()).post("https://health.example/api/user/checkOldPhone", params, new NetCon.Callback() {
            @Override
            public void success(String json) {
                // The screen may have been left while the request was on its way.
                if (getActivity() == null) {
                    return;
                }
                ((ModifyPhoneActivity) getActivity()).oldPhone = mEtPhone.getText().toString().trim();
                if (mCallback != null) {
                    // The callback gets this fragment's tag as its argument.
                    mCallback.callback(getTag());
                }
            }

            @Override
            public void error(String error) {
                // Shows the error text that NetCon passed back.
                showToast(error);
            }
        });


    }

    /**
     * Only the phone is required. The image code is sent even when empty, and "type" is always 5.
     * The countdown starts only when the response parses to a BaseBean whose code is 1. Any other
     * code, or a body that does not parse, leaves the button as it is.
     */
    private void getSmsCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        String countryCode = mTvCountryCode.getText().toString();
        String imageCode = mEtCode.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(5));
        params.put("countryCode", countryCode);
        params.put("uuid", mUuid);
        params.put("imageCode", imageCode);

        NetCon.getIntance(getContext()).post("https://health.example/api/user/sendCode", params, new NetCon.Callback() {
            @Override
            public void success(String json) {
                L.d(json);
                BaseBean baseBean = GsonUtil.Json2Bean(json, BaseBean.class);
                if (baseBean != null) {
                    if (baseBean.getCode() == 1) {
                        // Locks the SMS button for 60 seconds.
                        clockButton(60);
                    }
                }
            }

            @Override
            public void error(String error) {
                showToast(error);
            }
        });

    }

    /**
     * Counts down on an io thread, one value per second, and shows each value on the main thread.
     * With second = 60 the button reads "60s", "59s" … "1s". About 60 s later onComplete sets the
     * resend text and makes the button clickable again.
     */
    private void clockButton(final int second) {
        Consumer<Object> disable = new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                // Runs at subscription, so the button is unclickable before the first value
                // arrives and a second tap cannot start another countdown.
                mTvSmsCode.setClickable(false);
            }
        };

        final Subscriber<Integer> subscriber = new Subscriber<Integer>() {

            @Override
            public void onSubscribe(Subscription s) {
                // The source emits `second` values, so asking for `second + 1` covers all of them
                // (61 for 60) and the buffer never holds any back.
                s.request(second + 1);
            }

            @Override
            public void onNext(Integer integer) {
                // For example, 42 is shown as "42s".
                mTvSmsCode.setText(String.format("%ss", integer));
            }

            @Override
            public void onError(Throwable t) {
                Log.e("FlowableSubscriber", "onError: ");
            }

            @Override
            public void onComplete() {
                Log.d("FlowableSubscriber", "onComplete: ");
                // Runs only after the last value, putting the button back to its resend state.
                mTvSmsCode.setText("重新发送");
                mTvSmsCode.setClickable(true);
            }
        };

        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                // Emits second down to 1 and sleeps 1000 ms after each, including the last. This
                // keeps "1s" on screen for about a second before completion.
                for (int i = second; i > 0; i--) {
                    emitter.onNext(i);
                    Thread.sleep(1000);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel result, or any other request code, leaves the displayed country code unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_COUNTRY_CODE) {
                // This string becomes the countryCode that both requests send.
                String countryCode = data.getStringExtra(CountryActivity.KEY_COUNTRY_CODE);
                mTvCountryCode.setText(countryCode);
            }
        }
    }
}
