/*
 * Runs the health-and-exercise screen: a daily step ring with distance and calories, a card for
 * each latest body measurement, a weather icon, and links to entry, history and ranking screens.
 * Step counts come from three places. The phone's step-counter sensor and the pedometer Database
 * are read in onResume, updated in onSensorChanged and saved in onPause. A Bluetooth band is
 * driven through NianjiaManager, and its readings arrive as EventBus events that are uploaded to
 * the server. The server's getTodayStep reply finally overwrites the shared static mStepSum and
 * the ring. Lifecycle order matters: onCreate registers EventBus and starts SensorListener,
 * onStart asks the band for data, and onResume reads the database, registers the sensor and fires
 * the card requests.
 */
package io.selvonix.lnjk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.orhanobut.hawk.Hawk;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.tools.Tools;
import com.selredor.views.CommonTopBar;
import com.selredor.views.StatusBarUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.prinomex.pedometer.Database;
import de.prinomex.pedometer.SensorListener;
import de.prinomex.pedometer.util.Util;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.AddThreeCirclesActivity;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.ManualActivity;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.activity.SleepActivity;
import io.selvonix.lnjk.activity.StepsRankActivity;
import io.selvonix.lnjk.activity.ThreeCirclesActivity;
import io.selvonix.lnjk.bean.MemberBean;
import io.selvonix.lnjk.bean.RecentDataBean;
import io.selvonix.lnjk.bean.SportTodayStepBean;
import io.selvonix.lnjk.bean.post.SyncHeartRate;
import io.selvonix.lnjk.bean.post.SyncStep;
import io.selvonix.lnjk.dialog.SyncDialog;
import io.selvonix.lnjk.family.EditFamilyActivity;
import io.selvonix.lnjk.family.FamilyActivity;
import io.selvonix.lnjk.nianjia.ConnectBean;
import io.selvonix.lnjk.nianjia.HeartRateBean;
import io.selvonix.lnjk.nianjia.HeartRateBeanList;
import io.selvonix.lnjk.nianjia.NianjiaManager;
import io.selvonix.lnjk.nianjia.PullBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick can dispatch every card and icon click by view id.
 * Implements SensorEventListener to receive TYPE_STEP_COUNTER events between onResume and onPause.
 */
public class SportFragment extends BaseFragment implements View.OnClickListener, SensorEventListener {
    /**
     * Each measurement card has a time, tip, value and icon view. getRecent shows the time view
     * and hides the tip only once the server returns a value for that card; otherwise the layout's
     * tip stays visible.
     */
    private TextView xueyaTimeTv, xinLvTimeTv, xuetangTimeTv, sleepTimeTv;
    private TextView xueyaValueTv, xinlvValueTv, xuetangValueTv, sleepValueTv;
    private ImageView xuyaAddIv, sleepIv, xinlvIv, xiongweiIv, xuetangIv, tunweiIv, yaoweiIv, tizhongIv, ivWeather;
    private ConstraintLayout xueyaLayout, sleepLayout, xuetangLayout, xinlvLayout, tizhongLayout;
    private ConstraintLayout xiongweiLayout, yaoweiLayout, tunweiLayout, huayanLayout;
    private TextView xueyaTipTv, xinlvTipTv, xuetangTipTv, sleepTipTv;
    private TextView xiongweiTimeTv, xiongweiTipTv, xiongweiValueTv;
    private TextView yaoweiTimeTv, yaoweiweiTipTv, yaoweiValueTv;
    private TextView tunweiTimeTv, tunweiTipTv, tunweiValueTv;
    private TextView tizhongTimeTv, tizhongTipTv, tizhongValueTv;

    /**
     * Views of the step ring section, filled by updateStepCount and setViewData from the server's
     * today-step data.
     */
    private TextView tvHklibDistanceValue, tvHklibKcalValue;
    private DonutProgress hklibprogress;
    private View hklIvWhiteNotice;
    private CommonTopBar mTopBar;
    private TextView tvTodayStep;
    private TextView meterUnit, caloriesUnit;
    private TextView hklibTvStepNotice;
    private View hklibLinStepNotice;
    private TextView hklibTvStepJifen;
    private View tvDataInProtectNotice;
    private View mExchange;

    private TextView syncWeiXinTv;

    /**
     * Both dialogs are created on first use and reused afterwards, so their layout is inflated
     * only once per fragment instance.
     */
    private Dialog notCompletedDialog;
    private View relStep;
    private Dialog uploadDataDialog;
    private SwipeRefreshLayout swipe;

