/*
 * Drives the phone change, ID card, face check and result screens under Robolectric against the
 * server's store. Each test types and clicks through a screen, waits for the asynchronous reply,
 * then checks both the views and the store's records (users, sent SMS codes, saved cards, review
 * counts). Captcha answers are read from the store with the uuid each screen holds in its mUuid
 * field. SMS codes are polled from the store after the screen has asked for them. FaceCamera
 * replaces the front camera's picture taking in the face check.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.orhanobut.hawk.Hawk;
import com.selredor.tools.Tools;
import com.wildma.idcardcamera.camera.CameraActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.LoginActivity;
import io.selvonix.lnjk.activity.ModifyPhoneActivity;
import io.selvonix.lnjk.activity.VisitActivity;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.certification.AuthenticationActivity;
import io.selvonix.lnjk.certification.AuthenticationFailActivity;
import io.selvonix.lnjk.certification.AuthenticationSuccessActivity;
import io.selvonix.lnjk.certification.CertificationActivity;
import io.selvonix.lnjk.certification.ManualCheckActivity;
import io.selvonix.lnjk.tools.JumpUrltToActivity;
import io.selvonix.lnjk.view.VerificationCodeInput;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;
import stubserver.Verification;

/** Phone change, the ID card photos and form, the face check and the result screens. */
public class VerificationTest extends AppTest {

    /** The device's front camera: each picture is a JPEG of a drawn face. */
    @Implements(Camera.class)
    public static class FaceCamera extends ShadowCamera {
        /**
         * The Camera this shadow wraps, handed back to the JPEG callback as the camera that took
         * the picture.
         */
        @RealObject
        private Camera real;

        /**
         * Only the jpeg callback is called, synchronously inside takePicture; shutter and raw are
         * never invoked, so jpeg must not be null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A skin-toned 100×140 oval on a 120×160 canvas, so the callback gets bytes that
            // decode as a JPEG image.
            BufferedImage face = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = face.createGraphics();
            g.setColor(new Color(0xF1C27D));
            g.fillOval(10, 10, 100, 140);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(face, "jpg", out);
            } catch (Exception e) {
                // An encoding failure ends the test as an assertion error rather than reaching the
                // screen.
                throw new AssertionError(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** The code the user reads off the image the screen asked for with its uuid. */
    private static String imageCode(Object screen) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a screen whose mUuid is
        // inherited from a superclass throws NoSuchFieldException here.
        Field f = screen.getClass().getDeclaredField("mUuid");
        f.setAccessible(true);
        // The store answers with the captcha it issued for that uuid, so the screen must already
        // have requested its image.
        return server.store.captcha((String) f.get(screen));
    }

