/*
 * Result screen built from the activity_authentication_fail layout, offering two exits. The top
 * bar's finish action routes to HomeActivity through PageUtils.goToActivityFinishOthers. The btt
 * button restarts certification by opening CertificationActivity. All wiring happens in findviews,
 * while setclick and init add nothing.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.view.View;

import com.ruffian.library.widget.RTextView;
import com.selredor.activity.BaseActivity;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.certification.CertificationActivity;
import io.selvonix.lnjk.tools.PageUtils;

public class AuthenticationFailActivity extends BaseActivity {
    private CommonTopBar topBar;
    private RTextView btt;

    @Override
    protected void findviews() {
        topBar = findViewById(R.id.topBar);
        btt = findViewById(R.id.btt);
        topBar.setOnFinishClickListener(new CommonTopBar.OnFinishClickListener() {
            @Override
            public void onFinish() {
                PageUtils.goToActivityFinishOthers(HomeActivity.class);
            }
        });
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts CertificationActivity, then finish() removes this screen so that pressing
                // back from the new attempt does not return to the failure page.
                Intent intent = new Intent(AuthenticationFailActivity.this, CertificationActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void setclick() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication_fail;
    }

    @Override
    public void init() {

    }

}
