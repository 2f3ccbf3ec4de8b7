/*
 * Second step of a phone change: it shows where the SMS code was sent, collects the code and
 * submits the change. setPhone may run before or after initView, so both write the notice text.
 * changePhone sends the typed code together with the new phone, uuid, image code and country code
 * that AddPhoneFragment stored on ModifyPhoneActivity, plus the host's oldPhone. It reports "1"
 * through FragmentCallback on any success reply and "0" on an error.
 */
package io.selvonix.lnjk.fragment;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ruffian.library.widget.RTextView;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.ModifyPhoneActivity;
import io.selvonix.lnjk.view.VerificationCodeInput;

import java.util.HashMap;
import java.util.Map;

public class InputCodeFragment extends BaseFragment {
    private RTextView tv_confirm;
    private TextView tv_code_send, tv_code_time;
    private VerificationCodeInput vi_code_input;
    private boolean canGoBack = false;
    private String phone = "";
    private View view;
    private FragmentCallback mCallback;
    /**
     * Set only when the code input reports completion; until then a confirm tap does nothing.
     */
    private  String smsCode;

    public void setCallback(FragmentCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_input_code;
    }

    @Override
    public void initView(@NonNull View view) {
        tv_code_send = view.findViewById(R.id.tv_code_send);
        // Uses the phone given to setPhone before the view existed, or the empty default.
        tv_code_send.setText(String.format("验证码已下发至%s", phone));
        vi_code_input = view.findViewById(R.id.vi_code_input);
        vi_code_input.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                smsCode = content;
            }
        });
        tv_code_time = view.findViewById(R.id.tv_code_time);
        tv_confirm = view.findViewById(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhone();
            }
        });
    }

    private void changePhone() {
        // The host must be ModifyPhoneActivity; any other activity makes this cast throw
        // ClassCastException.
        ModifyPhoneActivity parentActivity = (ModifyPhoneActivity) getActivity();
        if (!TextUtils.isEmpty(smsCode)) {
            Map<String, String> map = new HashMap<>();
            map.put("newPhone", parentActivity.newPhone);
            map.put("phone", parentActivity.oldPhone);
            map.put("smsCode", smsCode);
            map.put("uuid", parentActivity.uuid);
            map.put("imageCode", parentActivity.imageCode);
            map.put("countryCode", parentActivity.countryCode);
            NetCon.getIntance(getContext()).post("https://api.example/api/user/updatePhone", map, new NetCon.Callback() {
                @Override
                public void success(String json) {
                    // The screen may have been left while the request was on its way.
                    if (getActivity() == null) {
                        return;
                    }
                    // Any reply that reaches success counts: "1" is sent without checking the
                    // reply body.
                    if (null != mCallback) {
                        mCallback.callback(getTag(), "1");
                    }
                }

                @Override
                public void error(String msg) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (null != mCallback) {
                        mCallback.callback(getTag(), "0");
                    }
                }
            });
        }
    }

    public void setPhone(String s) {
        phone = s;
        L.e("phone from input code ==== " + s);
        // Before initView the TextView is null, so only the field is stored here and initView
        // shows it later.
        if (!TextUtils.isEmpty(phone) && null != tv_code_send) {
            tv_code_send.setText(String.format("验证码已下发至%s", phone));
        }

    }
}
