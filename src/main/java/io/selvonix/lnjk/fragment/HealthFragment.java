/*
 * Health home screen: five cards open detail screens and four text links open device or family
 * screens, all through the single onClick. Each onResume fires five independent requests: three
 * through getHealth, one for sleep and one for family members. Their replies fill the cards' text
 * through setItemViewData and set hasMember in whatever order they arrive. The family link reads
 * hasMember, so it reflects the last member-list reply and stays false until one succeeds.
 */
package io.selvonix.lnjk.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.BloodOxygenActivity;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.activity.SearchDeviceActivity;
import io.selvonix.lnjk.activity.SleepActivity;
import io.selvonix.lnjk.activity.WatchActivity;
import io.selvonix.lnjk.bean.MemberBean;
import io.selvonix.lnjk.bean.QueryBlood;
import io.selvonix.lnjk.bean.QueryBloodpresure;
import io.selvonix.lnjk.bean.QueryHeart;
import io.selvonix.lnjk.bean.post.NetSleepBean;
import io.selvonix.lnjk.device.DeviceBrandActivity;
import io.selvonix.lnjk.family.EditFamilyActivity;
import io.selvonix.lnjk.family.FamilyActivity;
import io.selvonix.lnjk.nianjia.NianjiaManager;

import java.util.HashMap;
import java.util.Map;

public class HealthFragment extends BaseFragment implements View.OnClickListener {


