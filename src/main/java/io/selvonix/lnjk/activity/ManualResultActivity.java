/*
 * Shows the result of a health measurement entered by hand. getIntentData takes a type index and a
 * JSON reply from the intent, and init styles the ring progress. showView then uses the index to
 * pick one of four renderers: blood pressure, heart rate, glucose or weight. Each renderer parses
 * the JSON into its own bean, sets the ring's max, sets its progress capped at that max, and fills
 * the shared text views. The restart button reopens ManualActivity for the same measurement type
 * and closes this screen.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.bean.ManualBloodPressureBean;
import io.selvonix.lnjk.bean.ManualBloodSugarBean;
import io.selvonix.lnjk.bean.ManualHeartRateResultBean;
import io.selvonix.lnjk.bean.ManualTiZhongBean;
import io.selvonix.lnjk.view.ColorfulRatingBar;

public class ManualResultActivity extends BaseActivity {

    private DonutProgress hklibprogress;
    private CommonTopBar mCommonTopBar;
    private ImageView typeImg;
    private TextView resultValue;
    private TextView resultDec;
    private TextView resultType;
    private TextView resultValue2;
    private TextView resultUnit;
    private TextView normalRange;
    private TextView suggest;
    private TextView tvRestart;
    /**
     * Stays -1 unless the intent carries "index"; showView fills in no data for any value outside
     * 0 to 3.
     */
    private int index = -1;
    /**
     * The JSON reply that the chosen renderer parses; its shape must match the bean for the
     * current index.
     */
    private String result = "";
    private TextView resultPre;
    private TextView mTvResult;
    private ColorfulRatingBar colorfulRatingBar;
    private ImageView headBg;
    private TextView bmiTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual_result;
    }

    @Override
    protected void findviews() {
        hklibprogress = findViewById(R.id.hklibprogress);
        mCommonTopBar = findViewById(R.id.topBar);
        resultValue = findViewById(R.id.resultValue);
        resultDec = findViewById(R.id.resultDec);
        resultType = findViewById(R.id.resultType);
        resultValue2 = findViewById(R.id.resultValue2);
        resultUnit = findViewById(R.id.resultUnit);
        normalRange = findViewById(R.id.normalRange);
        suggest = findViewById(R.id.suggest);
        tvRestart = findViewById(R.id.tv_restart);
        resultPre = findViewById(R.id.resultPre);
        colorfulRatingBar = findViewById(R.id.colorfulRatingBar);
        headBg = findViewById(R.id.headBg);
        mTvResult = findViewById(R.id.tv_result_unit);
        typeImg = findViewById(R.id.imageView);
        bmiTv = findViewById(R.id.bmiTv);
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void init() {
        initStepProgress();
        showView();
        // Passing index back makes ManualActivity open on the same measurement type; finish()
        // removes this result screen from the back stack.
        tvRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ManualResultActivity.this, ManualActivity.class);
                mIntent.putExtra("index", index);
                startActivity(mIntent);
                finish();
            }
        });
    }

    private void initStepProgress() {

        // The text colour has zero alpha, so the ring's built-in label is invisible and the values
        // appear in resultValue instead. Progress starts at 0 until a renderer sets its own max
        // and progress.
        hklibprogress.setTextColor(0x00FFFFFF);
        hklibprogress.setStartingDegree(270);
        hklibprogress.setUnfinishedStrokeColor(0x33FFFFFF);
        hklibprogress.setFinishedStrokeColor(Color.WHITE);
        hklibprogress.setUnfinishedStrokeWidth(10f);
        hklibprogress.setFinishedStrokeWidth(10f);
        hklibprogress.setProgress(0);
    }

    @Override
    public void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // showView reads both fields, so they must be set before init runs it. A missing "result"
        // extra leaves result null.
        index = intent.getIntExtra("index", -1);
        result = intent.getStringExtra("result");
    }


    private void showView() {
        // 0 is blood pressure, 1 is heart rate, 2 is glucose and 3 is weight.
        switch (index) {
            case 0:
                showBlood();
                break;
            case 1:
                showHeartRate();
                break;
            case 2:
                showGlucose();
                break;
            case 3:
                showTiZhong();
                break;
            default:
                break;
        }
    }

    private void showGlucose() {
        typeImg.setImageResource(R.drawable.icon_result_xuetang);
        mCommonTopBar.setPageTitle("血糖手动测量结果", Color.WHITE);
        resultType.setText("血糖添加");
        ManualBloodSugarBean manualBloodSugarBean = GsonUtil.Json2Bean(result, ManualBloodSugarBean.class);
        ManualBloodSugarBean.DataBean manualBloodSugarBeanData = manualBloodSugarBean.getData();
        // The ring spans 0 to 12 and the progress is capped at the max. For example, 15.3 gives 12
        // (a full ring) and 6.1 gives 6.1 (about half).
        hklibprogress.setMax(12);
        float value = Float.valueOf(manualBloodSugarBeanData.getValue());
        double progress = value >= hklibprogress.getMax() ? 1d * hklibprogress.getMax() : value;
        hklibprogress.setProgress((float) progress);
        resultValue.setText(manualBloodSugarBeanData.getValue());
        resultDec.setText(manualBloodSugarBeanData.getTip());
        resultValue2.setText(manualBloodSugarBeanData.getValue());
        resultUnit.setText(manualBloodSugarBeanData.getUnit());
        // Starts with a heading line and adds one "desc: value" line per range. trim() then drops
        // the newline left after the last entry.
        String normalRangeStr = "正常范围：\n";
        for (int i = 0; i < manualBloodSugarBeanData.getNormalRange().size(); i++) {
            ManualBloodSugarBean.DataBean.NormalRangeBean rangeBean = manualBloodSugarBeanData.getNormalRange().get(i);
            normalRangeStr += rangeBean.getDesc() + ": " + rangeBean.getValue() + "\n";
        }
        mTvResult.setText(manualBloodSugarBeanData.getUnit());
        resultPre.setText(manualBloodSugarBeanData.getResult());
        normalRange.setText(normalRangeStr.trim());
        suggest.setText(manualBloodSugarBeanData.getSuggest());
    }

    private void showHeartRate() {
        typeImg.setImageResource(R.drawable.icon_result_rate);
        mCommonTopBar.setPageTitle("心率手动测量结果", Color.WHITE);
        resultType.setText("心率添加");
        ManualHeartRateResultBean manualHeartRate = GsonUtil.Json2Bean(result, ManualHeartRateResultBean.class);
        ManualHeartRateResultBean.DataBean manualHeartRateData = manualHeartRate.getData();
        // Integer scale with a max of 120. For example, a reading of 135 is capped to 120, and 72
        // fills 72/120 = 60% of the ring.
        hklibprogress.setMax(120);
        Integer value = Integer.valueOf(manualHeartRateData.getValue());
        value = value >= hklibprogress.getMax() ? hklibprogress.getMax() : value;
        hklibprogress.setProgress(value);
        resultValue.setText(manualHeartRateData.getValue());
        resultDec.setText(manualHeartRateData.getTip());
        resultValue2.setText(manualHeartRateData.getValue());
        resultUnit.setText(manualHeartRateData.getUnit());
        // Only the first range entry is shown, with no heading, unlike the glucose and blood
        // pressure lists.
        ManualHeartRateResultBean.DataBean.NormalRangeBean normalRangeBean = manualHeartRateData.getNormalRange().get(0);
        String normalRangeStr  = normalRangeBean.getDesc() + ": " + normalRangeBean.getValue();
        normalRange.setText(normalRangeStr.trim());
        resultPre.setText(manualHeartRateData.getResult());
        suggest.setText(manualHeartRateData.getSuggest());
        mTvResult.setText(manualHeartRateData.getUnit());
    }

    private void showBlood() {
        typeImg.setImageResource(R.drawable.icon_result_xueya);
        mCommonTopBar.setPageTitle("血压手动测量结果", Color.WHITE);
        resultType.setText("血压添加");
        // The rating bar is made visible only in this branch; the other types leave it as the
        // layout defines it.
        colorfulRatingBar.setVisibility(View.VISIBLE);
        ManualBloodPressureBean manualBloodPressureBean = GsonUtil.Json2Bean(result, ManualBloodPressureBean.class);
        ManualBloodPressureBean.DataBean manualBloodPressureBeanData = manualBloodPressureBean.getData();
        // The ring tracks the systolic value alone, out of 160. For example, 120/80 gives progress
        // 120 (75% of the ring), while both text views show "120/80".
        hklibprogress.setMax(160);
        float value = Float.valueOf(manualBloodPressureBeanData.getSystolicValue());
        double progress = value >= hklibprogress.getMax() ? 1d * hklibprogress.getMax() : value;
        hklibprogress.setProgress((float) progress);
        resultValue.setText(manualBloodPressureBeanData.getSystolicValue() + "/" + manualBloodPressureBeanData.getDiastolicValue());
        resultDec.setText(manualBloodPressureBeanData.getTip());
        resultValue2.setText(manualBloodPressureBeanData.getSystolicValue() + "/" + manualBloodPressureBeanData.getDiastolicValue());
        resultUnit.setText(manualBloodPressureBeanData.getUnit());
        mTvResult.setText(manualBloodPressureBeanData.getUnit());
        String normalRangeStr = "正常范围：\n";
        for (int i = 0; i < manualBloodPressureBeanData.getNormalRange().size(); i++) {
            ManualBloodPressureBean.DataBean.NormalRangeBean rangeBean = manualBloodPressureBeanData.getNormalRange().get(i);
            normalRangeStr += rangeBean.getDesc() + ": " + rangeBean.getValue() + "\n";
        }
        normalRange.setText(normalRangeStr.trim());
        resultPre.setText(manualBloodPressureBeanData.getResult());
        suggest.setText(manualBloodPressureBeanData.getSuggest());

        // The login info stored in Hawk under "key.info" supplies the head image that the rating
        // bar shows at the reply's currentLevel.
        LoginBean info = Hawk.get("key.info");
        colorfulRatingBar.setRatting(info.getData().getHeadImg(),manualBloodPressureBeanData.getCurrentLevel());
    }

    private void showTiZhong() {
        typeImg.setImageResource(R.drawable.icon_result_tizhong);
        mCommonTopBar.setPageTitle("体重手动测量结果", Color.WHITE);
        resultType.setText("体重添加");
        // The BMI line is made visible only for weight results.
        bmiTv.setVisibility(View.VISIBLE);
        ManualTiZhongBean manualTiZhongBean = GsonUtil.Json2Bean(result, ManualTiZhongBean.class);
        ManualTiZhongBean.DataBean manualTiZhongData = manualTiZhongBean.getData();
        // Weight is drawn on a 0 to 200 scale. For example, 72.5 gives progress 72.5 and anything
        // at or above 200 gives a full ring.
        hklibprogress.setMax(200);
        float value = Float.valueOf(manualTiZhongData.getValue());
        double progress = value >= hklibprogress.getMax() ? 1d * hklibprogress.getMax() : value;
        hklibprogress.setProgress((float) progress);
        resultValue.setText(manualTiZhongData.getValue());
        resultDec.setText(manualTiZhongData.getTip());
        resultValue2.setText(manualTiZhongData.getValue());
        resultUnit.setText(manualTiZhongData.getUnit());
        bmiTv.setText("身体质量指数BMI: "+manualTiZhongData.getBmi());
        // Unlike glucose and blood pressure, there is no heading line. An empty range list leaves
        // the text empty after trim().
        String normalRangeStr = "";
        for (int i = 0; i < manualTiZhongData.getNormalRange().size(); i++) {
            ManualTiZhongBean.DataBean.NormalRangeBean rangeBean = manualTiZhongData.getNormalRange().get(i);
            normalRangeStr += rangeBean.getDesc() + ": " + rangeBean.getValue() + "\n";
        }
        mTvResult.setText(manualTiZhongData.getUnit());
        resultPre.setText(manualTiZhongData.getResult());
        normalRange.setText(normalRangeStr.trim());
        suggest.setText(manualTiZhongData.getSuggest());
    }

}
