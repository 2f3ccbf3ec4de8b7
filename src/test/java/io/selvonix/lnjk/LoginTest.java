/*
 * Drives the sign-in screens end to end against the stub server. Each test starts an activity,
 * types into its fields and taps views, then waits for the server's store, Hawk or the next
 * started intent to change. imageCode and requestSms read the image code and SMS code that the
 * stub server recorded, so no real code is ever needed. assertLoggedIn checks that a finished
 * login opened HomeActivity and wrote every session key into Hawk. Some tests reach private state
 * by reflection: a screen's mUuid and the server's route map. The server and Hawk are shared by
 * all tests, so a test that swaps a route puts it back in a finally block.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.orhanobut.hawk.Hawk;
import com.selredor.tools.Tools;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenvonia.jkln.wxapi.WXEntryActivity;
import io.selvonix.lnjk.activity.BindPhoneActivity;
import io.selvonix.lnjk.activity.CountryActivity;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.LoginActivity;
import io.selvonix.lnjk.activity.PersonalInfoActivity;
import io.selvonix.lnjk.activity.RegisterActivity;
import io.selvonix.lnjk.activity.ResetActivity;
import io.selvonix.lnjk.activity.WebActivity;
import io.selvonix.lnjk.bean.LoginBean;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;
import stubserver.StubServer;

/** Registration, the logins (SMS, password, WeChat), the password reset, phone binding and the country picker. */
public class LoginTest extends AppTest {

    /** The code the user reads off the screen's image (the uuid the screen asked the image for). */
    private static String imageCode(Activity screen) throws Exception {
        // mUuid is private, so reflection reads it. getDeclaredField only searches the runtime
        // class itself, so the screen must declare the field directly rather than inherit it.
        Field f = screen.getClass().getDeclaredField("mUuid");
        f.setAccessible(true);
        // The store keys each drawn code by the uuid the screen sent for its image. This is the
        // same value a user would read off that image.
        return server.store.captcha((String) f.get(screen));
    }