    private View cardPressure;
    private View cardHeartRate;
    private View cardGlucometer;
    private View cardOxygen;
    private View cardSleep;
    private View mExchange;
    private View mTvXty;
    private View mTvXyj;
    private View mTvWatch;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_new;
    }

    @Override
    public void initView(@NonNull View view) {
        cardPressure = view.findViewById(R.id.card_blood_pressure);
        cardHeartRate = view.findViewById(R.id.card_heart_rate);
        cardGlucometer = view.findViewById(R.id.card_blood_glucometer);
        cardOxygen = view.findViewById(R.id.card_blood_oxygen);
        cardSleep = view.findViewById(R.id.card_sleep);
        mExchange = view.findViewById(R.id.tv_health_exchange);
        mTvXty = view.findViewById(R.id.tv_health_glucometer);
        mTvXyj = view.findViewById(R.id.tv_health_pressure);
        mTvWatch = view.findViewById(R.id.tv_health_watch);
    }

    @Override
    public void setListener() {
        cardPressure.setOnClickListener(this);
        cardHeartRate.setOnClickListener(this);
        cardGlucometer.setOnClickListener(this);
        cardOxygen.setOnClickListener(this);
        cardSleep.setOnClickListener(this);
        mExchange.setOnClickListener(this);
        mTvXty.setOnClickListener(this);
        mTvXyj.setOnClickListener(this);
        mTvWatch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener has a case; any other id does nothing.
        switch (v.getId()) {
            case R.id.card_sleep:
                startActivity(new Intent(getContext(), SleepActivity.class));
                break;
            case R.id.card_blood_oxygen:
                startActivity(new Intent(getContext(), BloodOxygenActivity.class));
                break;
            case R.id.card_blood_pressure: {
                // Record indexes are pressure 0, heart rate 1 and glucometer 2, which is not the
                // type order used by getHealth.
                jmpRecord(0);
            }
            break;
            case R.id.card_heart_rate:
                jmpRecord(1);
                break;
            case R.id.card_blood_glucometer:
                jmpRecord(2);
                break;
            case R.id.tv_health_watch: {
                jmpDevice();
            }
            break;
            case R.id.tv_health_pressure: {
                // The brand screen gets 0 from the pressure link and 1 from the glucometer link.
                DeviceBrandActivity.actionStart(getContext(), 0);
            }
            break;
            case R.id.tv_health_glucometer: {
                DeviceBrandActivity.actionStart(getContext(), 1);
            }
            break;
            case R.id.tv_health_exchange: {
                // hasMember is false until a getMemberData reply sets it, so a tap before that
                // reply opens EditFamilyActivity with member type 0.
                if (hasMember) {
                    startActivity(new Intent(getContext(), FamilyActivity.class));
                } else {
                    Intent intent = new Intent(getContext(), EditFamilyActivity.class);
                    intent.putExtra("key.member.type", 0);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    private void jmpDevice() {
        // With a bonded device the watch screen opens; otherwise the device search screen opens.
        boolean hasBonded = NianjiaManager.getInstance().isDeviceBonded();
        if (hasBonded) {
            startActivity(new Intent(getActivity(), WatchActivity.class));
        } else {
            startActivity(new Intent(getActivity(), SearchDeviceActivity.class));
        }
    }


    private void jmpRecord(int index) {
        Intent intent = new Intent(getContext(), RecordActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any screen started here fetches all cards
        // again.
        getBlood();
        getHeartRate();
        getBloodPresure();
        getSleep();
        getMemberData();
    }

    private void getBloodPresure() {
        getHealth(2);
    }

    private void getHeartRate() {
        getHealth(3);
    }

    private void getBlood() {
        getHealth(1);
    }

    private void getSleep() {
        NetCon.getIntance(getContext()).post("https://api.example/api/data/getSleeping", null, new NetCon.Callback() {
            @Override
            public void success(String json) {
                NetSleepBean netSleepBean = GsonUtil.Json2Bean(json, NetSleepBean.class);
                // A reply without data (or one that does not parse) leaves the card unchanged.
                if (netSleepBean == null || netSleepBean.getData() == null)
                    return;
                int totalTime = netSleepBean.getData().getTotalTime();
                // totalTime is split by 60 into a quotient and a remainder; for example, 450 gives
                // 7 and 30, shown as 7时30分.
                int hour = totalTime / 60;
                int minutes = totalTime % 60;
                // The duration goes into textView52 and the fixed caption into tv_sleep.
                setItemViewData(cardSleep, R.id.textView52, R.id.tv_sleep, hour + "时" + minutes + "分", "睡眠状况");
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    /**
     * type picks both the history kind and the bean to parse: 1 fills the glucometer card, 2 the
     * pressure card and 3 the heart-rate card.
     */
    private void getHealth(final int type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + type);
        NetCon.getIntance(getContext()).post("https://api.example/api/data/getHealthHistory", map, new NetCon.Callback() {
            @Override
            public void success(String json) {
                // A missing or empty list just leaves the card unchanged
                try {
                    if (type == 1) {
                        QueryBlood queryBlood = GsonUtil.Json2Bean(json, QueryBlood.class);
                        // Only the first list entry is shown, as its value followed directly by
                        // its unit.
                        bloodBean = queryBlood.getData().getList().get(0);
                        setItemViewData(cardGlucometer, R.id.textView50, R.id.tv_blood, bloodBean.getValue() + bloodBean.getUnit(), "控糖助手记录");
                    } else if (type == 2) {
                        QueryBloodpresure queryBloodpresure = GsonUtil.Json2Bean(json, QueryBloodpresure.class);
                        bloodPresureBean = queryBloodpresure.getData().getList().get(0);
                        setItemViewData(cardPressure, R.id.textView47, R.id.tv_presure, bloodPresureBean.getValue() + bloodPresureBean.getUnit(), "合理控制血压");
                    } else if (type == 3) {
                        QueryHeart queryHeart = GsonUtil.Json2Bean(json, QueryHeart.class);
                        heartBean = queryHeart.getData().getList().get(0);
                        setItemViewData(cardHeartRate, R.id.textView48, R.id.tv_heart, heartBean.getValue() + heartBean.getUnit(), "科学监测心率");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void error(String msg) {
                // Each failing type shows its own toast, so one outage can show up to three toasts
                // per resume.
                showToast(msg);
            }
        });
    }

    /**
     * Hold the first entry from the latest reply of each type; getHealth writes them.
     */
    private QueryBlood.DataBean.ListBean bloodBean;
    private QueryBloodpresure.DataBean.ListBean bloodPresureBean;
    private QueryHeart.DataBean.ListBean heartBean;

    /**
     * Both ids are looked up inside the given card, so cards may reuse ids; the first id gets
     * text1 and the second gets text2.
     */
    private void setItemViewData(View view, int textView1, int textView2, String text1, String text2) {
        TextView textView1Tv = view.findViewById(textView1);
        TextView textView2Tv = view.findViewById(textView2);
        textView1Tv.setText(text1);
        textView2Tv.setText(text2);
    }

    private void getMemberData() {
        NetCon.getIntance(getContext()).post("https://api.example/api/Contact/familyMemberList", null, new NetCon.Callback() {
            @Override
            public void success(String json) {
                MemberBean memberBean = GsonUtils.fromJson(json, MemberBean.class);
                // A failed parse, a code other than 1, or an empty or null list sets false; an
                // error reply leaves the previous value.
                hasMember = memberBean != null && memberBean.getCode() == 1 && memberBean.getData() != null && memberBean.getData().size() > 0;
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    private boolean hasMember;
}
