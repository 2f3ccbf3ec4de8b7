/*
 * Result screen built from the activity_authentication_success layout whose only wired action is
 * the top bar's finish, which hands off to PageUtils.goToActivityFinishOthers with HomeActivity.
 */
package io.selvonix.lnjk.activity;

import com.selredor.activity.BaseActivity;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.tools.PageUtils;

public class AuthenticationSuccessActivity extends BaseActivity {
    private CommonTopBar topBar;

    @Override
    protected void findviews() {
        topBar = findViewById(R.id.topBar);
        // Registered right after the lookup, since topBar stays null until findViewById assigns
        // it.
        topBar.setOnFinishClickListener(new CommonTopBar.OnFinishClickListener() {
            @Override
            public void onFinish() {
                PageUtils.goToActivityFinishOthers(HomeActivity.class);
            }
        });


    }

    @Override
    protected void setclick() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication_success;
    }

    @Override
    public void init() {

    }

}
