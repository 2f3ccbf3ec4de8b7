package io.selvonix.lnjk.certification;

import com.selredor.activity.BaseActivity;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.tools.PageUtils;

/**
 * Shown after a successful face check. Its only action is the top bar's finish, which goes to
 * HomeActivity via PageUtils.
 */
public class AuthenticationSuccessActivity extends BaseActivity {
    private CommonTopBar topBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication_success;
    }

    @Override
    public void init() {

    }

    @Override
    protected void findviews() {
        topBar = findViewById(R.id.topBar);
        // The listener is attached here in findviews, right after the lookup; setclick below is
        // left empty.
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

}
