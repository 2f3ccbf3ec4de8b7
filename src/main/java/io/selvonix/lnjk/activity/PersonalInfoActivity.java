/*
 * Walks a new user through a five-step profile form on one screen, driven by mState from 0 to 4
 * and a single continue button. Each press checks the current step's input, stores it in a field,
 * swaps the visible widgets and prompt texts, then moves mState on by one. The birthday, height
 * and weight steps read text views that the date wheel and the two rulers keep up to date through
 * their listeners. The last step sends all five values and, on success, saves the nickname and
 * opens the home screen in place of every other screen.
 */
package io.selvonix.lnjk.activity;

import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;
import com.zjun.widget.RuleView;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.tools.PageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoActivity extends BaseActivity {

    private TextView mTvContinue;
    private EditText mEtName;
    private RadioGroup mRadioGroup;
    private TextView mTvTips, mTvSubTips;
    private TextView mTvDate;
    private RuleView mHeightView, mWeightView;
    private WheelDatePicker mWheelDatePicker;
    private Group mGroupBirthday, mGroupHeight, mGroupWeight;
    private TextView mTvHeight, mTvWeight;
    /**
     * Current step: 0 nickname, 1 gender, 2 birthday, 3 height, 4 weight. It starts at 0, the int
     * field default.
     */
    private int mState;
    private String mUsername;
    private String mGender;
    private String mBirthday;
    private String height;
    private String weight;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_info1;
    }

    @Override
    protected void findviews() {
        mTvContinue = findViewById(R.id.tv_continue);
        mEtName = findViewById(R.id.et_info_name);
        mRadioGroup = findViewById(R.id.radioGroup);
        mTvHeight = findViewById(R.id.tv_height_value);
        mTvWeight = findViewById(R.id.tv_weight_value);
        mTvTips = findViewById(R.id.tv_tips_name);
        mTvSubTips = findViewById(R.id.tv_tips_name_sub);
        mTvDate = findViewById(R.id.tv_birthday);
        // The date text starts as today's date with a four-digit year and two-digit month and day,
        // so a user who never turns the wheel submits today.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        mTvDate.setText(format.format(new Date()));


        mWheelDatePicker = findViewById(R.id.wheel_picker);
        mWheelDatePicker.setVisibleItemCount(5);//显示几条一个二级,基数
        mWheelDatePicker.setAtmospheric(true);
        mWheelDatePicker.setCurtain(true);
        mWheelDatePicker.setCurved(true);
        mWheelDatePicker.setCyclic(true);
        mWheelDatePicker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                // Built from the picker's current year, month and day without padding, so a
                // single-digit month or day shows as one digit, unlike the initial text.
                String dateStr = String.format("%s-%s-%s", picker.getCurrentYear(), picker.getCurrentMonth(), picker.getCurrentDay());
                mTvDate.setText(dateStr);
            }
        });

        mGroupBirthday = findViewById(R.id.group_birthday);
        mGroupHeight = findViewById(R.id.group_height);
        mHeightView = findViewById(R.id.height_ruler);
        mHeightView.setValue(80, 240, 170, 1, 10);
        mHeightView.setOnValueChangedListener(new RuleView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                // Ruler values are floats, and Math.round stores whole numbers: 170.6 becomes
                // "171" and 170.4 becomes "170".
                mTvHeight.setText(String.valueOf(Math.round(value)));
            }
        });

        mGroupWeight = findViewById(R.id.group_weight);
        mWeightView = findViewById(R.id.weight_ruler);
        mWeightView.setValue(10, 120, 60, 1, 10);
        mWeightView.setOnValueChangedListener(new RuleView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                mTvWeight.setText(String.valueOf(Math.round(value)));
            }
        });
    }

    @Override
    protected void setclick() {
        mTvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    /**
     * Handles one step per press. A failed check shows a toast and returns before mState changes,
     * so the same step stays on screen.
     */
    private void handleClick() {
        if (mState == 0) {//用户账号
            mUsername = mEtName.getText().toString().trim();
            if (TextUtils.isEmpty(mUsername)) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
                return;
            }
            // Length is counted after trimming, so "ab" passes, while "a" or an 11-character name
            // fails.
            if (mUsername.length() < 2 || mUsername.length() > 10) {
                showToast("昵称长度为 2-10");
                return;
            }

            mTvTips.setText("您的性别是？");
            mTvSubTips.setText("依据性别给您适宜提醒");
            mEtName.setVisibility(View.GONE);
            mRadioGroup.setVisibility(View.VISIBLE);
            mState = 1;
        } else if (mState == 1) {//用户性别
            // If neither button is checked, mGender keeps its previous value, which is null on the
            // first pass, and the step still advances.
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_gender_male) {
                mGender = "1";
            } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_gender_female) {
                mGender = "2";
            }

            mTvTips.setText("您的出生日期是？");
            mTvSubTips.setText("仅用做健康提示推荐的依据，会帮您保密");

            mRadioGroup.setVisibility(View.GONE);
            mGroupBirthday.setVisibility(View.VISIBLE);
            mState = 2;
        } else if (mState == 2) {//用户出生日期
            // Read from the text view rather than the picker, so it holds whatever format that
            // view shows at this moment.
            mBirthday = mTvDate.getText().toString().trim();
            mTvTips.setText("您的身高？");
            mTvSubTips.setText("健康辽宁依据身高给您适宜提醒");
            mGroupBirthday.setVisibility(View.GONE);
            mGroupHeight.setVisibility(View.VISIBLE);
            mState = 3;
        } else if (mState == 3) {//用户身高
            height = mTvHeight.getText().toString().trim();
            if (TextUtils.isEmpty(height)) {
                Toast.makeText(this, "请选择身高", Toast.LENGTH_LONG).show();
                return;
            }
            mTvTips.setText("您的体重？");
            mTvSubTips.setText("放心，健康辽宁不会告诉别人");
            mGroupHeight.setVisibility(View.GONE);
            mGroupWeight.setVisibility(View.VISIBLE);
            // The label changes here because the next press, on step 4, submits the form.
            mTvContinue.setText("下一步");
            mState = 4;
        } else if (mState == 4) {
            weight = mTvWeight.getText().toString().trim();
            if (TextUtils.isEmpty(weight)) {
                Toast.makeText(this, "请选择体重", Toast.LENGTH_LONG).show();
                return;
            }
            postData(mUsername, mGender, mBirthday, height, weight);
        }
    }

    /**
     * username is final because the success callback stores it. Only code 1 counts as success; any
     * other code leaves the screen as it is, with no message.
     */
    private void postData(final String username, String gender, String birthday, String height, String weight) {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", username);
        map.put("birthday", birthday);
        map.put("gender", gender);
        map.put("height", height);
        map.put("weight", weight);
        NetCon.getIntance(this).post("https://health.example/api/user/updateUserMsg",
                map,
                new NetCon.Callback() {
                    @Override
                    public void success(String result) {
                        L.d(result);
                        BaseBean bean = GsonUtil.Json2Bean(result, BaseBean.class);
                        if (bean != null && bean.getCode() == 1) {
                            Hawk.put("key_user_name", username);
                            // Opens the home screen and finishes the other screens, then finishes
                            // this one too.
                            PageUtils.goToActivityFinishOthers(HomeActivity.class);
                            PersonalInfoActivity.this.finish();
                        }
                    }

                    @Override
                    public void error(String error) {
                        Toast.makeText(PersonalInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