    /**
     * Parsed as floats in setViewData and never reassigned here. With both left at "0", the float
     * division yields NaN instead of throwing.
     */
    private String height = "0", weight = "0";
    private float bmi;
    /**
     * Copied verbatim from the server bean and shown as text. The numbers are not computed on the
     * device.
     */
    private String meter = "", calories = "";
    /**
     * Set asynchronously by getMemberData. Until its reply arrives it is false, so the exchange
     * button opens EditFamilyActivity rather than FamilyActivity.
     */
    private boolean hasMember;
    /**
     * Empty or null makes setViewData show the not-reached notice; any other value is shown as
     * "+value". It is only ever set to "1", by updateStepCount, and nothing here clears it, so it
     * stays set for the life of this instance.
     */
    private String yesterdayReward;

    /**
     * todayOffset is today's stored step value, and onSensorChanged treats Integer.MIN_VALUE as
     * meaning no row for today exists yet. since_boot holds the raw step-counter value, adjusted
     * in onResume and saved in onPause.
     */
    private int todayOffset, since_boot, total_days;
    /**
     * Static, so every instance and any other class see the same value. It is written by onResume
     * and onSensorChanged from the sensor, and by updateStepCount from the server; the write that
     * comes last wins.
     */
    public static int mStepSum;

    private int totalAmount = 0;
    private int total_start;

    private boolean stepDataReady = false;
    private boolean userInfoReady = false;
    private boolean alreadySyncStep = false;

    private boolean isWeek = true;

    /**
     * Plain holder pairing a date string with a step count. Both fields are public and set once by
     * the constructor.
     */
    public static class DateStepBean {
        public DateStepBean(String date, int step) {
            this.date = date;
            this.step = step;
        }

        public String date;
        public int step;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public SportFragment() {

    }

    /**
     * Static, so the last successful getTodayStep data outlives the view and the fragment
     * instance. It is replaced only when the server reply has code 1.
     */
    private static SportTodayStepBean.DataBean mTodayStepBean;

    /**
     * Runs each time the pager visibility of this fragment changes. On becoming visible with no
     * stored "key_user_switch", it shows SyncDialog. With the value "1", it may open the WeChat
     * mini program; any other value does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        String key_user_switch = Hawk.get("key_user_switch");
        // A null or empty value shows the dialog again on every visible switch, for as long as
        // that key stays unset.
        if (isVisibleToUser && StringUtils.isEmpty(key_user_switch)) {
            new SyncDialog().show(getActivity().getSupportFragmentManager(), "myDialogFragment");
        }

        if ("1".equals(key_user_switch) && isVisibleToUser) {
            String longTime = Hawk.get("key_wixin_sync_last_time");
            if (StringUtils.isEmpty(longTime)) {
                longTime = "0";
            }
            // WEIXIN_SYNC_TIME is 1,200,000 ms, so the mini program opens only when at least 20
            // minutes have passed since the stored time. With no stored time, "0" is used and the
            // check always passes. This method reads that time but never writes it.
            if (System.currentTimeMillis() - Long.valueOf(longTime) >= Constants.WEIXIN_SYNC_TIME) {
                //跳转微信小程序
                jumpToWeiXin();
            }
        }
    }


    /**
     * Binds every view, routes the card and icon clicks to onClick, and sets the top-bar menu to
     * share the root view. It then loads the weather and configures the ring. initStepProgress
     * must run before any updateStepCount, because that method compares steps against the ring
     * maximum this call sets.
     */
    @Override
    public void initView(@NonNull final View mRoot) {
        StatusBarUtil.setTransparentForImageView(getActivity(), null);
        hklibprogress = mRoot.findViewById(R.id.hklibprogress);
        mTopBar = mRoot.findViewById(R.id.commonTopBar);
        mTopBar.setPageTitle("健康运动", Color.WHITE);
        mTopBar.setOnMenuClickListener(new CommonTopBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                Tools.share(getActivity(), mRoot, "jkln.png");
            }
        });
        ivWeather = mRoot.findViewById(R.id.iv_weather);
        hklIvWhiteNotice = mRoot.findViewById(R.id.hklIvWhiteNotice);
        tvHklibDistanceValue = mRoot.findViewById(R.id.tvHklibDistanceValue);
        tvHklibKcalValue = mRoot.findViewById(R.id.tvHklibKcalValue);
        tvTodayStep = mRoot.findViewById(R.id.tvTodayStep);
        hklibTvStepNotice = mRoot.findViewById(R.id.hklibTvStepNotice);
        hklibLinStepNotice = mRoot.findViewById(R.id.hklibLinStepNotice);
        hklibTvStepJifen = mRoot.findViewById(R.id.hklibTvStepJifen);
        tvDataInProtectNotice = mRoot.findViewById(R.id.tvDataInProtectNotice);
        meterUnit = mRoot.findViewById(R.id.meterUnit);
        caloriesUnit = mRoot.findViewById(R.id.caloriesUnit);
        relStep = mRoot.findViewById(R.id.relStep);
        swipe = mRoot.findViewById(R.id.swipe);
        relStep.setOnClickListener(this);
        tvDataInProtectNotice.setOnClickListener(this);
        hklibLinStepNotice.setOnClickListener(this);
        mExchange = mRoot.findViewById(R.id.tv_health_exchange);
        mExchange.setOnClickListener(this);
        xueyaTimeTv = mRoot.findViewById(R.id.xueyaTimeTv);
        xueyaValueTv = mRoot.findViewById(R.id.xueyaValueTv);
        xinlvValueTv = mRoot.findViewById(R.id.xinlvValueTv);
        xinLvTimeTv = mRoot.findViewById(R.id.xinLvTimeTv);
        xuetangValueTv = mRoot.findViewById(R.id.xuetangValueTv);
        xuetangTimeTv = mRoot.findViewById(R.id.xuetangTimeTv);
        sleepValueTv = mRoot.findViewById(R.id.sleepValueTv);
        sleepTimeTv = mRoot.findViewById(R.id.sleepTimeTv);


