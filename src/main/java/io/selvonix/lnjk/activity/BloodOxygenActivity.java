/*
 * Displays the blood oxygen layout with no view lookups, click handlers or start-up work of its
 * own.
 */
package io.selvonix.lnjk.activity;

import com.selredor.activity.BaseActivity;

import io.selvonix.lnjk.R;

public class BloodOxygenActivity extends BaseActivity{


    @Override
    protected void findviews() {

    }

    @Override
    protected void setclick() {

    }

    @Override
    public void init() {

    }




    @Override
    public int getLayoutId() {
        return R.layout.activity_blood_oxygen;
    }
}
