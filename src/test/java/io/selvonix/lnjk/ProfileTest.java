/*
 * Exercises the home screen's profile tab and the screens reachable from it, against the stub
 * server and the Hawk cache where the app keeps its session. Tests seed the server's store or its
 * Family and Profile tables, start a screen, then check shown text, cached Hawk values,
 * server-side state or the next started intent. Started intents queue up, so drainStarted clears
 * those a screen launched by itself; nextStarted afterwards then returns the one a click caused.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import com.allen.library.SuperTextView;
import com.orhanobut.hawk.Hawk;
import io.selvonix.lnjk.activity.AboutActivity;
import io.selvonix.lnjk.activity.DeviceSelectBrandActivity;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.FeedbackActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.InfoActivity;
import io.selvonix.lnjk.activity.IntegralActivity;
import io.selvonix.lnjk.activity.InvitationActivity;
import io.selvonix.lnjk.activity.LoginSelectActivity;
import io.selvonix.lnjk.activity.MessageActivity;
import io.selvonix.lnjk.activity.ModifyPhoneActivity;
import io.selvonix.lnjk.activity.ResetActivity;
import io.selvonix.lnjk.activity.SettingsActivity;
import io.selvonix.lnjk.activity.VisitActivity;
import io.selvonix.lnjk.activity.WebActivity;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.certification.CertificationActivity;
import io.selvonix.lnjk.contacts.ContactsActivity;
import io.selvonix.lnjk.dialog.BMIDialog;
import io.selvonix.lnjk.tools.JumpUrltToActivity;
import io.selvonix.lnjk.tools.PageUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Family;
import stubserver.Profile;
import stubserver.Store;

/** The "me" tab and the screens it opens: settings, about, feedback, messages, visits, the BMI dialog. */
public class ProfileTest extends AppTest {