    /**
     * Steps are fragments found by the tag they were added under ("old", "new", "front",
     * "reverse"); findFragmentByTag gives null when none has that tag.
     */
    private static Object step(FragmentActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The top bar's back arrow. */
    private static void back(Activity a) {
        // Clicks the first ImageButton among the bar's direct children; nested buttons are not
        // searched, and nothing happens if there is none.
        ViewGroup bar = a.findViewById(R.id.topBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Current phone with image and SMS code, then the new phone with image code; returns the SMS sent to it. */
    private static String toNewPhone(ModifyPhoneActivity a, Store.User u, String phone) throws Exception {
        // First step, on the fragment tagged "old": the current number, its captcha, then the SMS
        // code.
        type(a, R.id.et_phone, u.phone);
        type(a, R.id.et_code, imageCode(step(a, "old")));
        click(a, R.id.tv_sms_code);
        // Polled because the send finishes after the click returns; a single read straight after
        // the click could give null.
        await(() -> server.store.sms(u.phone, "5") != null);
        type(a, R.id.et_sms_code, server.store.sms(u.phone, "5"));
        click(a, R.id.tv_confirm);
        // tv_get_code exists only once the new-number step is showing, so its presence means the
        // old number's check passed.
        await(() -> a.findViewById(R.id.tv_get_code) != null);
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_code, imageCode(step(a, "new")));
        click(a, R.id.tv_get_code);
        // The code boxes appear only after the new number's code has been sent.
        await(() -> a.findViewById(R.id.vi_code_input) != null);
        assertTrue(a.findViewById(R.id.tv_code_send).isShown());
        assertEquals("验证码已下发至" + phone, text(a, R.id.tv_code_send));
        return server.store.sms(phone, "4");
    }

    private static void enterCode(ModifyPhoneActivity a, String code) {
        VerificationCodeInput boxes = a.findViewById(R.id.vi_code_input);
        // One character per child EditText of the code input, left to right; the code must not be
        // longer than the number of boxes.
        for (int i = 0; i < code.length(); i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        click(a, R.id.tv_confirm);
        // textView20 is on the result page, which shows both the success and the failure message.
        await(() -> a.findViewById(R.id.textView20) != null);
    }

    @Test
    public void phoneChangeMovesTheLoginToTheNewNumberAndAWrongCodeOffersARetry() throws Exception {
        Store.User u = signIn();
        // Stored as Tools.getMD5 of the plain text, so that the password login at the end with
        // plain "secret77" can succeed.
        u.password = Tools.getMD5("secret77");
        String old = u.phone;
        String phone = newPhone();
        ModifyPhoneActivity a = start(ModifyPhoneActivity.class);
        String sms = toNewPhone(a, u, phone);
        // A code sure to differ from the real one: "111111" when the real code happens to be
        // "000000", otherwise "000000".
        enterCode(a, sms.equals("000000") ? "111111" : "000000");
        assertEquals("手机号更换失败", text(a, R.id.textView20));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textView21).getVisibility());
        // The failed attempt leaves the user filed under the old number.
        assertSame(u, server.store.byPhone(old));
        // Confirm on the failure page returns to the first step, whose SMS field is shown again.
        click(a, R.id.tv_confirm);
        assertTrue(((View) a.findViewById(R.id.et_sms_code)).isShown());

        // A second run through both steps on the same screen, this time entering the real code.
        enterCode(a, toNewPhone(a, u, phone));
        assertEquals("手机号更换成功，新的登录账号", text(a, R.id.textView20));
        assertEquals(phone, text(a, R.id.textView21));
        assertTrue(a.findViewById(R.id.textView21).isShown());
        assertSame(u, server.store.byPhone(phone));
        assertNull(server.store.byPhone(old));
        click(a, R.id.tv_confirm);
        assertTrue(a.isFinishing());

        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_login_switch);
        // The captcha is read after the switch, from the login screen's own mUuid.
        type(login, R.id.et_code, imageCode(login));
        type(login, R.id.et_password, "secret77");
        // The old number must now give the wrong-credentials toast and start no screen.
        type(login, R.id.et_phone, old);
        click(login, R.id.tv_device_add);
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_device_add);
        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The stored token matching this user shows the login reached the moved account.
        assertEquals(u.token, Hawk.get("key.token"));
    }

    @Test
    public void leavingWhileTheNewNumbersCodeIsOnItsWayClosesQuietly() throws Exception {
        signIn();
        String phone = newPhone();
        ModifyPhoneActivity a = start(ModifyPhoneActivity.class);
        // Calling the screen's callback with "old" skips the first step; idling the main looper
        // applies the resulting step change.
        a.callback("old");
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_code, imageCode(step(a, "new")));
        a.findViewById(R.id.tv_get_code).performClick();
        // The screen is torn down right after the send is tapped, before the reply can arrive.
        controller(a).pause().stop().destroy();
        // Waiting until the store holds the code makes sure the reply lands after destruction.
        await(() -> server.store.sms(phone, "4") != null);
        // the reply reaches the step the screen left
        settle(500);
    }

    /** Taps a side, starts the capture from its dialog and lets the camera screen hand back the photo. */
    private static void photograph(CertificationActivity a, int side, String tag, File png) throws Exception {
        // Tapping a side shows the fragment tagged with that side; its start-capture button
        // launches the camera screen for a result.
        click(a, side);
        ((android.support.v4.app.Fragment) step(a, tag)).getView().findViewById(R.id.tv_start_capture).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The recorded intent is built into a real CameraActivity, whose setup launches the
        // capture with an EXTRA_OUTPUT uri.
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        Intent capture = shadowOf(cam).getNextStartedActivityForResult().intent;
        // The PNG is registered as the content behind that output uri, so the camera screen reads
        // the file's bytes as the photo.
        shadowOf(cam.getContentResolver()).registerInputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new FileInputStream(png));
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        // Results are handed over by hand with receiveResult on both hops, first into the camera
        // screen, then its result into the certification screen.
        shadowOf(a).receiveResult(camera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        // The latest dialog is taken as the recognition progress; the helper returns once it
        // hides.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    @Test
    public void idCardPhotosAreReadIntoTheForm() throws Exception {
        signIn();
        CertificationActivity a = start(CertificationActivity.class);
        // Camera and storage permissions are granted on the application shadow before any capture
        // starts.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The front photo carries name, sex and number lines; the asserts expect name and number
        // in the two fields with their labels dropped.
        photograph(a, R.id.tv_id_front, "front", photo("Name  LI MING", "Sex  M", "ID No.  11010519491231002X"));
        assertEquals("LI MING", text(a, R.id.et_idcard_name));
        assertEquals("11010519491231002X", text(a, R.id.et_idcard_no));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_front)).getDrawable());

        // The reverse side fills only its image; the name from the front stays.
        photograph(a, R.id.tv_id_reverse, "reverse", photo("Valid  2010.01.01-2030.01.01"));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_reverse)).getDrawable());
        assertEquals("LI MING", text(a, R.id.et_idcard_name));

        // A front without a number is refused; the form keeps what it holds.
        photograph(a, R.id.tv_id_front, "front", photo("Name  WANG FANG"));
        assertEquals("未识别到身份证信息", toast());
        assertEquals("LI MING", text(a, R.id.et_idcard_name));
    }

    @Test
    public void submittedNameAndNumberVerifyTheUserAndOpenVisits() {
        Store.User u = member();
        CertificationActivity a = start(CertificationActivity.class);
        // Before verification the visit link leads to certification instead of visits.
        JumpUrltToActivity.startActivity(a, 0, "app://jumpVisit");
        assertEquals(CertificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, R.id.tv_idcard_next);
        // Next with both fields empty gives the empty-fields toast without a request.
        assertEquals("姓名和身份照不能为空", toast());

        type(a, R.id.et_idcard_name, "李明");
        // Differs from the accepted number only in its final check character.
        type(a, R.id.et_idcard_no, "110105194912310021");
        click(a, R.id.tv_idcard_next);
        // The count passes 1 once a toast after the empty-fields one has shown, since the reply is
        // asynchronous.
        await(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("身份证号码有误", toast());
        // The rejected number leaves the user's idOcr at 0.
        assertEquals(0, u.idOcr);

        // A lower-case x is accepted and saved upper-cased, as the card record below shows.
        type(a, R.id.et_idcard_no, "11010519491231002x");
        click(a, R.id.tv_idcard_next);
        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertArrayEquals(new String[] {"李明", "11010519491231002X"}, Verification.cards.get(u.uid));
        assertArrayEquals(new int[] {1, 1, 1}, new int[] {u.idOcr, u.faceOcr, u.ocrOpen});
        // key.info is updated at once with idOcr and faceOcr.
        LoginBean info = Hawk.get("key.info");
        assertEquals(1, info.getData().getIdOcr());
        assertEquals(1, info.getData().getFaceOcr());

        // The me tab copies the server's flags into key.info; then visits open.
        HomeActivity home = start(HomeActivity.class);
        // Index 3 is the me tab; polling waits until its load sets ocrOpen to 1.
        home.getViewPager().setCurrentItem(3);
        await(() -> ((LoginBean) Hawk.get("key.info")).getData().getOcrOpen() == 1);
        // Drains every intent started so far, so the next one checked is the visit link's.
        while (nextStarted() != null) {
            // screens the home screen opened on its own
        }
        JumpUrltToActivity.startActivity(home, 0, "app://jumpVisit");
        // With all three flags the same link now opens VisitActivity.
        assertEquals(VisitActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(shadows = FaceCamera.class)
    public void faceCheckSendsItsPhotosAndShowsSuccess() {
        Store.User u = signIn();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as front-facing so the face screen finds a front camera to open.
        ShadowCamera.addCameraInfo(0, front);
        AuthenticationActivity a = start(AuthenticationActivity.class);
        click(a, R.id.tv_auth_go);
        // Go shows the camera container and starts the first prompt with a 15-second count.
        assertEquals(View.VISIBLE, a.findViewById(R.id.container).getVisibility());
        assertEquals("眨眨眼(15s)", text(a, R.id.tv_auth_title));
        // Ten one-second steps of the main looper move the countdown on; by then the second
        // prompt, with 5 seconds, is showing.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("张张嘴(5s)", text(a, R.id.tv_auth_title));
        // The success screen starts once the check completes, and the store's faceOcr is then 1.
        assertEquals(AuthenticationSuccessActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(1, u.faceOcr);

        // The back arrow on the success screen leads home, not back to the check.
        back(start(AuthenticationSuccessActivity.class));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failureScreenRetriesOrAsksForManualReview() {
        signIn();
        AuthenticationFailActivity fail = start(AuthenticationFailActivity.class);
        click(fail, R.id.btn_re_authentication);
        assertEquals(CertificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(fail.isFinishing());

        // Read before and after, since the static review counter is shared by every test in the
        // run and may already be above 0.
        int reviews = Verification.manualReviews.get();
        AuthenticationFailActivity again = start(AuthenticationFailActivity.class);
        click(again, R.id.btn_manual_check);
        assertEquals(ManualCheckActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(reviews + 1, Verification.manualReviews.get());
        // Back from manual review leads home.
        back(start(ManualCheckActivity.class));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The other versions of the result screens, which nothing starts.
        io.selvonix.lnjk.activity.AuthenticationFailActivity other = start(io.selvonix.lnjk.activity.AuthenticationFailActivity.class);
        // btt is this version's retry button, which also opens certification.
        other.findViewById(R.id.btt).performClick();
        assertEquals(CertificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        back(start(io.selvonix.lnjk.activity.AuthenticationSuccessActivity.class));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
