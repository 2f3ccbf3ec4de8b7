/*
 * Collects a new phone number, country code and image verification code, and asks the server to
 * send an SMS code to that number. initView builds a uuid for this view and shows the image code
 * for it, and setListener wires the send tap and the country-picker tap. When a send request gets
 * a success reply, the inputs are copied into the hosting ModifyPhoneActivity, where
 * InputCodeFragment.changePhone later reads them. The phone is reported through FragmentCallback
 * only when that reply has code 1.
 */
package io.selvonix.lnjk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AddPhoneFragment extends BaseFragment {

    /**
     * Set by the host through setCallback; while it is null, a successful send is not reported
     * anywhere.
     */
    private FragmentCallback mCallback;
    private TextView mTvCountryCode;
    private EditText mEtPhone;
    private EditText mEtCode;
    private ImageView mIvCode;
    private TextView mTvSmsCode;
    private String mUuid;
    private String mPhone;

    public void setCallback(FragmentCallback callback) {
        mCallback = callback;
    }

    @Override
    public void initView(@NonNull View view) {
        mTvCountryCode = view.findViewById(R.id.tv_country_code);
        mEtPhone = view.findViewById(R.id.et_phone);
        mEtCode = view.findViewById(R.id.et_code);
        mTvSmsCode = view.findViewById(R.id.tv_sms_code);
        mIvCode = view.findViewById(R.id.iv_verify_code);
        mTvSmsCode = view.findViewById(R.id.tv_get_code);

        // The uuid ties the shown image code to the later requests: getSmsCode sends it and the
        // host keeps it for the phone-change request, so it must stay the same for the life of
        // this view.
        mUuid = BaseApplication.UUID + UUID.randomUUID().toString();
        CodeUtils.showCode(mIvCode, mUuid);
    }

    @Override
    public void setListener() {
        mTvSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        mTvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same request code is checked in onActivityResult.
                startActivityForResult(new Intent(v.getContext(), CountryActivity.class), Constants.REQUEST_COUNTRY_CODE);
            }
        });
    }

    private void getSmsCode() {
        // Kept in a field so the asynchronous success callback reads the same value that was sent.
        mPhone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        // Sent exactly as shown, without trimming; the layout's initial text is used until a pick
        // from CountryActivity replaces it.
        String countryCode = mTvCountryCode.getText().toString();
        // An empty image code is not checked here and is sent as an empty string.
        String imageCode = mEtCode.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", mPhone);
        map.put("type", String.valueOf(4));
        map.put("countryCode", countryCode);
        map.put("uuid", mUuid);
        map.put("imageCode", imageCode);
        NetCon.getIntance(getContext()).post("https://api.example/api/user/sendCode", map, new NetCon.Callback() {
            @Override
            public void success(String json) {
                L.d(json);
                BaseBean baseBean = GsonUtil.Json2Bean(json, BaseBean.class);
                // The screen may have been left while the request was on its way.
                if (getActivity() == null) {
                    return;
                }
                ((ModifyPhoneActivity) getActivity()).newPhone = mPhone;
                ((ModifyPhoneActivity) getActivity()).countryCode = countryCode;
                ((ModifyPhoneActivity) getActivity()).uuid = mUuid;
                ((ModifyPhoneActivity) getActivity()).imageCode = mEtCode.getText().toString().trim();
                // The host fields above are written for every success reply, even one that fails
                // to parse, but the callback fires only for a parsed reply with code 1, passing
                // this fragment's tag and the phone.
                if (baseBean != null && baseBean.getCode() == 1 && null != mCallback) {
                    L.e("phone from new phoni====" + mPhone);
                    mCallback.callback(getTag(), mPhone);
                }
            }

            @Override
            public void error(String msg) {
                // A failure only shows a toast; nothing is stored on the host and the callback is
                // not called.
                showToast(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the country request changes the shown country code, read from
        // the CountryActivity.KEY_COUNTRY_CODE extra.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_COUNTRY_CODE) {
            // The returned value is shown as is and goes out with the next code request.
            String code = data.getStringExtra(CountryActivity.KEY_COUNTRY_CODE);
            mTvCountryCode.setText(code);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_new_phone;
    }
}
