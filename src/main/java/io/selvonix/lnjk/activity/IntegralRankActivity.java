/*
 * Hosts two ranking tabs in a ViewPager: personal ranking and per-department average. Each tab is
 * an IntegralRankFragment, and a boolean flag tells it which kind it is. mTitles and mFragments
 * are passed together to ViewPagerAdapter, and init only switches the status bar to light mode.
 */
package io.selvonix.lnjk.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.selredor.activity.BaseActivity;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.ViewPagerAdapter;
import io.selvonix.lnjk.fragment.IntegralRankFragment;

public class IntegralRankActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private String[] mTitles = {"个人排行", "部门人均排行"};
    /**
     * Created along with the activity: true at index 0 is the personal tab and false at index 1 is
     * the department tab, in the same order as mTitles.
     */
    private Fragment[] mFragments = {
            IntegralRankFragment.newInstance(true),
            IntegralRankFragment.newInstance(false)
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral_rank;
    }

    @Override
    protected void findviews() {
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);

        // Linked before the adapter is set; setupWithViewPager follows adapter changes, so the
        // tabs take their titles from the adapter set next.
        mTabLayout.setupWithViewPager(mViewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
        mViewPager.setAdapter(adapter);
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }
}
