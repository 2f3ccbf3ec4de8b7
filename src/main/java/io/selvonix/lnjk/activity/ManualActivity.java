/*
 * Lets the user enter one health reading by hand and post it to the server. The "index" intent
 * extra picks the measure: 0 two-value pressure, 1 heart rate, 2 blood sugar, 3 weight. init then
 * titles the page, hides unused rows and sets the ruler ranges. Ruler drags and the plus/minus
 * buttons update the value labels, and the picker updates the date and time labels. syncData later
 * reads only these labels, plus curPosition, to build the request, and on a server reply it opens
 * ManualResultActivity with the raw response and closes.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.adapter.quickadapter.BaseAdapterHelper;
import com.selredor.adapter.quickadapter.QuickAdapter;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.zjun.widget.RuleView;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.CodeMsgBean;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManualActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tvRuler1, tvValue1, tvValue2, tvRuler2, tvDateValue, tvTimeValue, tvNotice;
    private RuleView ruler1, ruler2;
    private GridView grid;
    private LinearLayout lineRuler1, lineRuler2;
    private Button btn;
    /**
     * Measure selector read from the "index" intent extra. It is -1 when the extra is absent,
     * which falls to the default branch of init and finishes the page.
     */
    private int index = -1;
    private View linGrid, linDate, linTime;
    private ImageView addTv, jianTv, add2Tv, jian2Tv;
    /**
     * True only for index 2, whose ruler steps by 0.1. Other measures show their labels as whole
     * numbers.
     */
    private boolean isValueFloat;
    private TimePickerView pvCustomTime;
    /**
     * Order matters: initPosition picks an entry by hour of day, and syncData sends its position
     * plus one as testStage, so reordering changes what is posted.
     */
    public static String[] conditions = {"早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨"};
    /**
     * Index into conditions of the highlighted meal condition; sent to the server as testStage =
     * curPosition + 1.
     */
    private int curPosition = 0;
    /**
     * Rebuilt on each selection change so that convert can redraw the highlight.
     */
    private QuickAdapter<String> adapter;


    @Override
    protected void setclick() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual;
    }

    @Override
    protected void findviews() {
        initView();
        initGrid();
    }

    @Override
    public void getIntentData(Intent intent) {
        super.getIntentData(intent);
        index = intent.getIntExtra("index", -1);
        isValueFloat = index == 2;
    }

    @Override
    public void init() {
        initPosition();
        initCustomTimePicker();
        switch (index) {
            case 0:
                mTopBar.setPageTitle("血压手动添加");
                linGrid.setVisibility(View.GONE);
                tvRuler1.setText("收缩压（高压）");
                tvRuler2.setText("舒张压（低压）");
                tvNotice.setText("左右滑动改变血压值（mmHg）");
                break;
            case 1:
                mTopBar.setPageTitle("心率手动添加");
                linGrid.setVisibility(View.GONE);
                lineRuler2.setVisibility(View.GONE);
                tvRuler1.setText("心率值");
                tvNotice.setText("左右滑动改变心率值（bpm）");
                break;
            case 2:
                mTopBar.setPageTitle("血糖手动添加");
                lineRuler2.setVisibility(View.GONE);
                tvRuler1.setText("血糖值");
                tvNotice.setText("左右滑动改变血糖值（mmol/L）");

                break;
            case 3:
                mTopBar.setPageTitle("体重手动添加");
                lineRuler2.setVisibility(View.GONE);
                linGrid.setVisibility(View.GONE);
                tvRuler1.setText("体重值");
                tvNotice.setText("左右滑动改变体重值（kg）");
                break;
            // finish() does not return, so initRulerSize and the listener setup below still run.
            // With no matching case no ruler range is set and both labels show 0.
            default:
                finish();
                break;
        }
        // Labels are seeded before the change listeners are attached, because ruler values set
        // here are not reported to any listener yet.
        initRulerSize();
        initRuler1();
        initRuler2();
    }

    private void initPosition() {
        // Maps the current hour to a default meal condition. For example, 14 falls in 13 to 16 and
        // selects position 3, while 0 to 4 select the last entry, 7. An hour outside 0 to 23
        // leaves curPosition at 0, and a non-numeric format result would throw
        // NumberFormatException.
        int curHour = Integer.valueOf(Constants.HH.format(new Date()));
        switch (curHour) {
            case 23:
            case 22:
            case 21:
                curPosition = 6;
                break;
            case 20:
            case 19:
                curPosition = 5;
                break;
            case 18:
            case 17:
                curPosition = 4;

                break;
            case 16:
            case 15:
            case 14:
            case 13:
                curPosition = 3;
                break;
            case 12:
            case 11:
                curPosition = 2;
                break;
            case 10:
            case 9:
            case 8:
            case 7:
                curPosition = 1;
                break;

            case 6:
            case 5:
                curPosition = 0;
                break;
            case 4:
            case 3:
            case 2:
            case 1:
            case 0:
                curPosition = 7;

        }
    }

    private void initRulerSize() {
        // Measures without a second ruler leave val2 at 0, so the hidden second label reads 0.
        float val1 = 0, val2 = 0;
        switch (index) {
            case 0:
                // Each label value repeats the third argument given to its ruler, which keeps the
                // text in step with the ruler before any drag.
                ruler1.setValue(60, 250, 120, 1, 10);
                ruler2.setValue(30, 180, 90, 1, 10);
                val1 = 120;
                val2 = 90;
                break;
            case 1:
                ruler1.setValue(30, 200, 60, 1, 10);
                val1 = 60;
                break;
            case 2:
                ruler1.setValue(1, 33.3f, 5, 0.1f, 10);
                val1 = 5;
                break;
            case 3:
                ruler1.setValue(30, 150, 70, 1, 10);
                val1 = 70;
                break;
        }
        setRuleValue(tvValue1, val1);
        setRuleValue(tvValue2, val2);
    }

    private void setRuleValue(TextView tv, float value) {
        // Example: 5.3f shows as 5.3 when isValueFloat is true. Otherwise 120.7f is cast to 120,
        // dropping the fraction rather than rounding it.
        if (isValueFloat)
            tv.setText(value + "");
        else
            tv.setText(((int) value) + "");
    }

    private void initRuler1() {
        ruler1.setOnValueChangedListener(new RuleView.OnValueChangedListener() {

            @Override
            public void onValueChanged(float value) {
                // 当前选中值发生变化的回调
                setRuleValue(tvValue1, value);
            }
        });
    }

    private void initRuler2() {
        ruler2.setOnValueChangedListener(new RuleView.OnValueChangedListener() {

            @Override
            public void onValueChanged(float value) {
                // 当前选中值发生变化的回调
                setRuleValue(tvValue2, value);
            }
        });
    }


    private void initGrid() {
        // The row at curPosition draws green with white text and the others draw grey. The grid is
        // visible only for index 2, the only case that sends testStage.
        adapter = new QuickAdapter<String>(this, R.layout.item_grid, Arrays.asList(conditions)) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv, item);
                int textcolor;
                int resId;
                if (curPosition == helper.getPosition()) {
                    textcolor = 0xffffffff;
                    resId = R.drawable.rec_gradient_green;
                } else {
                    textcolor = 0xff868686;
                    resId = R.drawable.rec_gray;
                }
                helper.setTextColor(R.id.tv, textcolor);
                helper.setBackgroundRes(R.id.tv, resId);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    public void initView() {
        tvRuler1 = findViewById(R.id.tvRuler1);
        tvValue1 = findViewById(R.id.tvValue1);
        tvValue2 = findViewById(R.id.tvValue2);
        ruler1 = findViewById(R.id.ruler1);
        lineRuler1 = findViewById(R.id.lineRuler1);
        tvRuler2 = findViewById(R.id.tvRuler2);
        ruler2 = findViewById(R.id.ruler2);
        lineRuler2 = findViewById(R.id.lineRuler2);
        grid = findViewById(R.id.grid);
        tvDateValue = findViewById(R.id.tvDateValue);
        tvTimeValue = findViewById(R.id.tvTimeValue);
        tvNotice = findViewById(R.id.tvNotice);
        btn = findViewById(R.id.btn);
        linGrid = findViewById(R.id.linGrid);
        btn.setOnClickListener(this);
        linDate = findViewById(R.id.linDate);
        linTime = findViewById(R.id.linTime);
        linDate.setOnClickListener(this);
        linTime.setOnClickListener(this);

        addTv = findViewById(R.id.addTv);
        jianTv = findViewById(R.id.jianTv);
        add2Tv = findViewById(R.id.add2Tv);
        jian2Tv = findViewById(R.id.jian2Tv);


        addTv.setOnClickListener(this);
        jianTv.setOnClickListener(this);
        add2Tv.setOnClickListener(this);
        jian2Tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Plus and minus move the ruler by a whole unit even when its step is 0.1, and they clamp
        // at the ends. At 249 on a 60 to 250 ruler, plus gives 250; a further press gives 251,
        // which is clamped back to 250.
        switch (view.getId()) {
            case R.id.addTv:
                float value = ruler1.getCurrentValue() + 1;
                if (value >= ruler1.getMaxValue())
                    value = ruler1.getMaxValue();
                ruler1.setCurrentValue(value);
                break;
            case R.id.jianTv:
                value = ruler1.getCurrentValue() - 1;
                if (value <= ruler1.getMinValue())
                    value = ruler1.getMinValue();
                ruler1.setCurrentValue(value);
                break;
            case R.id.add2Tv:
                value = ruler2.getCurrentValue() + 1;
                if (value >= ruler2.getMaxValue())
                    value = ruler2.getMaxValue();
                ruler2.setCurrentValue(value);
                break;
            case R.id.jian2Tv:
                value = ruler2.getCurrentValue() - 1;
                if (value <= ruler2.getMinValue())
                    value = ruler2.getMinValue();
                ruler2.setCurrentValue(value);
                break;

            case R.id.btn:
                syncData();
                break;
            case R.id.linDate:
            case R.id.linTime:
                // Both the date row and the time row open the same picker, which shows year
                // through minute.
                pvCustomTime.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Redrawing the whole grid lets convert move the highlight from the old row to the new
        // one.
        curPosition = position;
        adapter.notifyDataSetChanged();
    }

    private void initCustomTimePicker() {
        // Labels start at the current moment, so a reading posted without touching the picker is
        // stamped now.
        Date date = new Date();
        tvDateValue.setText(Constants.yyyyMMdd.format(date));
        tvTimeValue.setText(Constants.HHmm.format(date));
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 1, 1);
        // endDate is the current instant and is passed as the upper bound of the picker range.
        Calendar endDate = Calendar.getInstance();
        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
            }

        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.dialog_hklib_birthday, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final Button btnHklibBirthdaySure = v.findViewById(R.id.btnHklibBirthdaySure);
                        btnHklibBirthdaySure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The selection callback above is empty, so the date and time
                                // shown come from the change listener below. Closing the dialog
                                // any other way keeps whatever the wheels last showed.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Runs on each wheel change and rewrites both labels that syncData reads.
                        L.e(date.toString());
                        tvDateValue.setText(Constants.yyyyMMdd.format(date));
                        tvTimeValue.setText(Constants.HHmm.format(date));
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2.0f)
                .setTextXOffset(0, 0, 0, 40, 10, -40)
                .isCenterLabel(false)
                .setDividerColor(0xff24ad9d)
                .build();
    }

    private void syncData() {
        // Every value is taken from the on-screen text rather than the rulers, so the posted
        // numbers are exactly what the labels display.
        Map<String, String> map = new HashMap<>();
        map.put("macAddress", "PHONE");
        map.put("testDate", tvDateValue.getText().toString());
        map.put("testTime", tvTimeValue.getText().toString());
        map.put("testType", "1");
        String url = "";
        switch (index) {
            case 0:
                map.put("systolicValue", tvValue1.getText().toString());
                map.put("diastolicValue", tvValue2.getText().toString());
                url = "data/syncBloodPressure";
                // Hawk keeps the latest reading locally. Pressure is stored as systolic/diastolic
                // text, for example 120/90.
                Hawk.put("key_bloodpresure", tvValue1.getText().toString() + "/" + tvValue2.getText().toString());
                break;
            case 1:
                map.put("heartbeat", tvValue1.getText().toString());
                url = "data/syncHeartRate";
                Hawk.put("key_heart", tvValue1.getText().toString());
                break;
            case 2:
                map.put("value", tvValue1.getText().toString());
                // Example: a reading entered at 21:00 keeps the default position 6 and posts
                // testStage 7.
                map.put("testStage", (curPosition + 1) + "");
                url = "data/syncBloodSugar";
                Hawk.put("key_blood", tvValue1.getText().toString());
                break;
            case 3:
                map.put("value", tvValue1.getText().toString());
                // Weight also gets a combined field made of the date label, a space, and then the
                // time label.
                map.put("dateTime", tvDateValue.getText().toString() + " " + tvTimeValue.getText().toString());
                url = "usermsg/addWeight";
                Hawk.put("key_weight", tvValue1.getText().toString());
                break;
        }

        NetCon.getIntance(this).post("https://health-api.example/api/" + url, map, new NetCon.Callback() {
            @Override
            public void success(String s) {
                // A code other than 1 only adds a toast. The result page still opens with the raw
                // response text, and this page finishes.
                CodeMsgBean bean = GsonUtil.Json2Bean(s, CodeMsgBean.class);
                if (bean.getCode() != 1) {
                    showToast(bean.getMessage());
                }

                Intent intent = new Intent(ManualActivity.this, ManualResultActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("result", s);
                startActivity(intent);
                finish();
            }

            @Override
            public void error(String s) {
                // On a network error the page stays open with its entries, so the user can post
                // again.
                showToast(s);
            }
        });
    }
}
