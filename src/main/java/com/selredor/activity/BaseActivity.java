/*
 * Supplies the shared base for the app's screens: onCreate inflates the subclass layout, wires the
 * top bar's back arrow, then calls the subclass hooks in a fixed order before checking
 * connectivity. Toasts and the loading dialog are requested through showToast, showLoading and
 * closeLoading, which only post messages; the nested MyHandler, bound to the thread that ran
 * onCreate, builds and dismisses them there and reaches the activity through a weak reference.
 * Lifecycle callbacks keep a per-screen foreground flag and a static app-wide active flag,
 * register the screen with PageUtils, and clear pending messages and the dialog on destroy.
 */
package com.selredor.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selredor.application.BaseApplication;
import com.selredor.tools.NetUtils;
import com.selredor.views.CommonTopBar;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.tools.PageUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * What codes posted to MyHandler; handleMessage switches on these three values, and obj
     * carries either a String or an Integer string resource id.
     */
    public static final int MESSAGE_SHOWTOAST = 0;
    public static final int MESSAGE_SHOWLOADING = 1;
    public static final int MESSAGE_CLOSINGLOADING = 2;
    /**
     * Full class name of the concrete subclass, because getClass() is evaluated on the running
     * instance.
     */
    public final String PAGE_NAME = this.getClass().getName();
    /**
     * Static, so one value is shared by every screen: onResume sets it and onStop clears it only
     * when isAppOnForeground finds no foreground process of the package.
     */
    private static boolean bAppActive = false; //指示app是否激活(前台 or 后台)
    /**
     * Per-screen flag set in onResume and cleared in onPause; showLoading does nothing while it is
     * false.
     */
    public boolean bForground = false; //是否位于前台
    protected ProgressDialog mProgressDialog;
    public boolean showMessage = true;
    /**
     * When false, dispatchTouchEvent skips the hide-keyboard check for taps outside the focused
     * field.
     */
    public boolean needTouch = true;
    public boolean isbPageFinished() {
        return bPageFinished;
    }
    /**
     * The loading dialog currently shown, or null; only MyHandler creates or clears it, and
     * onDestroy dismisses it.
     */
    private MaterialDialog pd;
    MaterialProgressBar progressDialog;
    /**
     * Created on the first toast message and then reused with new text, so a new message replaces
     * the visible one instead of stacking; onStop cancels it.
     */
    private Toast toast;
    private MyHandler messageHandler;
    private TextView loadingmsg;
    @Nullable
    protected CommonTopBar mTopBar;

    public void setbPageFinished(boolean bPageFinished) {
        this.bPageFinished = bPageFinished;
    }

    /**
     * Set false at the start of onCreate and true in onDestroy, so callers can tell whether the
     * screen has been destroyed.
     */
    private boolean bPageFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbPageFinished(false);
        BaseApplication app = (BaseApplication) getApplication();
        // Created before any subclass hook runs, since findviews or init may already call
        // showToast or showLoading; the no-argument Handler binds to this thread's looper.
        messageHandler = new MyHandler(this);
        // The layout must be inflated before the findViewById call below, otherwise mTopBar would
        // always be null.
        setContentView(getLayoutId());
        StatusBarUtil.setTransparentForImageView(this, null);
        // Layouts without a view of this id leave mTopBar null, and the back-arrow wiring is
        // skipped.
        this.mTopBar = findViewById(R.id.commonTopBar);
        if (this.mTopBar != null) {
            this.mTopBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        // Subclass hooks run in this order: views are found, click listeners set, then intent
        // extras read, then init; so findviews and setclick cannot rely on values read in
        // getIntentData.
        findviews();
        setclick();
        getIntentData(getIntent());
        init();
        // Runs on every creation, so each new screen shows the no-network dialog when offline.
        checkNetWork();
    }

    protected void showProgress() {
        // The dialog is kept in mProgressDialog; nothing in this class dismisses it, so the caller
        // must.
        mProgressDialog = ProgressDialog.show(this, "提示", "加载中...");
    }

    /**
     * 初始化View
     */
    protected abstract void findviews();

    /**
     * 获取传入的参数
     */
    public void getIntentData(Intent intent) {
    }

    /**
     * 获取页面的布局文件
     */
    public abstract int getLayoutId();

    public abstract void init();

    /**
     * 点击事件监听
     */
    protected abstract void setclick();

    public String getStringFromRes(int id) {
        return getResources().getString(id);
    }

    /**
     * 确认对话框
     */
    public void showForceAlertDialog(boolean canCancel, String title, String content, String ok, String cancle,
                                     MaterialDialog.SingleButtonCallback singleButtonCallback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // When canCancel is false the dialog cannot be cancelled and no negative button is added,
        // so the positive button is the only way out.
        builder.title(title).content(content).cancelable(canCancel)
                .positiveText(ok == null ? getStringFromRes(R.string.sure) : ok);
        if (canCancel) {
            builder.negativeText(cancle == null ? getStringFromRes(R.string.cancel) : cancle);
        }
        // Only the positive action gets the callback; the negative button just closes the dialog.
        builder.onPositive(singleButtonCallback).show();
    }

    public void showAlertDialog(String title, String content, String ok, String cancle,
                                MaterialDialog.SingleButtonCallback singleButtonCallback) {
        // Null arguments fall back to string resources; unlike the forced dialog this one is
        // always cancelable and always has a cancel button.
        new MaterialDialog.Builder(this).title(title == null ? getStringFromRes(R.string.notice) : title)
                .content(content)
                .positiveText(ok == null ? getStringFromRes(R.string.sure) : ok)
                .negativeText(cancle == null ? getStringFromRes(R.string.cancel) : cancle)
                .onPositive(singleButtonCallback).show();
    }

    public void showNoticeDialog(final String title, final String
            content) {
        // One button only, wired as the negative action with no callback, so it just dismisses.
        new MaterialDialog.Builder(this)
                .title(title == null ? getStringFromRes(R.string.notice) : title)
                .content(content)
                .negativeText(R.string.got_it).show();
    }

    /**
     * 显示弹出菜单
     */
    public void showPopMenu(View anchor, List<String> items, PopupMenu.OnMenuItemClickListener itemClickListener) {
        // A null or empty list shows nothing.
        if (items == null || items.size() <= 0) return;
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        for (String item : items) {
            popupMenu.getMenu().add(item);
        }
        popupMenu.setOnMenuItemClickListener(itemClickListener);
        popupMenu.show();
    }

    public void showChooseDialog(String title, List<String> listStrings, MaterialDialog.ListCallback listCallback) {
        new MaterialDialog.Builder(this).title(title).items(listStrings)
                .itemsCallback(listCallback).show();
    }

    /**
     * 显示Loading
     */
    public void showLoading(Object msg) {
        // Skipped while paused and while a dialog is already showing, so repeated calls made
        // before it closes keep the first message.
        if (!bForground) {
            return;
        }
        if (pd != null && pd.isShowing()) {
            return;
        }
        // Posting through the handler lets this be called from any thread; obj may be a String or
        // an Integer resource id.
        Message xmsg = new Message();
        xmsg.obj = msg;
        xmsg.what = MESSAGE_SHOWLOADING;
        messageHandler.sendMessage(xmsg);
    }

    /**
     * 关闭Loading
     */
    public void closeLoading() {
        // Not skipped while paused, so a dialog opened before onPause is closed when the work ends.
        messageHandler.sendEmptyMessage(MESSAGE_CLOSINGLOADING);
    }

    /**
     * 显示提示
     */
    public void showToast(Object msg) {
        // Same message path as showLoading but with no foreground check, so toasts may still
        // appear after onPause.
        Message xmsg = new Message();
        xmsg.obj = msg;
        xmsg.what = MESSAGE_SHOWTOAST;
        messageHandler.sendMessage(xmsg);
    }

    public void hideInput(EditText editText) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the cursor as well as the keyboard; showInput does not restore it.
        editText.setCursorVisible(false);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showInput(final EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        // The keyboard is asked for 500 ms after requestFocus, from the Timer's own background
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // Every click routed to this base listener closes the keyboard; a subclass overriding
        // onClick loses this unless it calls super.
        KeyBoardCancle();
    }

    public void KeyBoardCancle() {
        // peekDecorView returns null before the window content exists, in which case nothing
        // happens.
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bForground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bForground = true;
        if (bAppActive == false) {
            bAppActive = true;
        }
        // Each resume registers the screen with PageUtils; onDestroy removes it again.
        PageUtils.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pending toast is cancelled so it is not shown after the screen stops.
        if (null != toast) {
            toast.cancel();
        }
        // Clears the shared flag only when no foreground process of this package remains, so
        // moving between the app's own screens leaves it set.
        if (!isAppOnForeground()) {
            bAppActive = false;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setbPageFinished(true);
        PageUtils.remove(this);
        // Queued toast and loading messages must not act on the destroyed screen, nor its dialog leak.
        messageHandler.removeCallbacksAndMessages(null);
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false turns off the system search request for every subclass.
        return false;
    }

    /**
     * 点击输入框以外的区域时隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down with needTouch set is checked, and the event is always passed on to
        // super, so views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && needTouch) {
            View v = getCurrentFocus();
            // isShouldHideInput returns false for a null focus, so v is non-null here.
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Return whether the touch is outside the focused EditText.
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; any other focused view returns false.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a tap exactly on an edge counts as outside. Example: a field
            // at (100, 200) sized 300×50 spans x 100..400 and y 200..250; a touch at (50, 220)
            // returns true, one at (150, 220) false.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*
     * 判断app是否位于前台(非线程)
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void checkNetWork() {
        // Only an unconnected state shows the dialog; its positive button opens settings through
        // NetUtils, while cancel just closes it.
        if (!NetUtils.isConnected(this)) {
            showAlertDialog(getStringFromRes(R.string.notice), getStringFromRes(R.string.network_error_notice), getStringFromRes(R.string.go_to_set),
                    getStringFromRes(R.string.cancel), new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog view, @NonNull DialogAction action) {
                            NetUtils.openSetting(BaseActivity.this);
                        }
                    });
        }
    }

    public boolean containsEmoji(String source) {
        // Scans UTF-16 chars one at a time and returns true at the first one outside the allowed
        // ranges; an empty string returns false and a null source throws. Example: any surrogate
        // half such as 0xD83D returns true, since 0xD800–0xDFFF lies in no range, while letters
        // and CJK text return false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // True for NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD; other
        // control chars below 0x20, surrogates, 0xFFFE and 0xFFFF give false.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    protected void requestPermissions() {
        // Runtime requests are made only from API 23 (M); on lower versions nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
            }, 123);
        }
    }

    public interface OnAlertSureClickListener {
        void onclick();
    }

    private static class MyHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep a finished screen in memory.
         */
        private final WeakReference<BaseActivity> baseActivityWeakReference;

        MyHandler(BaseActivity activity) {
            baseActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = baseActivityWeakReference.get();
            switch (msg.what) {
                case MESSAGE_SHOWTOAST: {
                    // A String obj becomes the text and an Integer is a string resource id; any
                    // other obj keeps both defaults and shows empty text.
                    int resourceid = 0;
                    String content = "";
                    if (msg.obj instanceof String) {
                        content = (String) msg.obj;
                    } else if (msg.obj instanceof Integer) {
                        resourceid = (int) msg.obj;
                    }
                    // The toast is built once per screen; later messages only change its text and
                    // show it again.
                    if (activity.toast == null) {
                        if (resourceid == 0) {
                            activity.toast = Toast.makeText(activity, content, Toast.LENGTH_LONG);
                        } else {
                            activity.toast = Toast.makeText(activity, resourceid, Toast.LENGTH_LONG);
                        }
                    }
                    if (resourceid == 0) {
                        activity.toast.setText(content);
                    } else {
                        activity.toast.setText(resourceid);
                    }
                    activity.toast.show();
                    break;
                }
                case MESSAGE_SHOWLOADING: {
                    int resourceid = 0;
                    String content = "";
                    // Any old dialog is dismissed first, so at most one loading dialog exists per
                    // screen.
                    if (activity.pd != null) {
                        activity.pd.dismiss();
                        activity.pd = null;
                    }

                    if (msg.obj instanceof String) {
                        content = (String) msg.obj;
                    } else if (msg.obj instanceof Integer) {
                        resourceid = (int) msg.obj;
                    }
                    if (resourceid == 0) {
                        // progress(true, 0) makes an indeterminate spinner with no maximum.
                        activity.pd = new MaterialDialog.Builder(activity).content(content).progress(true, 0).show();
                    } else {
                        activity.pd = new MaterialDialog.Builder(activity).content(resourceid).progress(true, 0).show();
                    }
                    break;
                }
                case MESSAGE_CLOSINGLOADING:
                    // Closing with no dialog open does nothing.
                    if (activity.pd != null) {
                        activity.pd.dismiss();
                        activity.pd = null;
                    }

            }
        }
    }
}
