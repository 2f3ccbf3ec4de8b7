// Stand-in for the Tencent captcha SDK's dialog (not served by the registry): confirming passes with a fresh random ticket; cancelling calls the cancel listener.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TCaptchaDialog extends Dialog {

    private final TCaptchaVerifyListener listener;

    /**
     * The appId and params are ignored here: the Tencent SDK shows its captcha for that app, while
     * this stub shows a plain confirm and cancel pair that always passes on confirm.
     */
    public TCaptchaDialog(Context context, boolean cancelable, OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String params) {
        super(context, cancelable, cancelListener);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(getContext());
        message.setText("安全验证");
        root.addView(message);
        Button confirm = new Button(getContext());
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", 0);
                    result.put("ticket", UUID.randomUUID().toString().replace("-", ""));
                    result.put("randstr", "@" + UUID.randomUUID().toString().substring(0, 6));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onVerifyCallback(result);
            }
        });
        root.addView(confirm);
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }
}