        xuyaAddIv = mRoot.findViewById(R.id.xuyaAddIv);
        sleepIv = mRoot.findViewById(R.id.sleepIv);
        xinlvIv = mRoot.findViewById(R.id.xinlvIv);
        xiongweiIv = mRoot.findViewById(R.id.xiongweiIv);

        xuetangIv = mRoot.findViewById(R.id.xuetangIv);
        tunweiIv = mRoot.findViewById(R.id.tunweiIv);
        yaoweiIv = mRoot.findViewById(R.id.yaoweiIv);

        xueyaLayout = mRoot.findViewById(R.id.xueyaLayout);
        xiongweiLayout = mRoot.findViewById(R.id.xiongweiLayout);
        yaoweiLayout = mRoot.findViewById(R.id.yaoweiLayout);
        tunweiLayout = mRoot.findViewById(R.id.tunweiLayout);
        huayanLayout = mRoot.findViewById(R.id.huayanLayout);

        xueyaTipTv = mRoot.findViewById(R.id.xueyaTipTv);
        xinlvTipTv = mRoot.findViewById(R.id.xinlvTipTv);
        xuetangTipTv = mRoot.findViewById(R.id.xuetangTipTv);
        sleepTipTv = mRoot.findViewById(R.id.sleepTipTv);

        sleepLayout = mRoot.findViewById(R.id.sleepLayout);

        xuetangLayout = mRoot.findViewById(R.id.xuetangLayout);

        xinlvLayout = mRoot.findViewById(R.id.xinlvLayout);
        tizhongTimeTv = mRoot.findViewById(R.id.tizhongTimeTv);
        tizhongIv = mRoot.findViewById(R.id.tizhongIv);
        tizhongTipTv = mRoot.findViewById(R.id.tizhongTipTv);
        tizhongLayout = mRoot.findViewById(R.id.tizhongLayout);
        tizhongValueTv = mRoot.findViewById(R.id.tizhongValueTv);

        xiongweiTimeTv = mRoot.findViewById(R.id.xiongweiTimeTv);
        xiongweiTipTv = mRoot.findViewById(R.id.xiongweiTipTv);
        xiongweiValueTv = mRoot.findViewById(R.id.xiongweiValueTv);
        yaoweiTimeTv = mRoot.findViewById(R.id.yaoweiTimeTv);
        yaoweiweiTipTv = mRoot.findViewById(R.id.yaoweiweiTipTv);
        yaoweiValueTv = mRoot.findViewById(R.id.yaoweiValueTv);
        tunweiTimeTv = mRoot.findViewById(R.id.tunweiTimeTv);
        tunweiTipTv = mRoot.findViewById(R.id.tunweiTipTv);
        tunweiValueTv = mRoot.findViewById(R.id.tunweiValueTv);

        xuyaAddIv.setOnClickListener(this);
        xinlvIv.setOnClickListener(this);
        xuetangIv.setOnClickListener(this);
        tizhongIv.setOnClickListener(this);
        xueyaLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        xuetangLayout.setOnClickListener(this);
        xinlvLayout.setOnClickListener(this);
        tizhongLayout.setOnClickListener(this);
        huayanLayout.setOnClickListener(this);
        xiongweiIv.setOnClickListener(this);
        tunweiIv.setOnClickListener(this);
        yaoweiIv.setOnClickListener(this);
        xiongweiLayout.setOnClickListener(this);
        yaoweiLayout.setOnClickListener(this);
        tunweiLayout.setOnClickListener(this);

