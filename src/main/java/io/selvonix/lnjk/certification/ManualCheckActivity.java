/*
 * A screen showing only a top bar, built from the activity_manual_check layout. It sets a light
 * status bar in init. Tapping the bar's finish action is the only way forward, and it leads to
 * HomeActivity.
 */
package io.selvonix.lnjk.certification;

import com.selredor.activity.BaseActivity;
import com.selredor.views.CommonTopBar;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.tools.PageUtils;

/**
 * Screen with only a top bar. Its finish action opens HomeActivity and closes the other
 * activities.
 */
public class ManualCheckActivity extends BaseActivity {

    private CommonTopBar mTopBar;

    @Override
    protected void findviews() {
        mTopBar = findViewById(R.id.topBar);
    }

    @Override
    protected void setclick() {
        // The anonymous listener replaces whatever finish behaviour the top bar would otherwise
        // have.
        mTopBar.setOnFinishClickListener(new CommonTopBar.OnFinishClickListener() {
            @Override
            public void onFinish() {
                PageUtils.goToActivityFinishOthers(HomeActivity.class);
            }
        });
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual_check;
    }

}
