/*
 * Covers what a fresh install sees. SplashActivity routes by flags kept in Hawk, and
 * IntroActivity's last page sets the intro flag and moves on. LoginSelectActivity opens phone
 * login or reports a missing WeChat, and with no active network a dialog offers the wireless
 * settings. Each state is set through Hawk or the connectivity shadow before the screen starts.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.IntroActivity;
import io.selvonix.lnjk.activity.LoginActivity;
import io.selvonix.lnjk.activity.LoginSelectActivity;
import io.selvonix.lnjk.activity.SplashActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch: splash routing, the intro, the login choice and the offline notice. */
public class StartTest extends AppTest {

    /**
     * Each call starts a new splash and returns the class name of the screen it opens.
     */
    private static String splashGoesTo() {
        start(SplashActivity.class);
        return awaitStarted().getComponent().getClassName();
    }

    @Test
    public void splashRoutesByStoredState() {
        // With nothing stored, the splash opens the intro. The intro flag leads to the login
        // choice, and a stored uid added on top leads home.
        assertEquals(IntroActivity.class.getName(), splashGoesTo());
        Hawk.put("key_intro", 1);
        assertEquals(LoginSelectActivity.class.getName(), splashGoesTo());
        Hawk.put("key.uid", "10001");
        assertEquals(HomeActivity.class.getName(), splashGoesTo());
    }

    @Test
    public void introLastPageStoresFlagAndOpensLoginChoice() {
        IntroActivity intro = start(IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // ViewPager keeps neighbouring pages as children in no fixed order, so the last page is
        // found by its visible tvdown view rather than by child index.
        pager.setCurrentItem(3, false);
        View next = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.tvdown).getVisibility() == View.VISIBLE) next = page.findViewById(R.id.tv_go_next);
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // Clicking next stores the intro flag as 1, the same value splashRoutesByStoredState puts
        // to reach the login choice.
        assertEquals(1, (int) Hawk.get("key_intro"));
        assertEquals(LoginSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginChoiceOpensPhoneLoginAndReportsMissingWeChat() {
        LoginSelectActivity select = start(LoginSelectActivity.class);
        click(select, R.id.tv_phone);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(select, R.id.tv_wechat);
        // With no WeChat client installed in the test environment, the only outcome is this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsNetworkNotice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case, and the notice dialog appears as soon as the
        // login choice starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(LoginSelectActivity.class);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_notice),
                dialog.getContentView().getText().toString());
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        Intent settings = nextStarted();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
    }
}
