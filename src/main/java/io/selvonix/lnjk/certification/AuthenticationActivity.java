/*
 * Runs a front-camera face capture screen. From onStart a Handler loop takes a photo every second
 * and base64-encodes each JPEG into mImages. Once nine images are held, it posts them as one JSON
 * list for face recognition. A tap on the auth button reveals the container and starts a second
 * one-second loop that counts down through three spoken-style prompts. Both loops run through the
 * same CameraHandler on message codes 0 and 1, so clearing its queue stops both. The server reply
 * routes to the success or fail screen.
 */
package io.selvonix.lnjk.certification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.log.LoggersKt;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.result.transformer.ResolutionTransformersKt;
import io.fotoapparat.selector.AspectRatioSelectorsKt;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.CodeMsgBean;
import io.selvonix.lnjk.bean.LoginBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationActivity extends BaseActivity {
    /**
     * Set on the first postImg call. Any later call clears every queued message instead of
     * uploading again, so at most one upload is sent per activity instance.
     */
    private boolean photoUpload = false;


    private CameraView cameraView;
    /**
     * Applied in init through switchTo with the front lens. Each firstAvailable selector takes the
     * first option in its list that the camera supports.
     */
    private CameraConfiguration cameraConfiguration = CameraConfiguration.builder()

            /**
             * Photo of standard aspect ratio with the highest resolution.
             */
            .photoResolution(AspectRatioSelectorsKt.standardRatio(
                    ResolutionSelectorsKt.highestResolution()
            ))

            /**
             * Continuous focus mode for photos, if available; otherwise autofocus, then fixed.
             */
            .focusMode(SelectorsKt.firstAvailable(
                    FocusModeSelectorsKt.continuousFocusPicture(),
                    FocusModeSelectorsKt.autoFocus(),
                    FocusModeSelectorsKt.fixed()
            ))

            /**
             * First available of auto red-eye, auto flash, torch, off.
             */
            .flash(SelectorsKt.firstAvailable(
                    FlashSelectorsKt.autoRedEye(),
                    FlashSelectorsKt.autoFlash(),
                    FlashSelectorsKt.torch(),
                    FlashSelectorsKt.off()
            ))

            /**
             * Highest FPS range.
             */
            .previewFpsRange(PreviewFpsRangeSelectorsKt.highestFps())

            /**
             * Sensor sensitivity (simulating ISO) for photos and videos. Manual value.
             */
            .sensorSensitivity(SensorSensitivitySelectorsKt.manualSensorSensitivity(5))

            /**
             * In additions, CameraConfiguration provides ability to process and analyze Frames.
             */
            .frameProcessor(new SampleFrameProcessor())

            /**
             * Helper method to build the CameraConfiguration.
             */
            .build();

    /**
     * The process body is empty, so frames are delivered and dropped. It is registered both in
     * cameraConfiguration and in the builder in createFotoapparat.
     */
    private class SampleFrameProcessor implements FrameProcessor {

        /**
         * {@link FrameProcessor} is a simple interface representing an object which can
         * get a {@link Frame} and do some processing.
         *
         * @param frame frame from camera sensor.
         */
        @Override
        public void process(@NonNull Frame frame) {
        }
    }

    /**
     * Created in init. onClick, onStart and onStop all post to it or clear it, so it must exist
     * before the first onStart.
     */
    private CameraHandler mHandler;
    private TextView mTips;

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication;
    }

    private TextView mTvAuth;

    @Override
    protected void findviews() {
        mTvAuth = findViewById(R.id.tv_auth_go);
        cameraView = findViewById(R.id.cameraView);
        focusView = findViewById(R.id.focusView);
        mTips = findViewById(R.id.tv_auth_title);
    }

    @Override
    protected void setclick() {
        mTvAuth.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTvAuth) {
            // Makes the container visible before the countdown starts, so the prompts appear only
            // after the tap.
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            // Message 1 starts the countdown, which then reschedules itself every second; a tap
            // while it runs starts no second one.
            if (!mHandler.hasMessages(1)) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        // createFotoapparat reads cameraView and focusView, so findviews must already have run or
        // the preview target is null.
        fotoapparat = createFotoapparat();
        fotoapparat.switchTo(LensPositionSelectorsKt.front(), cameraConfiguration);
        mHandler = new CameraHandler(this);
    }

    private Fotoapparat fotoapparat;
    private FocusView focusView;

    @Override
    protected void onStart() {
        super.onStart();
        fotoapparat.start();

        // Starts the capture loop one second after the screen becomes visible, whether or not the
        // user has tapped the auth button.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fotoapparat.stop();
        // Clears both loops. onStart later restarts only the capture loop, so the countdown
        // resumes only on another tap; mImages is not cleared and keeps earlier captures.
        mHandler.removeCallbacksAndMessages(null);
    }

    private Fotoapparat createFotoapparat() {
        // Logs go to logcat and to a file. A camera error is shown as a long toast with the
        // exception text and does not stop the capture loop.
        return Fotoapparat.with(this)
                .into(cameraView)
                .focusView(focusView)
                .previewScaleType(ScaleType.CenterCrop)
                .lensPosition(LensPositionSelectorsKt.front())
                .frameProcessor(new SampleFrameProcessor())
                .logger(LoggersKt.loggers(
                        LoggersKt.logcat(),
                        LoggersKt.fileLogger(this)
                ))
                .cameraErrorCallback(new CameraErrorListener() {
                    @Override
                    public void onError(CameraException e) {
                        Toast.makeText(AuthenticationActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                })
                .build();
    }


    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * finished activity reachable.
     */
    private static class CameraHandler extends Handler {
        private WeakReference<AuthenticationActivity> mReference;
        /**
         * Decremented before display, so the first prompt shows 15, not 16.
         */
        private int countdownTime = 16;

        private CameraHandler(AuthenticationActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AuthenticationActivity activity = mReference.get();
            if (msg.what == 0) {
                // Each capture is scaled to half resolution before conversion to a bitmap, which
                // keeps the base64 payload smaller.
                activity.fotoapparat.takePicture()
                        .toBitmap(ResolutionTransformersKt.scaled(0.5f))
                        .whenDone(new WhenDoneListener<BitmapPhoto>() {
                            @Override
                            public void whenDone(@Nullable BitmapPhoto photo) {
                                // A null result returns before rescheduling, so message 0 is not
                                // posted again and the capture loop ends.
                                if (photo == null) {
                                    return;
                                }
                                // Adds while the list has 0 to 8 entries, so nine images are
                                // stored. The tenth capture, seeing size 9, uploads instead of
                                // adding.
                                if (activity.mImages.size() <= 8) {
                                    L.e("正在保存图片 === " + activity.mImages.size());
                                    // JPEG at quality 100; Base64.DEFAULT inserts line breaks,
                                    // which become part of each string sent.
                                    String encoded = Base64.encodeToString(ImageUtils.bitmap2Bytes(photo.bitmap, Bitmap.CompressFormat.JPEG, 100), Base64.DEFAULT);
                                    activity.mImages.add(encoded);
                                } else {
                                    L.e("正在上传图片 === " + activity.mImages.size());
                                    activity.postImg();
                                }
                                // Reschedules even after postImg. The next capture then calls
                                // postImg again, which sees photoUpload set and clears the queue,
                                // stopping both loops.
                                activity.mHandler.sendEmptyMessageDelayed(0, 1000);
                            }
                        });
            } else if (msg.what == 1) {
                // Trace from 16: ticks show 15 down to 8 for the first prompt (eight ticks), 7 to
                // 4 for the second, and 3 to 0 for the third.
                countdownTime--;
                if (countdownTime >= 8) {
                    activity.updateTips("眨眨眼(" + countdownTime + "s)");
                } else if (countdownTime >= 4) {
                    activity.updateTips("张张嘴(" + countdownTime + "s)");
                } else {
                    // At -1 the value is reset to 0, so the last prompt stays at 0 while the loop
                    // keeps rescheduling every second until messages are cleared.
                    if (countdownTime < 0) {
                        countdownTime = 0;
                    }
                    activity.updateTips("点点头(" + countdownTime + "s)");
                }
                activity.mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    private List<String> mImages = new ArrayList<>();

    /**
     * Sends all stored images in one request and routes on the reply; guarded by photoUpload so
     * repeated calls from the capture loop do not resend.
     */
    private void postImg() {
        if (photoUpload) {
            mHandler.removeCallbacksAndMessages(null);
            return;
        }
        L.e("正在发送网络请求===");
        photoUpload = true;
        Map<String, String> params = new HashMap<>();
        // The list is serialised to a JSON array of base64 strings and sent as a single form
        // parameter.
        String json = GsonUtil.beanToJson(mImages);
        params.put("imgBase64", json);
        NetCon.getIntance(this)
                .post("https://api.health-app.example/api/user/faceRecognition", params, new NetCon.Callback() {
                    @Override
                    public void success(String body) {
                        L.e("正在上传返回数据===" + body);
                        // Clears pending capture and countdown messages so nothing more is taken
                        // or shown while the next screen opens.
                        mHandler.removeCallbacksAndMessages(null);
                        CodeMsgBean messageBean = GsonUtil.Json2Bean(body, CodeMsgBean.class);
                        showToast(messageBean.getMessage());
                        // Code 1 opens the success screen without finishing this one; any other
                        // code goes through startFailActvity, which does finish.
                        if (messageBean.getCode() == 1) {
                            LoginBean loginBean = Hawk.get("key.info");
                            Hawk.put("key.info", loginBean);
                            startActivity(new Intent(AuthenticationActivity.this, AuthenticationSuccessActivity.class));
                        } else {
                            startFailActvity();
                        }
                    }

                    @Override
                    public void error(String e) {
                        // A network failure is treated the same as a rejected face: loops stop and
                        // the fail screen opens.
                        mHandler.removeCallbacksAndMessages(null);
                        startFailActvity();
                    }
                });
    }

    /**
     * Finishes after starting the fail screen, so Back from there does not return to the camera.
     */
    private void startFailActvity() {
        startActivity(new Intent(this, AuthenticationFailActivity.class));
        finish();
    }

    private void updateTips(String tips) {
        mTips.setText(tips);
    }
}
