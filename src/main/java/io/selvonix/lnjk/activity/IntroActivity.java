/*
 * Shows a four-page swipeable introduction, then hands off to the login selection screen. init
 * builds the pages with createView and gives them to a ViewPager through IntroPagerAdapter. A page
 * listener widens a progress bar and reveals the next button only on the last page. Tapping that
 * button stores a flag with Hawk under "key_intro", starts LoginSelectActivity and finishes this
 * activity.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.utils.Utils;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.IntroPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {


    private ViewPager pager;
    /**
     * Page views in display order; its size decides which position counts as the last page.
     */
    private List<View> viewList = new ArrayList<>();
    private IntroPagerAdapter adapter;
    private View viewDotProgress;
    private TextView mTvNext;

    @Override
    protected void findviews() {
        pager = findViewById(R.id.pager);
        viewDotProgress = findViewById(R.id.view_dot_progress);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    public void init() {
        viewList.add(createView(0));
        viewList.add(createView(1));
        viewList.add(createView(2));

        // The last page is kept in a local so its next button can be looked up once the pager is
        // set up.
        View endView = createView(3);
        viewList.add(endView);
        adapter = new IntroPagerAdapter(this,viewList);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Width grows 8 dp per page from 16 dp: position 0 gives 16 dp and position 3
                // gives 40 dp, converted to pixels before being applied.
                float progressWidth = Utils.convertDpToPixel((position * 8) + 16);
                // The cast requires the progress view to sit in a RelativeLayout; calling
                // setLayoutParams again makes the new width take effect on the next layout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewDotProgress.getLayoutParams();
                lp.width = (int) progressWidth;
                viewDotProgress.setLayoutParams(lp);

                // With four pages this shows the button only at position 3 and hides it on every
                // other page.
                if(position == viewList.size() - 1){
                    mTvNext.setVisibility(View.VISIBLE);
                }else{
                    mTvNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page listener registered above reads this field each time a page is selected.
        mTvNext = endView.findViewById(R.id.tv_go_next);

        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the intro was seen; finish removes this screen so back does not
                // return to it.
                Hawk.put("key_intro",1);
                startActivity(new Intent(IntroActivity.this,LoginSelectActivity.class));
                finish();
            }
        });

    }

    /**
     * 创建引导页view
     */
    private View createView(int pos) {
        // Inflated with a null parent, so root attributes of item_intro that depend on a parent
        // are not applied until the pager attaches the view.
        View introView = LayoutInflater.from(this).inflate(R.layout.item_intro, null, false);
        ImageView iv = introView.findViewById(R.id.iv);
        TextView tv1 = introView.findViewById(R.id.tv1);
        TextView tv2 = introView.findViewById(R.id.tv2);
        View vdown = introView.findViewById(R.id.tvdown);

        // A pos outside 0 to 3 keeps the inflated defaults; only page 3 makes the tvdown view
        // visible.
        switch (pos){
            case 0:
                iv.setImageResource(R.drawable.intro1);
                tv1.setText("基础健康数据检测及记录");
                tv2.setText("实行个性化指导意见");
                break;
            case 1:
                iv.setImageResource(R.drawable.intro2);
                tv1.setText("支持连接多种智能设备");
                tv2.setText("各项指标一目了然");
                break;
            case 2:
                iv.setImageResource(R.drawable.intro3);
                tv1.setText("科学运动助力健康管理");
                tv2.setText("更好的保护个人数据安全");
                break;
            case 3:
                iv.setImageResource(R.drawable.intro4);
                tv1.setText("贴心只为您使用的健康 APP");
                tv2.setText("您的健康守护者");
                vdown.setVisibility(View.VISIBLE);
                break;
        }

        return introView;
    }


    @Override
    protected void setclick() {

    }
}
