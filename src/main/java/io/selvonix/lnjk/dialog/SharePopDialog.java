/*
 * Builds and shows a full-width bottom share dialog for a ShareBean, with WeChat chat, WeChat
 * Moments, copy-link and cancel options. showDialog must be called first: it stores the context
 * and bean in fields that the click handlers and weixinShare read later, shows the dialog, and
 * starts the header bounce and the staggered slide-in of the option rows. A WeChat share builds a
 * webpage message from the bean's URL, title, description and optional thumbnail, and sends it
 * through a newly created IWXAPI kept in a static field. Copy puts the URL on the clipboard
 * instead; every option closes the dialog.
 */
package io.selvonix.lnjk.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.ShareBean;

import java.nio.ByteBuffer;

public class SharePopDialog {
    private ShareBean shareBean;
    private Dialog dialog;
    private View dialogView;
    private LinearLayout copy, weixin, moments, popListView;
    private RelativeLayout ll_up;
    private TextView btn_cancel;
    private Context activity;
    /**
     * Public and static, so the API instance from the latest share stays reachable from outside;
     * each share replaces it.
     */
    public static IWXAPI mIWXAPI;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Duration in milliseconds for the header animation and for each row's slide-in.
     */
    private int animDuration = 500;

    public void showDialog(final Context context, ShareBean shareBean) {
        this.activity = context;
        this.shareBean = shareBean;

        dialog = new Dialog(context, R.style.dialog_loading_bar_no_frame);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_pop_v, null);
        popListView = dialogView.findViewById(R.id.popListView);
        ll_up = dialogView.findViewById(R.id.ll_up);
        weixin = dialogView.findViewById(R.id.weixin);
        btn_cancel =  dialogView.findViewById(R.id.btn_cancel);
        moments = dialogView.findViewById(R.id.weixinfrend);
        copy =  dialogView.findViewById(R.id.copy);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);//设置弹窗外可点击
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            //设置弹窗动画
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            // Full screen width from the display metrics, together with bottom gravity, lays the
            // dialog out as a bottom sheet.
            lp.width = getScreenPixelsWidth(context);//设置弹窗宽度
            window.setWindowAnimations(R.style.popwindow_anim_style);//添加动画
        }

        // startAnim first moves every row down and makes it transparent, then animates each one
        // back into place.
        dialog.show();
        startAnimLayout();
        startAnim();

        weixin.setOnClickListener(v -> weixinShare(false));

        moments.setOnClickListener(v -> weixinShare(true));

        copy.setOnClickListener(v -> {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the URL is copied, not the title or description.
            cm.setText(shareBean.getUrl());
            Toast.makeText(activity, "链接已复制", Toast.LENGTH_SHORT).show();
            dialog.dismiss();


        });
        btn_cancel.setOnClickListener(v -> dialog.dismiss());
    }

    private int getScreenPixelsWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 弹窗动画
     */
    private void startAnimLayout() {
        // ofFloat(1, 0, 1) runs from 1 down to 0 and back up to 1, so the offset (1 - progress) *
        // 20 goes 0, then 20 px, then 0: the header dips 20 pixels and returns, with the overshoot
        // adding a small bounce.
        ValueAnimator translationAnim = ValueAnimator.ofFloat(1, 0, 1);
        translationAnim.setDuration(animDuration);
        translationAnim.setInterpolator(new OvershootInterpolator());
        translationAnim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            ll_up.setTranslationY((1 - progress) * 20);
        });
        translationAnim.start();

    }

    /**
     * 内容布局动画
     */
    private void startAnim() {
        int count = popListView.getChildCount();

        // The first pass hides every row at once, so no row shows in place before its delayed
        // animation starts.
        for (int i = 0; i < count; i++) {
            View child = popListView.getChildAt(i);
            child.setTranslationY(600);
            child.setAlpha(0);
        }
        long animDelay = 0;
        for (int i = 0; i < count; i++) {
            final View child = popListView.getChildAt(i);
            ValueAnimator translationAnim = ValueAnimator.ofFloat(1, 0);
            translationAnim.setDuration(animDuration);
            translationAnim.setInterpolator(new OvershootInterpolator());
            translationAnim.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                // Progress falls from 1 to 0, so each row moves from 600 px below its place up to
                // it while alpha rises from 0 to 1; the overshoot can briefly push progress below
                // 0, carrying the row slightly above its place.
                child.setTranslationY(600 * progress);
                child.setAlpha(1 - progress);
            });

            translationAnim.setStartDelay(animDelay);
            translationAnim.start();

            // Each row starts 100 ms after the one before; with three rows the delays are 0, 100
            // and 200 ms.
            animDelay += 100;
        }

    }

    private void weixinShare(boolean toTimeline) {
        // A new API object is created and registered on every share; the third argument turns on
        // the WeChat SDK's signature check.
        mIWXAPI = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        mIWXAPI.registerApp(APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.getTitle();
        msg.description = shareBean.getDescription();
        // -1 marks that there is no thumbnail resource; if the bean also has a bitmap, it is
        // applied second and replaces the resource image.
        if (shareBean.getThumbResouceId() != -1) {
            msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), shareBean.getThumbResouceId()));
        }
        if (shareBean.getThumbBitMap() != null) {
            msg.setThumbImage(shareBean.getThumbBitMap());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, serves as a per-request transaction id.
        req.transaction = System.currentTimeMillis() + "";
        req.message = msg;
        // WXSceneTimeline posts to Moments and WXSceneSession sends to a chat.
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.userOpenId = APP_ID;
        mIWXAPI.sendReq(req);
        dialog.dismiss();
    }

    //将bitmap的像素复制为字节数组
    private  byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Sizing the buffer with getByteCount lets copyPixelsToBuffer fill it exactly; the result
        // is raw pixel data, not an encoded image.
        ByteBuffer buffer = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buffer);
        return  buffer.array();
    }
}
