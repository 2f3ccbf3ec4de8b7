/*
 * Shows the splash layout, waits three seconds, then routes to home, login choice or intro
 * according to Hawk keys. A Timer fires pageJmp; if the activity is not in the foreground at that
 * moment nothing happens, and onResume schedules a fresh wait.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;

import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;

import io.selvonix.lnjk.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    /**
     * True while a jump is pending, which keeps onResume from scheduling a second task.
     */
    private boolean inTimer;
    private Timer timer;

    @Override
    protected void findviews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void init() {
        timerJmp();
    }

    private void timerJmp() {
        inTimer = true;
        if (timer == null) {
            timer = new Timer();
        }
        // The task runs on the Timer's own background thread, not the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pageJmp();
            }
        }, 3000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inTimer is false here only after pageJmp ran while the activity was in the background.
        if (!inTimer) {
            timerJmp();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void pageJmp() {
        inTimer = false;
        if (bForground) {
            Intent intent;
            // A stored uid leads to home; otherwise key_intro leads to the login choice, and its
            // absence leads to the intro.
            if (Hawk.contains("key.uid")) {
                intent = new Intent(this, HomeActivity.class);
            } else {
                if (Hawk.contains("key_intro")) {
                    intent = new Intent(this, LoginSelectActivity.class);
                } else {
                    intent = new Intent(this, IntroActivity.class);
                }
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending task, so no jump happens after destroy.
        timer.cancel();
    }
}