        getWeather();
        initStepProgress();
        // Pull-to-refresh reloads the weather, asks the band for data and refetches today's steps.
        // Only the getTodayStep callbacks turn the spinner off, so the refresh indicator follows
        // that request alone.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWeather();
                getStepFromBle();
                getTodayStep();
            }
        });

        syncWeiXinTv = mRoot.findViewById(R.id.syncWeiXinTv);
        syncWeiXinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转微信小程序
                jumpToWeiXin();
            }
        });
    }

    /**
     * Builds a fresh IWXAPI on each call and sends a launch request for the release build of the
     * mini program. The result of sendReq is not checked, and no last-sync time is recorded here.
     */
    private void jumpToWeiXin() {
        L.e("=======打开微信======");
        IWXAPI wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }

    /**
     * The ring notice depends only on yesterdayReward. Empty shows the not-reached text with the
     * white notice icon and hides the points view. Any other value hides the icon and shows the
     * points as "+" plus the value, so "1" appears as "+1".
     */
    private void setViewData() {
        bmi = Float.parseFloat(weight) / ((Float.parseFloat(height) / 100) * (Float.parseFloat(height) / 100));
        this.hklIvWhiteNotice.setVisibility(View.GONE);
        if (TextUtils.isEmpty(yesterdayReward)) {
            this.hklibTvStepNotice.setText("今日运动尚未达标");
            this.hklIvWhiteNotice.setVisibility(View.VISIBLE);
            this.hklibTvStepJifen.setVisibility(View.GONE);
        } else {
            this.hklibTvStepNotice.setText("今日积分");
            this.hklIvWhiteNotice.setVisibility(View.GONE);
            this.hklibTvStepJifen.setVisibility(View.VISIBLE);
            this.hklibTvStepJifen.setText("+" + yesterdayReward);
        }
    }

    /**
     * Turns the server data into the ring display, and the server step count replaces the
     * sensor-based mStepSum. A non-numeric stepNum makes Integer.valueOf throw, and getTodayStep
     * catches and logs that. For example, stepNum "9500" against the 8000 maximum sets
     * yesterdayReward to "1", shows 9500 as text and draws a full ring.
     */
    private void updateStepCount() {
        if (mTodayStepBean != null) {
            mStepSum = Integer.valueOf(mTodayStepBean.getStepNum());
            meter = mTodayStepBean.getMeter();
            calories = mTodayStepBean.getCalories();
            // The reward threshold is the ring maximum of 8000 set in initStepProgress, so
            // changing setMax also changes when the reward shows.
            if (Integer.valueOf(mTodayStepBean.getStepNum()) >= this.hklibprogress.getMax()) {
                yesterdayReward = "1";
            }
        }
        setViewData();
        L.e("meter == " + meter);
        L.e("calories == " + calories);
        // Units come from the same static bean that getTodayStep, the only caller, has just
        // assigned.
        meterUnit.setText(SportFragment.mTodayStepBean.getMeterUnit());
        caloriesUnit.setText(SportFragment.mTodayStepBean.getCaloriesUnit());
        this.hklibprogress.setProgress(mStepSum);
        // Steps above the maximum are pinned to it, so the ring draws as full while tvTodayStep
        // still shows the real count.
        if (mStepSum >= (float) this.hklibprogress.getMax()) {
            this.hklibprogress.setProgress(hklibprogress.getMax());
        }
        this.tvTodayStep.setText("" + mStepSum);
        this.tvHklibKcalValue.setText(calories);
        this.tvHklibDistanceValue.setText(meter);
    }

    /**
     * The text color has an alpha of zero, so the ring's built-in text is invisible and the count
     * is shown only by tvTodayStep. The maximum of 8000 is also the daily target used by
     * updateStepCount. Tapping the ring opens StepsRankActivity.
     */
    private void initStepProgress() {
        this.hklibprogress.setTextColor(0x00FFFFFF);
        this.hklibprogress.setStartingDegree(270);
        this.hklibprogress.setUnfinishedStrokeColor(Color.parseColor("#88c2fa"));
        this.hklibprogress.setFinishedStrokeColor(Color.WHITE);
        this.hklibprogress.setUnfinishedStrokeWidth(10.0f);
        this.hklibprogress.setFinishedStrokeWidth(10.0f);
        this.hklibprogress.setMax(8000);
        this.hklibprogress.setProgress(0.0f);
        //跳转排行榜
        this.hklibprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), StepsRankActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Stretches the dialog window to the full display width. It is called after setContentView so
     * the widened attributes apply to the window holding the content.
     */
    private void setDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(attributes);
    }

    /**
     * Plus icons open entry screens, and card bodies open history screens, each told what to show
     * by the "index" extra. For the three circumference cards, entry and history use 7, 8 and 9,
     * the same numbers getRecent uses as type codes for those cards. Blood pressure, heart rate
     * and blood sugar use 0, 1 and 2 in ManualActivity and jmpRecord, but 2, 3 and 1 in getRecent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Here and in the exchange case, return and break end the method the same way, since
            // nothing follows the switch.
            case R.id.hklibLinStepNotice:
                showNotCompletedDialog();
                return;
            case R.id.xuyaAddIv://血压，手动测量
                Intent intent = new Intent(getContext(), ManualActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.xinlvIv:
                intent = new Intent(getContext(), ManualActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
                break;
            case R.id.xuetangIv:
                intent = new Intent(getContext(), ManualActivity.class);
                intent.putExtra("index", 2);
                startActivity(intent);
                break;
            case R.id.xiongweiIv:
                intent = new Intent(getContext(), AddThreeCirclesActivity.class);
                intent.putExtra("index", 7);
                startActivity(intent);
                break;
            case R.id.yaoweiIv:
                intent = new Intent(getContext(), AddThreeCirclesActivity.class);
                intent.putExtra("index", 8);
                startActivity(intent);
                break;
            case R.id.tunweiIv:
                intent = new Intent(getContext(), AddThreeCirclesActivity.class);
                intent.putExtra("index", 9);
                startActivity(intent);
                break;
            case R.id.tizhongIv:
                intent = new Intent(getContext(), ManualActivity.class);
                intent.putExtra("index", 3);
                startActivity(intent);
                break;
            case R.id.xueyaLayout:
                jmpRecord(0);
                break;
            case R.id.sleepLayout:
                startActivity(new Intent(getContext(), SleepActivity.class));
                break;
            case R.id.xinlvLayout:
                jmpRecord(1);
                break;
            case R.id.xuetangLayout:
                jmpRecord(2);
                break;
            case R.id.tizhongLayout:
                jmpRecord(6);
                break;
            case R.id.huayanLayout:
                // Opens the web page in DiscoveryActivity, passing an empty string as the second
                // argument.
                DiscoveryActivity.start(getContext(), "",
                        "https://health.example/webpage/showassay?");
                break;
            case R.id.xiongweiLayout://查询历史
                Intent it = new Intent(getContext(), ThreeCirclesActivity.class);
                it.putExtra("index", 7);
                startActivity(it);
                break;
            case R.id.yaoweiLayout:
                it = new Intent(getContext(), ThreeCirclesActivity.class);
                it.putExtra("index", 8);
                startActivity(it);
                break;
            case R.id.tunweiLayout:
                it = new Intent(getContext(), ThreeCirclesActivity.class);
                it.putExtra("index", 9);
                startActivity(it);
                break;
            case R.id.tvDataInProtectNotice:
                showUploadDataDialog();
                break;
            // Uses hasMember from the latest getMemberData reply. With no members, it opens the
            // editor with "key.member.type" set to 0.
            case R.id.tv_health_exchange:
                if (this.hasMember) {
                    this.startActivity(new Intent(getContext(), FamilyActivity.class));
                } else {
                    intent = new Intent(getContext(), EditFamilyActivity.class);
                    intent.putExtra("key.member.type", 0);
                    this.startActivity(intent);
                }
                return;
        }
    }

    /**
     * The dialog is built with the context current at its first call and kept afterwards. Its
     * button only dismisses it, so showing it again reuses the same instance.
     */
    private void showNotCompletedDialog() {
        if (this.notCompletedDialog == null) {
            this.notCompletedDialog = new Dialog(getContext());
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hklib_not_completed, null);
            contentView.findViewById(R.id.btnWorkHard).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SportFragment.this.notCompletedDialog.dismiss();
                }
            });
            this.notCompletedDialog.setContentView(contentView);
            setDialog(this.notCompletedDialog);
        }
        this.notCompletedDialog.show();
    }

    /**
     * Same lazy build-and-reuse pattern as showNotCompletedDialog, with the data-upload layout and
     * its confirm button.
     */
    private void showUploadDataDialog() {
        if (this.uploadDataDialog == null) {
            this.uploadDataDialog = new Dialog(getContext());
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hklib_dataupload, null);
            contentView.findViewById(R.id.hklibBtnKnown).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SportFragment.this.uploadDataDialog.dismiss();
                }
            });
            this.uploadDataDialog.setContentView(contentView);
            setDialog(this.uploadDataDialog);
        }
        this.uploadDataDialog.show();
    }


    /**
     * EventBus registration lasts from here to onDestroy, so band events are handled even while
     * the view is hidden. startService is issued on every create; for a service that is already
     * running, Android just delivers another start command.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getActivity().startService(new Intent(getActivity(), SensorListener.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uploads the band's totals as one record spanning midnight to now for today's date. For
     * example, a pull at 14:05:30 is sent with begin "00:00:00" and end "14:05:30". The reply is
     * only logged, failures are ignored, and the on-screen ring is not changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PullBean pullBean) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        int step = pullBean.step;
        int calories = pullBean.cal;
        SyncStep.DataBean dataBean = new SyncStep.DataBean();
        dataBean.setStepNum(step);
        dataBean.setCalories(calories + "");
        dataBean.setBeginTime("00:00:00");
        dataBean.setEndTime(sdf.format(new Date()));
        dataBean.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        List<SyncStep.DataBean> dataBeanList = new ArrayList<>();
        dataBeanList.add(dataBean);
        Map<String, String> map = new HashMap<>();
        // The band's MAC address tells the server which device the steps belong to.
        map.put("macAddress", NianjiaManager.getInstance().getDeviceMac());
        map.put("data", GsonUtil.beanToJson(dataBeanList));
        NetCon.getIntance(getActivity()).post("https://health.example/api/data/syncStep", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                L.e(result);
            }

            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * Ignores a null or empty list. Otherwise each band reading becomes one SyncHeartRate with
     * fixed type codes. Date and time are joined without zero padding, so hour 9 and minute 5 are
     * sent as "9:5". The upload result is ignored in both callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeartRateBeanList heartRateBeanList) {
        if (heartRateBeanList == null || heartRateBeanList.list == null || heartRateBeanList.list.size() <= 0) {
            return;
        }
        String deviceMac = NianjiaManager.getInstance().getDeviceMac();
        List<SyncHeartRate> syncHeartRates = new ArrayList<>();
        for (HeartRateBean bean : heartRateBeanList.list) {
            SyncHeartRate syncHeartRate = new SyncHeartRate();
            syncHeartRate.macAddress = deviceMac;
            syncHeartRate.heartbeat = bean.value + "";
            syncHeartRate.testDate = bean.year + "-" + bean.month + "-" + bean.day;
            syncHeartRate.testTime = bean.hour + ":" + bean.minute;
            syncHeartRate.testType = "1";
            syncHeartRates.add(syncHeartRate);
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        map.put("data", GsonUtil.beanToJson(syncHeartRates));

        NetCon.getIntance(getContext()).post("https://health.example/api/data/syncHealth", map, new NetCon.Callback() {
            @Override
            public void error(String msg) {

            }

            @Override
            public void success(String result) {
            }
        });

    }

    /**
     * Each start asks the band for fresh data, connecting first when needed.
     */
    @Override
    public void onStart() {
        super.onStart();
        getStepFromBle();
    }

    /**
     * Rebuilds today's step count from the pedometer database before any sensor event. It then
     * requests members, recent measurements and today's steps, and the step reply may overwrite
     * mStepSum again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Database db = Database.getInstance(getActivity());
        this.todayOffset = db.getSteps(Util.getToday());
        SharedPreferences prefs = getActivity().getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        this.since_boot = db.getCurrentSteps();
        // pauseCount defaults to since_boot, so a missing key gives a difference of 0. With a
        // saved count of 1200 and a pauseCount of 1000, the difference is 200, and since_boot
        // drops to 1000 at the subtraction below.
        int pauseDifference = this.since_boot - prefs.getInt("pauseCount", this.since_boot);
        SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Devices without a step counter get an explanatory dialog and no listener.
        Sensor stepSensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepSensor == null) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.no_sensor).setMessage(R.string.no_sensor_explain).setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            }).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        } else {
            // A maximum report latency of 0 asks for events without batching. The matching
            // unregister is in onPause.
            sm.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_UI, 0);
        }
        this.since_boot -= pauseDifference;
        this.total_start = db.getTotalWithoutToday();
        this.total_days = db.getDays();
        // A negative sum is clamped to 0. For example, todayOffset -900 with since_boot 1000 gives
        // 100, while -1500 with 1000 gives 0.
        mStepSum = Math.max(this.todayOffset + this.since_boot, 0);
        db.close();

        getMemberData();
        getRecent();
        getTodayStep();
    }

    /**
     * Any exception from unregistering, such as having no activity, is swallowed so the count is
     * still saved. The saved since_boot is what getCurrentSteps returns in the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        } catch (Exception e) {
        }
        Database db = Database.getInstance(getActivity());
        db.saveCurrentSteps(this.since_boot);
        db.close();
    }


    /**
     * When the band is connected, data is pulled at once. Otherwise only a connect is started, and
     * the pull follows when the ConnectBean event arrives. Pull results come back as PullBean
     * events.
     */
    private void getStepFromBle() {
        if (NianjiaManager.getInstance().isConnected()) {
            NianjiaManager.getInstance().getPull();
        } else {
            NianjiaManager.getInstance().connect();
        }
    }

    /**
     * Every ConnectBean event triggers a pull, whatever the event contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectBean connectBean) {
        NianjiaManager.getInstance().getPull();
    }

    /**
     * The spinner is stopped first in both callbacks, so a finished pull-to-refresh always clears
     * it. Only code 1 counts as success. Exceptions from parsing or from updateStepCount are
     * caught, and the raw reply is logged.
     */
    private void getTodayStep() {
        NetCon.getIntance(getContext()).post("https://health.example/api/data/getTodayStep?refresh=1", null, new NetCon.Callback() {

            @Override
            public void success(String result) {
                SportFragment.this.swipe.setRefreshing(false);
                try {
                    SportTodayStepBean sportTodayStepBean = GsonUtil.Json2Bean(result, SportTodayStepBean.class);
                    if (sportTodayStepBean != null && sportTodayStepBean.getCode() == 1) {
                        mTodayStepBean = sportTodayStepBean.getData();
                        updateStepCount();
                    }
                } catch (Exception e) {
                    L.e(result);
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String error) {
                SportFragment.this.swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Each item's type picks one card, and unknown types are skipped. An empty value leaves that
     * card unchanged, with its tip still showing. If the list holds the same type twice, the later
     * item overwrites the earlier one.
     */
    private void getRecent() {
        NetCon.getIntance(getContext()).post("https://health.example/api/health/recent?refresh=1", null, new NetCon.Callback() {
            @Override
            public void success(String result) {
                try {
                    RecentDataBean recentDataBean = GsonUtil.Json2Bean(result, RecentDataBean.class);
                    if (recentDataBean != null && recentDataBean.getCode() == 1 && recentDataBean.getData() != null) {
                        List<RecentDataBean.DataBean> beanList = recentDataBean.getData();
                        // An empty list returns before any card is touched.
                        if (beanList.size() == 0) return;
                        for (RecentDataBean.DataBean dataBean : beanList) {
                            switch (dataBean.getType()) {
                                //血糖
                                case 1:
                                    if ("".equals(dataBean.getValue())) {
                                        break;
                                    }
                                    xuetangTimeTv.setVisibility(View.VISIBLE);
                                    xuetangTipTv.setVisibility(View.GONE);
                                    xuetangTimeTv.setText(dataBean.getTestTime());
                                    xuetangValueTv.setText(dataBean.getValue() + " " + dataBean.getUnit());
                                    xuetangIv.setImageResource(R.drawable.ic_sport_add);
                                    break;
                                //血压
                                case 2:
                                    if ("".equals(dataBean.getValue())) {
                                        break;
                                    }
                                    xueyaTimeTv.setVisibility(View.VISIBLE);
                                    xueyaTipTv.setVisibility(View.GONE);
                                    xueyaTimeTv.setText(dataBean.getTestTime());
                                    xueyaValueTv.setText(dataBean.getValue() + " " + dataBean.getUnit());
                                    xuyaAddIv.setImageResource(R.drawable.ic_sport_add);
                                    break;
                                //心率
                                case 3:
                                    if ("".equals(dataBean.getValue())) {
                                        break;
                                    }
                                    xinLvTimeTv.setVisibility(View.VISIBLE);
                                    xinlvTipTv.setVisibility(View.GONE);
                                    xinLvTimeTv.setText(dataBean.getTestTime());
                                    xinlvValueTv.setText(dataBean.getValue() + " " + dataBean.getUnit());
                                    xinlvIv.setImageResource(R.drawable.ic_sport_add);
                                    break;
                                //睡眠
                                case 4:
                                    // Sleep is checked by its total time rather than its value:
                                    // "0" means no sleep data, and the text shown is the formatted
                                    // total.
                                    if (!"0".equals(dataBean.getTotalTime())) {
                                        sleepTimeTv.setVisibility(View.VISIBLE);
                                        sleepTipTv.setVisibility(View.GONE);
                                        sleepTimeTv.setText(dataBean.getTestTime());
                                        sleepValueTv.setText(dataBean.getTotalTimeFormat());
                                        sleepIv.setImageResource(R.drawable.ic_sport_add);
                                    }
                                    break;
                                // Types 9, 8 and 7 fill their card text but leave the icon
                                // unchanged, unlike types 1, 2, 3, 4 and 6.
                                case 9:
                                    if ("".equals(dataBean.getValue())) {
                                        break;
                                    }
                                    tunweiTimeTv.setVisibility(View.VISIBLE);
                                    tunweiTipTv.setVisibility(View.GONE);
                                    tunweiTimeTv.setText(dataBean.getTestTime());
                                    tunweiValueTv.setText(dataBean.getValue() + " " + dataBean.getUnit());
                                    break;
                                case 8:
                                    if ("".equals(dataBean.getValue())) {
                                        break;
                                    }
                                    yaoweiTimeTv.setVisibility(View.VISIBLE);
                                    yaoweiweiTipTv.setVisibility(View.GONE);
                                    yaoweiTimeTv.setText(dataBean.getTestTime());
                                    yaoweiValueTv.setText(dataBean.getValue() + " " + dataBean.getUnit());
                                    break;
                                case 6:
                                    if ("".equals(dataBean.getValue())) {
                                        break;
                                    }
                                    tizhongTimeTv.setVisibility(View.VISIBLE);
                                    tizhongTipTv.setVisibility(View.GONE);
                                    tizhongTimeTv.setText(dataBean.getTestTime());
                                    tizhongValueTv.setText(dataBean.getValue() + " " + dataBean.getUnit());
                                    tizhongIv.setImageResource(R.drawable.ic_sport_add);
                                    break;
                                case 7:
                                    if ("".equals(dataBean.getValue())) {
                                        break;
                                    }
                                    xiongweiTimeTv.setVisibility(View.VISIBLE);
                                    xiongweiTipTv.setVisibility(View.GONE);
                                    xiongweiTimeTv.setText(dataBean.getTestTime());
                                    xiongweiValueTv.setText(dataBean.getValue() + " " + dataBean.getUnit());
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    L.e(result);
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * values[0] is the step counter's running total since boot. Zero and values beyond the int
     * range are ignored. The first event of a day, marked by Integer.MIN_VALUE, stores the negated
     * counter as the offset and records a day row. A first reading of 12000 gives an offset of
     * -12000, so a later 12350 makes mStepSum 350. Only mStepSum changes here, not the views.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values[0] > Integer.MAX_VALUE || event.values[0] == 0.0f) {
            return;
        }
        if (this.todayOffset == Integer.MIN_VALUE) {
            this.todayOffset = -((int) event.values[0]);
            Database db = Database.getInstance(getActivity());
            db.insertNewDay(Util.getToday(), (int) event.values[0]);
            db.close();
        }
        this.since_boot = (int) event.values[0];
        mStepSum = Math.max(this.todayOffset + this.since_boot, 0);
    }

    /**
     * Accuracy changes do not affect the step count and are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Names the layout that holds every id looked up in initView.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_sport;
    }

    /**
     * Only code 1 is used. Non-JSON replies and a missing "code" key also throw JSONException and
     * are just printed. Errors from the request itself are ignored.
     */
    private void getWeather() {
        NetCon.getIntance(getContext()).post("https://health.example/api/webservice/weather", null, new NetCon.Callback() {

            @Override
            public void success(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("code") == 1) {
                        // The first element of data is loaded as an image URL. A missing array or
                        // element throws JSONException, and the icon keeps its last image. A reply
                        // that arrives after the tab was detached (no context) loads nothing.
                        String weather = jb.getJSONArray("data").get(0).toString();
                        if (StringUtils.isNoneBlank(weather) && getContext() != null) {
                            Glide.with(SportFragment.this.getContext()).load(weather).into(ivWeather);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * hasMember becomes true only for code 1 with a non-empty data list. On a request error, the
     * previous value is kept.
     */
    private void getMemberData() {
        NetCon.getIntance(getContext()).post("https://health.example/api/Contact/familyMemberList", null, new NetCon.Callback() {
            @Override
            public void success(String result) {
                MemberBean mb = GsonUtils.fromJson(result, MemberBean.class);
                hasMember = mb != null && mb.getCode() == 1 && mb.getData() != null && mb.getData().size() > 0;
            }

            @Override
            public void error(String error) {

            }
        });
    }

    /**
     * 进入记录页面，index 为记录类型（0 血压，1 心率，2 血糖，6 体重）
     */
    private void jmpRecord(int index) {
        // Uses the same "index" extra key as the entry screens opened from onClick.
        Intent intent = new Intent(getContext(), RecordActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    /**
     * 根据步数和体重计算卡路里
     */
    private float getKcalFromStep(int todayStep, float weight) {
        // For example, 1000 steps at weight 60 gives 1000 × 0.6 × 60 × 1.036 / 1000 = 37.296.
        return todayStep * 0.6f * weight * 1.036f / 1000.0f;
    }

}