    /**
     * Discards every queued started intent, so the next nextStarted call returns one started after
     * this point.
     */
    static void drainStarted() {
        while (nextStarted() != null) {
            // activities the screen started on its own
        }
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog. It then
     * flushes the main looper so the confirmed action runs before the caller checks.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meTabShowsServerProfileAndOpensItsScreens() {
        Store.User u = member();
        // The two walking days earn 10 points each, which the tab shows as 20.
        u.steps.put("2026-01-01", 8000);
        u.steps.put("2026-01-02", 12000);
        u.idOcr = 1;
        Map<String, String> contact = new HashMap<>();
        contact.put("name", "李四");
        // Gives the user one emergency contact; the tab caches its name in Hawk and shows it on
        // the contact row.
        Family.contacts.put(u.uid, Collections.singletonList(contact));
        HomeActivity home = start(HomeActivity.class);
        // Page 3 of the home pager is the profile tab.
        home.getViewPager().setCurrentItem(3);
        View me = home.getWindow().getDecorView();
        // Waits until the invitation code is shown and the contact name is cached, since the
        // assertions below need both.
        await(() -> text(me, R.id.tv_profile_code).length() > 0 && "李四".equals(Hawk.get("key_user_urgentPeopl")));
        assertTrue(text(me, R.id.tv_profile_name).contains(u.nickname));
        assertEquals("邀请码：" + u.myInvitationCode, text(me, R.id.tv_profile_code));
        assertEquals("20", text(me, R.id.tv_daomi_total));
        assertEquals("李四", ((SuperTextView) home.findViewById(R.id.item_contact)).getRightString());
        assertTrue(HomeTest.find(me, "紧急联系人") != null && HomeTest.find(me, "微信步数同步") != null);
        assertEquals("未实名", text(me, R.id.tv_profile_sign));
        assertEquals(1, ((LoginBean) Hawk.get("key.info")).getData().getOcrOpen());
        // Clears intents the tab started while loading, so the next one is the certification
        // screen.
        drainStarted();
        click(home, R.id.tv_profile_sign);
        assertEquals(CertificationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The step-sync row keeps its Switch among the SuperTextView's children, so the loop finds
        // and clicks it. The setting is then saved in Hawk as "1".
        SuperTextView wechat = home.findViewById(R.id.wexinTv);
        for (int i = 0; i < wechat.getChildCount(); i++) {
            if (wechat.getChildAt(i) instanceof Switch) wechat.getChildAt(i).performClick();
        }
        assertEquals("1", Hawk.get("key_user_switch"));

        // rows and screens are parallel arrays: each row's click must start the screen at the same
        // index, so both need the same length and order. The help row is the only one whose URL is
        // also checked.
        int[] rows = {R.id.iv_profile_avatar, R.id.iv_profile_message, R.id.item_device, R.id.item_contact,
                R.id.tv_go_sign, R.id.item_help, R.id.item_feedback, R.id.item_settings, R.id.item_gift};
        Class<?>[] screens = {InfoActivity.class, MessageActivity.class, DeviceSelectBrandActivity.class,
                ContactsActivity.class, IntegralActivity.class, WebActivity.class, FeedbackActivity.class,
                SettingsActivity.class, InvitationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == WebActivity.class) {
                assertEquals("https://health.example/index/help", next.getStringExtra("url"));
            }
        }
    }

    @Test
    public void settingsOpenScreensAndLogoutEndsSession() {
        Store.User u = signIn();
        SettingsActivity settings = start(SettingsActivity.class);
        // screens other tests left open would stand in for the login choice
        PageUtils.finishActivity(SettingsActivity.class.getName());
        // Each settings row starts its screen directly, while logout asks for confirmation first.
        int[] rows = {R.id.item_password, R.id.item_phone, R.id.item_about};
        Class<?>[] screens = {ResetActivity.class, ModifyPhoneActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // After confirming, logout clears the uid from Hawk, drops the token on the server, opens
        // the login choice and finishes the settings screen.
        click(settings, R.id.tv_logout);
        confirm();
        await(() -> !Hawk.contains("key.uid"));
        assertNull(u.token);
        assertEquals(LoginSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutDialsHotlineOnlyOnceCallPermissionIsGranted() {
        AboutActivity about = start(AboutActivity.class);
        ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The page's second child asks for confirmation, and only after confirming is the call
        // permission requested.
        page.getChildAt(1).performClick();
        confirm();
        assertEquals(AboutActivity.MY_PERMISSIONS_REQUEST_CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        drainStarted();
        String[] call = {Manifest.permission.CALL_PHONE};
        // A denied result shows a toast and dials nothing. A granted one starts ACTION_DIAL with
        // the hotline number.
        about.onRequestPermissionsResult(12121, call, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        about.onRequestPermissionsResult(12121, call, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12320", dial.getDataString());
    }

    @Test
    public void feedbackNeedsThreeCharactersAndIsStoredOnServer() {
        Store.User u = signIn();
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // Two characters are rejected with a toast before anything is sent; three is the minimum.
        type(feedback, R.id.editText, "好用");
        click(feedback, R.id.tv_submit);
        assertEquals("至少3个字", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.editText, "记录很方便，希望增加夜间模式");
        // The counter shows the typed length out of 200, here 14 characters.
        assertEquals("14/200", text(feedback.getWindow().getDecorView(), R.id.tv_count));
        click(feedback, R.id.tv_submit);
        // A successful submit finishes the screen, and the server holds the text under the user's
        // uid.
        await(feedback::isFinishing);
        assertEquals(Collections.singletonList("记录很方便，希望增加夜间模式"), Profile.feedback.get(u.uid));
    }

    @Test
    public void messagesShowUnreadBadgesAndTapMarksOneRead() {
        signIn();
        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Every message starts unread, with a visible badge and a title.
        await(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.tv_message_badge).getVisibility());
            assertTrue(text(list.getChildAt(i), R.id.tv_message_title).length() > 0);
        }
        list.getChildAt(1).performClick();
        await(() -> list.getChildAt(1).findViewById(R.id.tv_message_badge).getVisibility() == View.GONE);

        // A fresh screen reloads read state from the server, so only the tapped second message
        // stays read. Its badge may be gone or invisible, hence the not-visible check.
        RecyclerView again = start(MessageActivity.class).findViewById(R.id.recyclerView);
        await(() -> again.getChildCount() > 1);
        assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.tv_message_badge).getVisibility());
        assertNotEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.tv_message_badge).getVisibility());
    }

    @Test
    public void visitsOpenForVerifiedUsersAndEachArticleOpensItsPage() {
        signIn();
        VisitActivity visits = start(VisitActivity.class);
        // The visit link opens certification while the cached profile is unverified. After the
        // three flags are set to 1 in the cached info, the same link opens VisitActivity.
        JumpUrltToActivity.startActivity(visits, 0, "app://jumpVisit");
        assertEquals(CertificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        LoginBean info = Hawk.get("key.info");
        info.getData().setOcrOpen(1);
        info.getData().setFaceOcr(1);
        info.getData().setIdOcr(1);
        Hawk.put("key.info", info);
        JumpUrltToActivity.startActivity(visits, 0, "app://jumpVisit");
        assertEquals(VisitActivity.class.getName(), nextStarted().getComponent().getClassName());

        RecyclerView list = visits.findViewById(R.id.medicationRecyler);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.cardview) != null);
        String title = text(list.getChildAt(0), R.id.tv_content);
        // Tapping an article's card opens DiscoveryActivity, titled with the row's content text,
        // with an https URL.
        list.getChildAt(0).findViewById(R.id.cardview).performClick();
        Intent page = nextStarted();
        assertEquals(DiscoveryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").startsWith("https://"));
    }

    @Test
    public void bmiDialogExplainsTheIndexAndCloses() {
        AboutActivity host = start(AboutActivity.class);
        FragmentManager fm = host.getSupportFragmentManager();
        // Shows the dialog with a BMI value of 22.5, and flushes the looper to commit it before
        // its view is read.
        BMIDialog.newInstance(22.5f).show(fm, "bmi");
        shadowOf(Looper.getMainLooper()).idle();
        View view = fm.findFragmentByTag("bmi").getView();
        assertTrue(text(view, R.id.tv).startsWith("BMI指数"));
        // The button dismisses the dialog; once the looper runs, its fragment is gone from the
        // manager.
        view.findViewById(R.id.btn_know).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("bmi"));
    }
}
