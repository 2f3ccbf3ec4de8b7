package io.selvonix.lnjk.certification;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.ruffian.library.widget.RTextView;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.NetCon;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.tools.PageUtils;

/**
 * Shown after a failed face check, with three exits. The top bar's finish goes to HomeActivity via
 * PageUtils. Retry opens CertificationActivity and closes this screen. Manual review asks the
 * server first, then opens ManualCheckActivity.
 */
public class AuthenticationFailActivity extends BaseActivity {
    private CommonTopBar topBar;
    private RTextView btn_re_authentication, btn_manual_check;

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication_fail;
    }

    @Override
    public void init() {

    }

    @Override
    protected void findviews() {
        topBar = findViewById(R.id.topBar);
        btn_re_authentication = findViewById(R.id.btn_re_authentication);
        btn_manual_check = findViewById(R.id.btn_manual_check);

    }

    @Override
    protected void setclick() {
        topBar.setOnFinishClickListener(new CommonTopBar.OnFinishClickListener() {
            @Override
            public void onFinish() {
                // Hands HomeActivity to PageUtils.goToActivityFinishOthers instead of just
                // finishing this screen.
                PageUtils.goToActivityFinishOthers(HomeActivity.class);
            }

        });
        btn_re_authentication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes after starting the retry flow, so this fail screen is not left on the
                // back stack.
                Intent intent = new Intent(AuthenticationFailActivity.this, CertificationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btn_manual_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manualCheck();
            }
        });
    }

    /**
     * 申请人工审核，然后进入人工审核页面
     */
    private void manualCheck() {
        // Only a reply with code 1 moves on; any other code leaves the user here with no message.
        // A network error also opens ManualCheckActivity and finishes.
        NetCon.getIntance(this).get("https://api.health-app.example/api/user/manualView", new NetCon.Callback() {
            @Override
            public void success(String body) {
                BaseBean baseBean = GsonUtils.fromJson(body, BaseBean.class);
                if (baseBean.getCode() == 1) {
                    startActivity(new Intent(AuthenticationFailActivity.this, ManualCheckActivity.class));
                    finish();
                }
            }

            @Override
            public void error(String e) {
                startActivity(new Intent(AuthenticationFailActivity.this, ManualCheckActivity.class));
                finish();
            }
        });
    }
}