    /** Types phone and image code, taps the SMS button and waits for the SMS of that purpose. */
    private static String requestSms(Activity screen, String phone, String type) throws Exception {
        // The phone and image code are filled before the tap, so the screen has both when it asks
        // for the SMS.
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_code, imageCode(screen));
        click(screen, R.id.tv_sms_code);
        // The SMS arrives asynchronously, so the store is polled until a code exists for this
        // phone and purpose. The tests pass "1" for registration, "2" for SMS login, "3" for reset
        // and "7" for phone binding.
        await(() -> server.store.sms(phone, type) != null);
        return server.store.sms(phone, type);
    }

    /**
     * Checks the navigation and each session value a login leaves behind: the flag, nickname,
     * invitation code, uid, token and the parsed LoginBean. It must run after the login tap,
     * because awaitStarted waits for the intent that tap starts.
     */
    private static void assertLoggedIn(Store.User user) {
        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(true, Hawk.get("key.is.login"));
        assertEquals(user.nickname, Hawk.get("key_user_name"));
        assertEquals(user.myInvitationCode, Hawk.get("key_user_invide_code"));
        assertEquals(user.uid, Hawk.get("key.uid"));
        assertEquals(user.token, Hawk.get("key.token"));
        assertEquals(user.uid, ((LoginBean) Hawk.get("key.info")).getData().getUid());
    }

    @Test
    public void registerStoresAccountAndOpensProfileWizard() throws Exception {
        // The inviter is created first so its invitation code can be typed and the new account's
        // invitedBy compared with its uid.
        Store.User inviter = server.store.create(newPhone());
        String phone = newPhone();
        RegisterActivity screen = start(RegisterActivity.class);
        String sms = requestSms(screen, phone, "1");
        // A label like "59s" matches \d+s and shows that the SMS request succeeded and the
        // countdown is running. Only then is the rest of the form filled.
        await(() -> text(screen, R.id.tv_sms_code).matches("\\d+s"));
        type(screen, R.id.et_sms_code, sms);
        type(screen, R.id.et_password, "abc123");
        type(screen, R.id.et_invitation, inviter.myInvitationCode);
        click(screen, R.id.tv_register);

        // A successful registration leads to the profile wizard, not to HomeActivity.
        assertEquals(PersonalInfoActivity.class.getName(), awaitStarted().getComponent().getClassName());
        Store.User user = server.store.byPhone(phone);
        // The stored password equals the MD5 of the typed one, so the store never holds the plain
        // text.
        assertEquals(Tools.getMD5("abc123"), user.password);
        assertEquals(inviter.uid, user.invitedBy);
        assertEquals(user.uid, Hawk.get("key.uid"));
        assertEquals(user.token, Hawk.get("key.token"));
        // The reply parsed into LoginBean keeps code, message and data.
        LoginBean bean = Hawk.get("key.info");
        assertEquals(1, bean.getCode());
        assertEquals("成功", bean.getMessage());
        assertEquals(user.myInvitationCode, bean.getData().getMyInvitationCode());
        assertEquals(user.token, bean.getData().getToken());
    }

    @Test
    public void registerRefusesShortPasswordBeforeAnyRequest() throws Exception {
        String phone = newPhone();
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_code, imageCode(screen));
        type(screen, R.id.et_sms_code, "123456");
        // "abc12" is five characters, one short of the six the toast asks for, so the check stops
        // the tap on the screen itself.
        type(screen, R.id.et_password, "abc12");
        click(screen, R.id.tv_register);
        assertEquals("密码长度6-18位，数字、字母组合", toast());
        // nextStarted returns null here, meaning the refused tap opened no screen.
        assertNull(nextStarted());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void imageCodeComesBackWhenTheCodeTypeCheckFails() throws Exception {
        // routes is private in StubServer. The test takes the live map so it can swap one handler
        // and later restore it.
        Field field = StubServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, StubServer.Route> routes = (Map<String, StubServer.Route>) field.get(server);
        StubServer.Route checkIsOver = routes.get("sms/checkIsOver");
        // This handler throws Fail, so every sms/checkIsOver call fails with that message while
        // the swap is in place.
        routes.put("sms/checkIsOver", call -> {
            throw new StubServer.Fail("服务繁忙");
        });
        try {
            LoginActivity screen = start(LoginActivity.class);
            // When that check fails, the login screen falls back to showing the image-code field
            // and its image. The test waits because the failure arrives asynchronously.
            await(() -> screen.findViewById(R.id.et_code).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_verify_code).getVisibility());
        } finally {
            // Restoring in finally keeps the shared server normal for later tests, even when an
            // assertion above fails.
            routes.put("sms/checkIsOver", checkIsOver);
        }
    }

    @Test
    public void loginRefusesEmptyPhoneBeforeAnyRequest() {
        LoginActivity screen = start(LoginActivity.class);
        type(screen, R.id.et_password, "123456");
        click(screen, R.id.tv_device_add);
        // The empty-phone refusal is shown at once on the tap, so the toast is read without
        // waiting.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void smsLoginStoresSessionAndOpensHome() throws Exception {
        Store.User user = server.store.create(newPhone());
        // The nickname is set on the stored user before login, so assertLoggedIn can check that it
        // was copied into Hawk.
        user.nickname = "小林";
        LoginActivity screen = start(LoginActivity.class);
        String sms = requestSms(screen, user.phone, "2");
        // Right after sending, the button shows the full "60s" and is disabled, so it cannot be
        // tapped again during the countdown.
        assertEquals("60s", text(screen, R.id.tv_sms_code));
        assertTrue(!screen.findViewById(R.id.tv_sms_code).isEnabled());
        // In SMS mode the SMS code goes into et_password. tv_device_add is this screen's login
        // button.
        type(screen, R.id.et_password, sms);
        click(screen, R.id.tv_device_add);
        assertLoggedIn(user);
    }

    @Test
    public void passwordLoginRefusesWrongPasswordThenLogsIn() throws Exception {
        Store.User user = server.store.create(newPhone());
        // The store keeps MD5 hashes, so the user's password is set as the hash of "secret77".
        user.password = Tools.getMD5("secret77");
        LoginActivity screen = start(LoginActivity.class);
        // Switching to password login makes the image-code field part of the form.
        click(screen, R.id.tv_login_switch);
        type(screen, R.id.et_phone, user.phone);
        type(screen, R.id.et_code, imageCode(screen));
        type(screen, R.id.et_password, "secret78");
        click(screen, R.id.tv_device_add);
        // The refusal toast follows the server's reply, hence the wait. No screen may open after
        // it.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());

        // The same screen is reused: after a refusal the form stays filled, and a second tap with
        // the right password logs in.
        type(screen, R.id.et_password, "secret77");
        click(screen, R.id.tv_device_add);
        assertLoggedIn(user);
    }

    @Test
    public void loadingOpenedBeforeAPauseClosesWhenTheReplyComesMeanwhile() throws Exception {
        Store.User user = server.store.create(newPhone());
        LoginActivity screen = start(LoginActivity.class);
        ActivityController<LoginActivity> controller = controller(screen);
        click(screen, R.id.tv_login_switch);
        type(screen, R.id.et_phone, user.phone);
        type(screen, R.id.et_code, imageCode(screen));
        type(screen, R.id.et_password, "secret78");
        // The tap is followed at once by pause(), so the reply is handled while the activity is
        // paused.
        screen.findViewById(R.id.tv_device_add).performClick();
        controller.pause();
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading dialog the tap opened. After resume it must already be
        // closed, so a reply handled during the pause still dismisses it.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.resume();
        assertFalse(loading.isShowing());
    }

    @Test
    public void resetReplacesPasswordAndEndsSession() throws Exception {
        Store.User user = server.store.create(newPhone());
        user.password = Tools.getMD5("oldpass1");
        // Logging in first gives the user a token, so the test can check that the reset clears it.
        server.store.login(user);
        ResetActivity screen = start(ResetActivity.class);
        type(screen, R.id.et_sms_code, requestSms(screen, user.phone, "3"));
        type(screen, R.id.et_password, "newpass2");
        click(screen, R.id.tv_reset);
        // The reset screen finishes itself after a successful reply. Waiting for isFinishing
        // covers the asynchronous round trip.
        await(screen::isFinishing);
        assertEquals(Tools.getMD5("newpass2"), user.password);
        // A null token means the reset ended the user's session on the server.
        assertNull(user.token);
    }

    @Test
    public void weChatCallbackBindsUnknownAccountAndLogsInBoundOne() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        // Each run uses a unique code, so no stored user is linked to this login yet.
        auth.code = "wx-" + newPhone();
        WXEntryActivity entry = start(WXEntryActivity.class);
        entry.onResp(auth);
        // With no linked account, the callback opens BindPhoneActivity with the openId in the
        // "openId" extra and finishes itself.
        Intent bind = awaitStarted();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        Store.User user = server.store.create(newPhone());
        // Linking that openId to a new user makes the same auth response log that user in on the
        // second callback.
        user.openId = bind.getStringExtra("openId");
        entry = start(WXEntryActivity.class);
        entry.onResp(auth);
        assertLoggedIn(user);

        // A share result only closes the screen.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        // Each response goes to a fresh WXEntryActivity, because the previous one has already
        // finished.
        entry = start(WXEntryActivity.class);
        entry.onResp(share);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void bindPhoneLinksOpenIdAndLogsIn() throws Exception {
        Store.User user = server.store.create(newPhone());
        String openId = "o" + user.phone;
        // BindPhoneActivity reads the "openId" extra and links it to the account of the phone
        // confirmed by SMS.
        BindPhoneActivity screen = start(BindPhoneActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("openId", openId));
        // Binding uses SMS purpose "7", and as in SMS login the code goes into et_password.
        type(screen, R.id.et_password, requestSms(screen, user.phone, "7"));
        click(screen, R.id.tv_device_add);
        assertLoggedIn(user);
        assertEquals(openId, user.openId);
    }

    @Test
    public void miniProgramReturnPostsTodaysSteps() {
        Store.User user = signIn();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // The step count arrives as text in extMsg, here "4321".
        resp.extMsg = "4321";
        WXEntryActivity entry = start(WXEntryActivity.class);
        entry.onResp(resp);
        // The last-sync key appearing in Hawk marks that the step upload has been handled.
        await(() -> Hawk.contains("key_wixin_sync_last_time"));
        // The server keeps steps per day under a yyyy-MM-dd key, so today's key must hold 4321.
        assertEquals(4321, (int) user.steps.get(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void miniProgramReturnWithoutStepsOnlyCloses() {
        Store.User user = signIn();
        WXEntryActivity entry = start(WXEntryActivity.class);
        // A response without extMsg posts no steps; the screen only closes.
        entry.onResp(new WXLaunchMiniProgram.Resp());
        assertTrue(entry.isFinishing());
        assertTrue(user.steps.isEmpty());
    }

    @Test
    public void pickedCountryCodeReturnsToCallingScreen() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_country_code);
        // Tapping the country code starts the picker for a result. The test takes that intent and
        // starts CountryActivity itself with it.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        CountryActivity countries = start(CountryActivity.class, pick);
        // The picker's RecyclerView is the first child of the indexBar view group.
        RecyclerView list = (RecyclerView) ((ViewGroup) countries.findViewById(R.id.indexBar)).getChildAt(0);
        View[] row = new View[1];
        // Rows are bound after layout, so the list is polled. The first child holding a
        // tv_country_code view is taken; children without one are skipped.
        await(() -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                if (list.getChildAt(i).findViewById(R.id.tv_country_code) != null) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        String code = ((TextView) row[0].findViewById(R.id.tv_country_code)).getText().toString();
        row[0].performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // receiveResult hands the picker's result intent back to the login screen, which must then
        // show the picked code.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals(code, text(login, R.id.tv_country_code));
        // The picked code differs from "+86", so the equality above cannot pass just because the
        // label kept "+86".
        assertNotEquals("+86", code);
    }

    @Test
    public void passwordToggleCodeRefreshAndAgreementPages() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.xieyi);
        // The agreement and policy links start screens that carry the page address in the "url"
        // extra.
        assertEquals("https://app.example/index/agreement", nextStarted().getStringExtra("url"));
        click(login, R.id.yinsi);
        Intent policy = nextStarted();
        assertEquals(DiscoveryActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("https://app.example/index/policy", policy.getStringExtra("url"));

        click(login, R.id.tv_login_switch);
        EditText password = login.findViewById(R.id.et_password);
        // iv_show_password toggles the field: the first tap shows plain text, the second hides it
        // again.
        click(login, R.id.iv_show_password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.iv_show_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        Field uuid = LoginActivity.class.getDeclaredField("mUuid");
        uuid.setAccessible(true);
        Object oldUuid = uuid.get(login);
        click(login, R.id.iv_verify_code);
        // A new uuid after tapping the image means a new image code was requested, and imageCode
        // would now read that new code.
        assertNotEquals(oldUuid, uuid.get(login));

        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.tv_protocol);
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The register screen's protocol link opens WebActivity with an address that differs from
        // the login screen's agreement link.
        assertEquals("https://health.example/index/agreement", page.getStringExtra("url"));
    }
}
