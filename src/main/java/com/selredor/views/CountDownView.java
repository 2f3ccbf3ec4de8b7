/*
 * Turns a text view into a countdown button that clicks itself. A click checks an attached
 * EditText, and if it holds non-blank text, a CountDownTimer starts that disables the view and
 * rewrites its text once per second from a format string. When the timer ends, stop() runs or the
 * view leaves the window, the view is enabled again and its original text comes back. A natural
 * finish also notifies OnCountDownListener. Seconds and format come from XML attributes or
 * setters, and attachInputTo must run before the first click.
 */
package com.selredor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.selvonix.lnjk.R;

public class CountDownView extends AppCompatTextView implements View.OnClickListener {

    public interface OnCountDownListener {
        void onFinish();
    }

    private static final String TAG = "CountDownButton";

    private CountDownTimer mCountDownTimer;
    private boolean mRunning;
    /**
     * Countdown length in seconds, 60 unless cdv_seconds or setSecondsInFuture sets it.
     */
    private long mSecondsInFuture = 60;
    private String mDefaultText;
    private String mFormatString;

    private OnCountDownListener mOnCountDownListener;
    private boolean debug = false;
    private OnClickListener mOnClickListener;
    private EditText editText;

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mRunning = false;
        setGravity(Gravity.CENTER);
        // Captures the XML text at construction. Both finishing and stopping restore it.
        mDefaultText = getText().toString();
        // The view handles its own clicks. The override below also records the listener in
        // mOnClickListener.
        setOnClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownView, defStyleAttr,
                0);
        mSecondsInFuture = a.getInt(R.styleable.CountDownView_cdv_seconds, (int) mSecondsInFuture);
        mFormatString = a.getString(R.styleable.CountDownView_cdv_format);
        a.recycle();
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public void start() {
        mRunning = true;
        updateRunning();
        if (debug) {
            Log.e(TAG, "start");
        }
    }

    public void stop() {
        mRunning = false;
        updateRunning();
        if (debug) {
            Log.e(TAG, "stop");
        }
    }

    private void updateRunning() {
        if (mRunning) {
            if (mCountDownTimer != null) {
                // Cancels any earlier timer first, so two timers never write the text together.
                mCountDownTimer.cancel();
            }

            // Disabled while counting, so further clicks are ignored until finish or stop.
            setEnabled(false);
            mCountDownTimer =
                    new CountDownTimer(mSecondsInFuture * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Rounds rather than truncates. The first tick arrives slightly under
                            // the full time, for example 59,998 ms, which rounds to 60 and not 59.
                            long seconds = Math.round(millisUntilFinished / 1000.00);
                            setText(String.format(mFormatString, seconds));
                            if (debug) {
                                Log.e(TAG,
                                        String.format(mFormatString, seconds) + " => " + millisUntilFinished);
                            }
                        }

                        @Override
                        public void onFinish() {
                            mRunning = false;
                            setEnabled(true);
                            setText(mDefaultText);
                            if (mOnCountDownListener != null) {
                                mOnCountDownListener.onFinish();
                            }
                        }
                    }.start();
        } else {
            setEnabled(true);
            setText(mDefaultText);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }
        mRunning = !mRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach cancels the timer, so it no longer updates a view that is off screen.
        stop();
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so an input of only spaces counts as empty and shows a short
        // toast instead of starting.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            start();
        }
    }


    @Override
    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
        super.setOnClickListener(mOnClickListener);
    }

    public void attachInputTo(EditText editText) {
        this.editText = editText;
    }

    /**
     * Read only when a timer is created, so the change takes effect on the next start.
     */
    public void setSecondsInFuture(long secondsInFuture) {
        mSecondsInFuture = secondsInFuture;
    }

    public void setFormatString(String mFormatString) {
        this.mFormatString = mFormatString;
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.mOnCountDownListener = onCountDownListener;
    }
}
