/*
 * Lets the user record one body measurement by reading it off a ruler widget and picking a test
 * date; the index extra 7, 8 or 9 selects chest, waist or hip. init sets the titles and hints for
 * the index, builds the date picker and sizes the ruler. The ruler's listener and the +/- buttons
 * keep tvValue1 in step with the ruler, and the picker's change listener keeps the date and time
 * labels current. Pressing the button posts the date label, index and value label to
 * saveMeasurements; on success it opens ThreeCirclesActivity for the same index and closes this
 * page.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.zjun.widget.RuleView;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.CodeMsgBean;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddThreeCirclesActivity extends BaseActivity {


    private RuleView ruler1;

    private TextView tvValue1;
    private TextView tvDateValue;
    private Button btn;
    private View linDate;
    private View linTime;
    /**
     * Measurement type, also sent as "type"; it stays 7 unless the extra says otherwise.
     */
    private int index = 7;
    private TextView tvTimeValue;
    private TimePickerView pvCustomTime;
    private ImageView jianTv;
    private ImageView addTv;
    private TextView tvDec;
    private TextView tvNotice;
    private TextView tvRuler1;

    @Override
    protected void findviews() {
        tvDateValue = findViewById(R.id.tvDateValue);
        tvTimeValue = findViewById(R.id.tvTimeValue);
        tvDec = findViewById(R.id.tvDec);
        linDate = findViewById(R.id.linDate);
        linTime = findViewById(R.id.linTime);
        tvDateValue = findViewById(R.id.tvDateValue);
        tvTimeValue = findViewById(R.id.tvTimeValue);
        tvNotice = findViewById(R.id.tvNotice);
        btn = findViewById(R.id.btn);
        tvRuler1 = findViewById(R.id.tvRuler1);
        tvValue1 = findViewById(R.id.tvValue1);
        ruler1 = findViewById(R.id.ruler1);
        jianTv = findViewById(R.id.jianTv);
        addTv = findViewById(R.id.addTv);

        // The activity itself handles every click, routed in onClick by view id.
        btn.setOnClickListener(this);
        linDate.setOnClickListener(this);
        linTime.setOnClickListener(this);
        addTv.setOnClickListener(this);
        jianTv.setOnClickListener(this);
    }

    @Override
    public void getIntentData(Intent mIntent) {
        super.getIntentData(mIntent);
        index = mIntent.getIntExtra("index", 7);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                syncData();
                break;
            case R.id.addTv:
                // Steps up by 1 and clamps at the maximum: at 249.5 with a maximum of 250, 250.5
                // becomes 250.
                float nextValue = ruler1.getCurrentValue() + 1;
                if (nextValue >= ruler1.getMaxValue()) {
                    nextValue = ruler1.getMaxValue();
                }
                ruler1.setCurrentValue(nextValue);
                break;
            case R.id.jianTv:
                // Steps down by 1 the same way, clamped at the minimum.
                float nextValue1 = ruler1.getCurrentValue() - 1;
                if (nextValue1 <= ruler1.getMinValue()) {
                    nextValue1 = ruler1.getMinValue();
                }
                ruler1.setCurrentValue(nextValue1);
                break;
            // Both rows open the same picker, which shows only year, month and day.
            case R.id.linDate:
            case R.id.linTime:
                pvCustomTime.show();
                break;
        }
    }

    @Override
    public void init() {
        // Depends on index from getIntentData and the views from findviews already being set.
        switch (index) {
            case 7:
                mTopBar.setPageTitle("胸围添加");
                tvRuler1.setText("胸围值");
                tvNotice.setText("左右滑动可改变胸围值（cm）");
                tvDec.setText("自然站立，屏住呼吸，皮尺水平在胸部最丰满处进行测量； 注意避免穿着过紧贴身衣服。");
                break;
            case 8:
                mTopBar.setPageTitle("腰围添加");
                tvRuler1.setText("腰围值");
                tvNotice.setText("左右滑动可改变腰围值（cm）");
                tvDec.setText("自然站立，屏住呼吸，皮尺水平在腰部最细处进行测量；或测量肚脐上方1厘米处。");
                break;
            case 9:
                mTopBar.setPageTitle("臀围添加");
                tvRuler1.setText("臀围值");
                tvNotice.setText("左右滑动可改变臀围值（cm）");
                tvDec.setText("自然站立，双腿并拢，皮尺水平在臀部最丰满处进行测量； 注意避免穿着过紧贴身衣服。");
                break;
            default:
                // finish() does not end init, so the set-up below still runs; the ruler is left
                // unconfigured and the value label shows 0.
                finish();
        }
        initCustomTimePicker();
        initRulerSize();
        initRuler1();
    }

    private void initRuler1() {
        // Mirrors each ruler change into tvValue1, whose text is what syncData uploads.
        ruler1.setOnValueChangedListener(new RuleView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                setRuleValue(tvValue1, value);
            }
        });
    }

    private void initCustomTimePicker() {
        Date date = new Date();
        // Both labels start at the current date and time.
        tvDateValue.setText(Constants.yyyyMMdd.format(date));
        tvTimeValue.setText(Constants.HHmm.format(date));

        Calendar selectedDate = Calendar.getInstance();

        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so month 1 here is February; the range ends at now, so
        // future dates can't be picked.
        startDate.set(1900, 1, 1);

        Calendar endDate = Calendar.getInstance();


        // The select callback is empty; the change listener below updates the labels instead, as
        // the wheels turn.
        pvCustomTime = new TimePickerBuilder(AddThreeCirclesActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.dialog_hklib_birthday, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final Button btnBirthdaySure = v.findViewById(R.id.btnHklibBirthdaySure);
                        btnBirthdaySure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData hands the current wheels to the empty select callback
                                // before the dialog closes.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        L.e(date.toString());
                        tvDateValue.setText(Constants.yyyyMMdd.format(date));
                        tvTimeValue.setText(Constants.HHmm.format(date));
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2.0f)
                .setTextXOffset(0, 0, 0, 40, 10, -40)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .build();

    }

    /**
     * The local step is the starting reading. It is given to the ruler and also written straight
     * to tvValue1, since no change event has fired yet; chest and hip start at 90 and waist at 70.
     */
    private void initRulerSize() {
        float step;
        switch (index) {
            case 7:
                step = 90;
                ruler1.setValue(60, 250, step, 1, 10);
                break;
            case 8:
                step = 70;
                ruler1.setValue(50, 250, step, 1, 10);
                break;
            case 9:
                step = 90;
                ruler1.setValue(50, 250, step, 1, 10);
                break;
            default:
                step = 0;
                break;
        }
        setRuleValue(tvValue1, step);
    }

    /**
     * Casts to int, dropping the fraction: 72.9 shows as "72".
     */
    private void setRuleValue(TextView textView, float readCount) {
        textView.setText((int) readCount + "");
    }

    @Override
    protected void setclick() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_three_circles;
    }

    /**
     * Sends only the date label, not the time, together with the type and the whole-number value
     * text.
     */
    private void syncData() {
        Map<String, String> childs = new HashMap<>();
        childs.put("testDate", tvDateValue.getText().toString());
        childs.put("type", index + "");
        childs.put("value", tvValue1.getText().toString());

        NetCon.getIntance(this).post(Constants.BASE_URL + "data/" + "saveMeasurements", childs, new NetCon.Callback() {
            @Override
            public void success(String response) {
                CodeMsgBean mCodeMsgBean = GsonUtil.Json2Bean(response, CodeMsgBean.class);
                // A code of 1 marks success; any other code shows the server's message and keeps
                // the form open.
                if (mCodeMsgBean.getCode() != 1) {
                    showToast(mCodeMsgBean.getMessage());
                } else {
                    L.e("添加完成");
                    // Opening the list for the same index and then finishing keeps back navigation
                    // from returning to the filled form.
                    Intent mIntent = new Intent(AddThreeCirclesActivity.this, ThreeCirclesActivity.class);
                    mIntent.putExtra("index", index);
                    startActivity(mIntent);
                    finish();
                }

            }

            @Override
            public void error(String msg) {
                // Network errors only show a toast; the form stays filled in for another try.
                showToast(msg);
            }
        });


    }
}
