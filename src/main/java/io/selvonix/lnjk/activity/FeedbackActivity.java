/*
 * Lets the user type feedback and posts it to the server. A TextWatcher keeps a live "n/200"
 * counter, and upload checks the length before sending the text. The page closes only when the
 * JSON reply has code 1.
 */
package io.selvonix.lnjk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.ruffian.library.widget.REditText;
import com.ruffian.library.widget.RTextView;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    REditText editText;
    private TextView mTvCount;
    RTextView submitRT;

    @Override
    protected void findviews() {
        submitRT = findViewById(R.id.tv_submit);
        editText = findViewById(R.id.editText);
        mTvCount = findViewById(R.id.tv_count);
        submitRT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Above 200 the counter keeps its last value and a toast is shown instead. This
                // watcher does not block input, so upload checks the limit again.
                int length = s.length();
                if (length <= 200) {
                    mTvCount.setText(length + "/200");
                } else {
                    Toast.makeText(FeedbackActivity.this, "最多200字", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }

    public void upload() {
        String content = editText.getText().toString();
        // Length counts UTF-16 chars. Content under 3 or over 200 chars is rejected before any
        // request is sent.
        if (content.length() < 3) {
            showToast("至少3个字");
            return;
        }
        if (content.length() > 200) {
            showToast("最多200字");
            return;
        }
        // The only parameter sent is the raw text, including any leading or trailing spaces.
        Map<String, String> params = new HashMap();
        params.put("content", content);
        NetCon.getIntance(this).post("https://health-app.example/api/suggest/add", params, new NetCon.Callback() {
            @Override
            public void success(String response) {
                // A reply with any other code, or one that fails to parse, leaves the page open
                // with no message, so the user can retry.
                try {
                    JSONObject ob = new JSONObject(response);
                    if (ob.getInt("code") == 1) {
                        ToastUtils.showShort(ob.getString("message"));
                        finish();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void error(String response) {
                // The raw error string is shown as a toast and the page stays open.
                ToastUtils.showShort(response);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setclick() {

    }

}
