/*
 * Shows the outcome of a phone number change: a success or failure icon, the new number on
 * success, and a button whose label depends on the outcome. setResult may be called before or
 * after the view exists: it stores the values and updates only the views already found, and
 * initView applies the stored values once the views are found. Pressing the button passes this
 * fragment's tag and "1" or "0" to the callback set by setCallback.
 */
package io.selvonix.lnjk.fragment;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruffian.library.widget.RTextView;
import com.selredor.fragment.BaseFragment;

import io.selvonix.lnjk.R;

public class ModifyResultFragment extends BaseFragment {

    private ImageView mIvResult;
    private TextView mTvNumber;
    private TextView mTvResult;
    private RTextView tv_confirm;
    private View view;

    private String number;
    private boolean result;
    private FragmentCallback mCallback;

    public void setCallback(FragmentCallback callback) {
        mCallback = callback;
    }

    @Override
    public void initView(@NonNull View view) {

        mIvResult = view.findViewById(R.id.imageView3);
        mTvResult = view.findViewById(R.id.textView20);
        mTvNumber = view.findViewById(R.id.textView21);
        tv_confirm = view.findViewById(R.id.tv_confirm);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the press does nothing.
                if (mCallback!=null)
                    mCallback.callback(getTag(),result?"1":"0");
            }
        });

        // Replays values stored by an earlier setResult; if it was never called, result is false
        // and number is null, so the failure look is shown.
        setResult(result,number);
    }



    public void setResult(boolean result, String number){
        this.result = result;
        this.number = number;
        if (mTvNumber!=null)
            mTvNumber.setText(number);

        // The failure branch does not set the message text, so it keeps whatever it held before.
        if (this.result){
            if (mIvResult!=null)
                mIvResult.setImageResource(R.drawable.ic_modify_success);
            if (mTvResult!=null)
                mTvResult.setText("手机号更换成功，新的登录账号");
            if (mTvNumber!=null)
                mTvNumber.setVisibility(View.VISIBLE);
            if (tv_confirm!=null)
                tv_confirm.setText("完成");
        }else {
            if (mIvResult!=null)
                mIvResult.setImageResource(R.drawable.ic_modify_failed);
            if (mTvNumber!=null)
                mTvNumber.setVisibility(View.INVISIBLE);
            if (tv_confirm!=null)
                tv_confirm.setText("重新修改");
        }
    }

    @Override
    public int getLayoutId() {

        return R.layout.layout_modify_state;
    }

    public void setResult(String s) {
    }
}
