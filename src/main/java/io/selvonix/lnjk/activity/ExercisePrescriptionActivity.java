/*
 * Runs a timed walking session for a prescribed number of minutes and shows the step result.
 * getIntentData turns the minutes into a countdown before init shows an ongoing notification and
 * the idle screen. The two ball buttons drive curStatus from START to ING, between ING and PAUSE,
 * then through CAL to OVER, and each state has a setView method that rebuilds visibility from
 * allViewGone. A java.util.Timer ticks remainingSeconds down and continueTime up on the UI thread.
 * setViewOver uses the pedometer step difference and the average pace to decide whether to post
 * the result to the server.
 */
package io.selvonix.lnjk.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.tools.WeakHandler;
import com.selredor.views.CommonTopBar;

import de.prinomex.pedometer.SensorListener;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.utils.CodeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ExercisePrescriptionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTime;
    private TextView ballLeft;
    private TextView ballRight;
    private TextView tvCal;
    private ImageView ivCup;
    private TextView tvSuccess;
    private View lineTop;
    private View lineMid;
    private View lineBottom;
    private TextView tvTotalTitle;
    private TextView tvStepValue;
    private TextView tvAvgTitle;
    private TextView tvAvgValue;
    private TextView tvResultTimeUseTip;
    private TextView tvResultTimeUseValue;

    /**
     * START is the idle screen before the first tap, ING is counting, PAUSE is stopped but
     * resumable, CAL is the one-second screen between ending and the result, and OVER is the
     * result screen.
     */
    enum STATUS {
        ING, PAUSE, CAL, OVER, START
    }

    /**
     * Starting in START makes the first tap on the right ball call setStart instead of ending the
     * session.
     */
    private STATUS curStatus = STATUS.START;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * After getIntentData this holds the remaining seconds. The timer decrements it
     * once per tick.
     */
    private int remainingSeconds;
    private ImageView ivBg;
    private TextView tvIngTimeUseTip;
    /**
     * The pedometer reading taken when the session starts; setViewOver subtracts it from the
     * current reading to get the steps walked in this session.
     */
    private int startStep;
    /**
     * Inclusive steps-per-minute bounds. Only an average inside 100..150 leads to an upload.
     */
    private int miniStepRate=100;
    private int maxStepRate=150;
    /**
     * The prescription length in minutes, kept unscaled so uploadData can pass it to
     * CodeUtils.getBeforTime.
     */
    private int totalTime;
    /**
     * Counts seconds actually timed. It only advances inside timer ticks, so time spent paused is
     * not included.
     */
    private int continueTime;//持续时长  记录步数时使用

    @Override
    protected void findviews() {
        statusbarutilFakeStatusBarView = findViewById(R.id.statusbarutil_fake_status_bar_view);
        commonTopBar = findViewById(R.id.commonTopBar);
        ivBg = findViewById(R.id.iv_bg);
        tvTime = findViewById(R.id.tv_time);
        ballLeft = findViewById(R.id.ball_left);
        ballLeft.setOnClickListener(this);
        ballRight = findViewById(R.id.ball_right);
        ballRight.setOnClickListener(this);
        tvCal = findViewById(R.id.tv_cal);
        ivCup = findViewById(R.id.iv_cup);
        tvSuccess = findViewById(R.id.tv_success);
        lineTop = findViewById(R.id.line_top);
        lineMid = findViewById(R.id.line_mid);
        lineBottom = findViewById(R.id.line_bottom);
        tvTotalTitle = findViewById(R.id.tv_total_title);
        tvStepValue = findViewById(R.id.tv_step_value);
        tvAvgTitle = findViewById(R.id.tv_avg_title);
        tvAvgValue = findViewById(R.id.tv_avg_value);
        tvResultTimeUseTip = findViewById(R.id.tv_result_time_use_tip);
        tvResultTimeUseValue = findViewById(R.id.tv_result_time_use_value);
        tvIngTimeUseTip = findViewById(R.id.tv_ing_time_use_tip);

    }

    private CommonTopBar commonTopBar;
    private View statusbarutilFakeStatusBarView;

    @Override
    public void init() {
        // The notification is posted first because it registers mBroadcastReceiver, which
        // onDestroy unregisters unconditionally.
        showNotification();
        setViewIng();
    }


    private void showNotification() {
        L.e("=========打开通知=========");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mBuilder = new Notification.Builder(this);
        // From API 26 a notification needs a channel. IMPORTANCE_MIN keeps this status
        // notification as unobtrusive as the platform allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            String channelName = "正在计步";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(id, channelName, importance);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(id);
        }

        mRemoteViews = new RemoteViews(getPackageName(), R.layout.activity_notification);

        //自定义布局
        mBuilder.setContent(mRemoteViews);
        mBuilder.setSmallIcon(R.mipmap.logo);
        // Ongoing, together with FLAG_NO_CLEAR below, keeps the notification visible for as long
        // as the page is alive.
        mBuilder.setOngoing(true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.logo));
        //点击后是否自动消失
        mBuilder.setAutoCancel(true);

        //点击通知的跳转事件
        Intent resultIntent = new Intent(this, HomeActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);

        //处理手动清除的事件
        Intent deleteIntent = new Intent(NOTIFICATION_DELETED_ACTION)
                .putExtra(PUSH_TYPE, PUSH_TYPE_LIVE);

        // Uses NOTIFICATION_ID_LIVE as the request code and an action matching the receiver's
        // filter, so the receiver registered next hears the delete event.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(this, NOTIFICATION_ID_LIVE, deleteIntent, 0);

        mBuilder.setDeleteIntent(pendingIntent);
        // The receiver is registered for the Activity's whole life and must be unregistered in
        // onDestroy.
        registerReceiver(mBroadcastReceiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));

        // FLAG_NO_CLEAR is added to the built notification rather than the builder, so it applies
        // to the exact object passed to notify.
        Notification notification = mBuilder.build();

        //通知不能被手动清除
        notification.flags |= Notification.FLAG_NO_CLEAR;

        //发通知
        mNotificationManager.notify(NOTIFICATION_ID_LIVE, notification);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ball_left://暂停|继续

                // The left ball is only visible in ING or PAUSE, so other states fall through
                // without effect.
                if (curStatus == STATUS.ING) {
                    curStatus = STATUS.PAUSE;
                    setViewPause();
                } else if (curStatus == STATUS.PAUSE) {
                    curStatus = STATUS.ING;
                    // setViewIng hides the left ball because it also serves as the pre-start
                    // screen, so it is made visible again right after. The right ball keeps the
                    // end text that setStart gave it.
                    setViewIng();
                    ballLeft.setVisibility(View.VISIBLE);
                    startTime();
                }
                break;
            case R.id.ball_right:
                // In START the right ball acts as the start button. In ING or PAUSE it ends the
                // session, whether or not the countdown has reached zero.
                if (curStatus == STATUS.START) {
                    setStart();
                } else {
                    // CAL stops the clock at once so continueTime is frozen, then shows the result
                    // one second later. Because remainingSeconds is usually still above zero here,
                    // setViewOver will report the session as not completed.
                    curStatus = STATUS.CAL;
                    setViewCal();
                    stopTime();
                    //延时一秒显示运动结果
                    new WeakHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            curStatus = STATUS.OVER;
                            setViewOver();

                        }
                    }, 1000);
                }
                break;

        }
    }

    /**
     * Every setView method starts from this blank state and turns on only its own views, so a view
     * added to the layout must be hidden here too.
     */
    private void allViewGone() {
        tvTime.setVisibility(View.GONE);
        ballLeft.setVisibility(View.GONE);
        ballRight.setVisibility(View.GONE);
        tvCal.setVisibility(View.GONE);
        ivCup.setVisibility(View.GONE);
        tvSuccess.setVisibility(View.GONE);
        lineTop.setVisibility(View.GONE);
        lineMid.setVisibility(View.GONE);
        ivBg.setVisibility(View.GONE);
        lineBottom.setVisibility(View.GONE);
        tvTotalTitle.setVisibility(View.GONE);
        tvStepValue.setVisibility(View.GONE);
        tvAvgTitle.setVisibility(View.GONE);
        tvAvgValue.setVisibility(View.GONE);
        tvResultTimeUseTip.setVisibility(View.GONE);
        tvResultTimeUseValue.setVisibility(View.GONE);
        tvIngTimeUseTip.setVisibility(View.GONE);

    }

    //显示计时页面
    private void setViewIng() {
        allViewGone();
        mTopBar.setPageTitle("请开始计时", Color.WHITE);
        ivBg.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        tvIngTimeUseTip.setVisibility(View.VISIBLE);

        // The pause ball stays hidden until setStart shows it, because pausing before the clock
        // starts has no meaning.
        ballLeft.setVisibility(View.GONE);
        ballLeft.setTextColor(Color.BLACK);
        ballLeft.setText("暂停");
        // The right ball is the only control on the idle screen.
        ballRight.setVisibility(View.VISIBLE);
        ballLeft.setBackgroundResource(R.drawable.pause_ball);


    }

    //点击开始按钮后 状态设置
    private void setStart() {
        mTopBar.setPageTitle("健走进行中", Color.WHITE);
        ballRight.setBackgroundResource(R.drawable.over_ball);
        ballRight.setText("结束");
        curStatus = STATUS.ING;
        ballLeft.setVisibility(View.VISIBLE);
        // Takes the pedometer baseline before the timer starts, so steps taken before the tap are
        // excluded.
        startStep = SensorListener.getStep();
        startTime();

    }

    //显示暂停后的页面
    private void setViewPause() {
        allViewGone();
        mTopBar.setPageTitle("健走已暂停", Color.WHITE);
        ivBg.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        tvIngTimeUseTip.setVisibility(View.VISIBLE);

        ballLeft.setVisibility(View.VISIBLE);
        ballLeft.setTextColor(0xFFD2FFEE);
        ballLeft.setText("继续");
        ballRight.setVisibility(View.VISIBLE);
        ballLeft.setBackgroundResource(R.drawable.goon_ball);
        stopTime();

    }

    //开始计时
    private void startTime() {
        // Guards against a second Timer if startTime runs while one is already active. stopTime
        // nulls both fields so this guard lets a later resume create a fresh one.
        if (mTimer == null && mTask == null) {
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread. Moving the work to the UI thread
                    // keeps view updates legal and confines remainingSeconds/continueTime to one thread.
                    runOnUiThread(() -> {
                        remainingSeconds--;
                        continueTime++;
                        // Reaching zero means the full prescription was completed. setViewOver
                        // relies on remainingSeconds <= 0 to decide that the result may be uploaded.
                        if (remainingSeconds <= 0) {
                            curStatus = STATUS.OVER;
                            stopTime();
                            setViewOver();
                        }
                        L.e("正在计时===" + remainingSeconds);
                        tvTime.setText(CodeUtils.secToTime(remainingSeconds));

                    });
                }
            };
            // A delay of 0 means the first tick runs at once. For example, 1800 seconds shows
            // 29:59-style remaining time almost immediately, and continueTime becomes 1.
            mTimer.schedule(mTask, 0, 1000);
        }

    }

    //停止计时
    private void stopTime() {
        // A cancelled Timer cannot schedule again, so both references are cleared so that
        // startTime builds new ones on resume.
        if (mTimer != null && mTask != null) {
            mTimer.cancel();
            mTask.cancel();
            mTimer = null;
            mTask = null;
        }
    }

    private void setViewCal() {
        allViewGone();
        mTopBar.setPageTitle("健走已结束", Color.WHITE);
        ivBg.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        tvIngTimeUseTip.setVisibility(View.VISIBLE);
        tvCal.setVisibility(View.VISIBLE);
    }

    //显示健走结束页面
    private void setViewOver() {
        allViewGone();
        L.e("over===============");
        // This also runs on the timer's own completion path, where stopTime has already frozen
        // continueTime.
        int totalStep = SensorListener.getStep();
        int stepDif = totalStep - startStep;
        //一分钟以内按照一分钟算
        double minuteTime = continueTime * 1.0 / 60;
        // Steps divided by elapsed minutes. For example, 3600 steps over continueTime 1800 gives
        // 30.0 minutes and a pace of 120.
        int avgStepRate = (int) (stepDif / minuteTime);
        // Under a minute the session counts as one minute. For example, 50 steps in 40 seconds
        // gives a pace of 50 rather than 75.
        if (continueTime < 60)
            avgStepRate = stepDif;

        mTopBar.setPageTitle("健走已结束", Color.WHITE);
        ivCup.setVisibility(View.VISIBLE);
        tvSuccess.setVisibility(View.VISIBLE);
        tvTotalTitle.setVisibility(View.VISIBLE);
        tvStepValue.setVisibility(View.VISIBLE);
        tvAvgTitle.setVisibility(View.VISIBLE);
        tvAvgValue.setVisibility(View.VISIBLE);
        lineTop.setVisibility(View.VISIBLE);
        lineBottom.setVisibility(View.VISIBLE);
        lineMid.setVisibility(View.VISIBLE);
        tvResultTimeUseTip.setVisibility(View.VISIBLE);
        tvResultTimeUseValue.setVisibility(View.VISIBLE);
        tvResultTimeUseValue.setText(CodeUtils.secToTime(continueTime));
        tvStepValue.setText(stepDif + "");
        tvAvgValue.setText(avgStepRate + "");

        // Only a countdown that reached zero counts as a completed prescription. An early end
        // shows the not-met message and never uploads.
        if (remainingSeconds > 0) {
            tvSuccess.setText("您的此次处方运动时间没有达标，可惜没能被记录，继续努力！");
            return;
        }
        //根据步速给出提示
        if (avgStepRate > maxStepRate) {
            tvSuccess.setText("此次健步步速过快,下次慢下脚步哦~");
        } else if (avgStepRate < miniStepRate) {
            tvSuccess.setText("此次健步步速过慢,下次加快脚步哦~");
        } else {
            //合理范围内
            uploadData(stepDif);


        }
    }

    //按照运动处方总时间对总步数进行记录
    private void uploadData(int step) {
        String endTime = CodeUtils.getCurrentTimeStr();
        // The start time is derived from the prescribed minutes rather than the real start, so
        // pauses do not shift it.
        String startTime = CodeUtils.getBeforTime(totalTime);
        Map<String, String> map = new HashMap<>();
        map.put("end", endTime);
        map.put("begin", startTime);
        map.put("stepNum", String.valueOf(step));
        NetCon.getIntance(ExercisePrescriptionActivity.this)
                .post("https://health-app.example/api/event/motionPrescription", map, new NetCon.Callback() {
                    @Override
                    public void success(String response) {
                        // Both callbacks replace the pace text with the server's message when the
                        // response parses into a BaseBean.
                        BaseBean baseBean = GsonUtil.Json2Bean(response, BaseBean.class);
                        if (baseBean != null) {
                            tvSuccess.setText(baseBean.getMessage());
                        }
                    }

                    @Override
                    public void error(String response) {
                        Toast.makeText(ExercisePrescriptionActivity.this, response, Toast.LENGTH_SHORT).show();
                        BaseBean baseBean = GsonUtil.Json2Bean(response, BaseBean.class);
                        if (baseBean != null) {
                            tvSuccess.setText(baseBean.getMessage());
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exercise_prescription;
    }

    @Override
    protected void setclick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void getIntentData(Intent intent) {
        // The "task" extra holds minutes as text. For example, "30" gives totalTime 30 and
        // remainingSeconds 1800. A non-numeric value throws NumberFormatException.
        remainingSeconds = Integer.valueOf(intent.getExtras().get("task").toString());//处方运动时长（分钟）
        totalTime = remainingSeconds;
        remainingSeconds = remainingSeconds * 60;
        L.e("=====minute==" + remainingSeconds);
    }

    @Override
    public void onBackPressed() {
        // Only the result screen closes without asking. In any other state the dialog's confirm
        // button finishes the page.
        if (curStatus == STATUS.OVER) {
            finish();
        } else {
            showAlertDialog("提示", "健走活动记录中，离开此页面将终止本次健走活动记录。确定离开吗？", "确定", "取消",
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes showNotification's registration and removes the notification, then stops any
        // running countdown so ticks stop reaching the destroyed views.
        unregisterReceiver(mBroadcastReceiver);
        mNotificationManager.cancel(NOTIFICATION_ID_LIVE);
        //在页面被销毁 不需要计时的时候，停止运动处方计时
        if (mTimer != null) {
            mTimer.cancel();
            mTask.cancel();
        }
    }

    RemoteViews mRemoteViews = null;
    NotificationManager mNotificationManager = null;
    Notification.Builder mBuilder = null;

    /**
     * The same ID is used to post, delete-intent and cancel the notification, so all three refer
     * to the one notification.
     */
    int NOTIFICATION_ID_LIVE = 1;
    String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED_ACTION";

    //推送类型
    String PUSH_TYPE = "PUSH_TYPE";
    String PUSH_TYPE_LIVE = "PUSH_TYPE_LIVE";


    /******************************通知清除时的操作*********************************************/


    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After cancelling, the posted notification is gone even though FLAG_NO_CLEAR was set.
            if (intent == null || context == null) {
                return;
            }
            mNotificationManager.cancel(NOTIFICATION_ID_LIVE);
            L.e("=====type===========" + intent.getStringExtra(PUSH_TYPE));
        }
    };
}
