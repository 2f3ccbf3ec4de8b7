/*
 * Runs the app's points screens under Robolectric against a stub server whose store the tests fill
 * directly with users, their daily step counts and who invited whom. Each test seeds that data,
 * starts a screen through AppTest's helpers and waits for the text the server's computed points
 * should produce, so every expected number follows from the seeded data. The private helpers find
 * views by their exact shown text, climb to a clickable ancestor, reach the invitation advert
 * fragment and flush the main looper after a click.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.IntegralActivity;
import io.selvonix.lnjk.activity.IntegralDetailActivity;
import io.selvonix.lnjk.activity.IntegralRankActivity;
import io.selvonix.lnjk.activity.InvitationActivity;
import io.selvonix.lnjk.bean.IntegralDetailBean;
import io.selvonix.lnjk.bean.IntegralRankBean.DataBean.RankingBean;
import io.selvonix.lnjk.dialog.AdDialog;
import java.lang.reflect.Field;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** Points centre, check-in, points detail, leaderboard and invitations, against the server's computed points. */
@Config(qualifiers = "w400dp-h3000dp")
public class PointsTest extends AppTest {

    /**
     * Creates a new user whose invitedBy points at the inviter, which is all the server needs to
     * count an invitation; the tests below show each such friend is worth 50 points to the
     * inviter. Callers may set the returned user's nickname afterwards, before the screen that
     * shows it is started.
     */
    private static Store.User friendOf(Store.User inviter) {
        Store.User f = server.store.create(newPhone());
        f.invitedBy = inviter.uid;
        return f;
    }

    /**
     * Records the step count for today and each of the days - 1 days before it, keyed by
     * LocalDate's ISO text such as 2020-01-02. Existing entries for those dates are overwritten,
     * and days of 0 records nothing. The first test shows 8000 steps earn 10 points and 7999 earn
     * none, so walk(u, 400, 9000) is worth 4000.
     */
    private static void walk(Store.User u, int days, int steps) {
        for (int i = 0; i < days; i++) u.steps.put(LocalDate.now().minusDays(i).toString(), steps);
    }

    /** The TextView showing this text below root, or null. */
    private static TextView text(View root, String text) {
        // Depth-first search that returns the first match in child order. The match must be exact
        // content, so a longer label that merely contains the text does not count. The view must
        // also be shown, so hidden or gone labels never satisfy a wait.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Polls through AppTest's await until the activity's window holds a shown TextView with
     * exactly this text, then returns it. The one-element array lets the lambda hand the found
     * view out, since a lambda cannot assign a local variable.
     */
    private static TextView await(Activity activity, String shown) {
        TextView[] view = new TextView[1];
        await(() -> (view[0] = text(activity.getWindow().getDecorView(), shown)) != null);
        return view[0];
    }

    /**
     * Climbs from a label to the nearest ancestor with a click listener, for tiles whose label is
     * not itself clickable. Some ancestor must have a listener, because the decor view's parent is
     * not a View and the cast would then fail.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /**
     * Waits for the fragment tagged InviteDialog, which the invitation page adds without any tap,
     * and returns its advert image.
     */
    private static View advert(InvitationActivity activity) {
        AdDialog[] ad = new AdDialog[1];
        await(() -> (ad[0] = (AdDialog) activity.getSupportFragmentManager().findFragmentByTag("InviteDialog")) != null);
        return ad[0].getView().findViewById(R.id.iv_dialog_advertise);
    }

    private static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    /**
     * Flushing the main looper after the click runs whatever the click posted, such as showing a
     * dialog or committing a fragment, before the next assertion looks.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pointsCentreShowsPointsFromStepsAndInvitationsAndRefreshes() throws Exception {
        Store.User me = signIn();
        // Two days of 8000 steps earn 10 each, and the 7999-step day five days back earns nothing.
        // With one invited friend at 50, the centre shows 20 + 50 = 70.
        walk(me, 2, 8000);
        me.steps.put(LocalDate.now().minusDays(5).toString(), 7999);
        friendOf(me);
        IntegralActivity activity = start(IntegralActivity.class);
        await(activity, "70");
        TextView title = activity.findViewById(R.id.tv_module_integral_title);
        assertEquals("已连续签到0天", title.getText().toString());
        await(activity, "今日签到可得5稻米");
        await(activity, "健走一百天");
        await(activity, "8000/8000");
        // This is the count of invitations against a target of three; after the second friend
        // below it becomes 2/3.
        await(activity, "1/3");
        await(activity, "每位+50稻米");

        // A second friend added while the screen is open is picked up by the refresh, raising the
        // total by 50 to 120.
        friendOf(me);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // The refresh listener is read from the private mListener field and called directly,
        // triggering the same reload a swipe would without simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(activity, "120");
        await(activity, "2/3");
    }

    @Test
    public void failedLoadShowsTheEmptyView() {
        Store.User me = signIn();
        // Steps the server cannot read make it fail (HTTP 500), which the app gets as a network error.
        me.steps.put(LocalDate.now().toString(), null);
        IntegralActivity activity = start(IntegralActivity.class);
        await(activity, "暂无稻米记录");
        // The failed request must also end the refresh indicator, not only show the empty text.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe)).isRefreshing());
        me.steps.clear(); // the server's ranks read every user's steps: later tests must not fail on these
    }

    @Test
    public void checkInCreditsOnceAndRefusesTheSecondTime() {
        Store.User me = signIn();
        IntegralActivity activity = start(IntegralActivity.class);
        TextView now = await(activity, "立即签到");
        // Two quick clicks send two check-ins, and the server credits only one. The test waits for
        // both the refusal and the success toast, then checks that the balance is 5, not 10.
        now.performClick();
        now.performClick();
        await(() -> ShadowToast.showedToast("今日已签到，明天再来吧") && ShadowToast.showedToast("成功"));
        await(activity, "今日已签到");
        await(activity, "已连续签到1天");
        await(activity, "明日签到可得5稻米");
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_module_integral_count)).getText().toString());
        assertEquals(5, me.points);
        // Once today's check-in is done, its tag is disabled so it cannot be sent again from this
        // screen.
        assertFalse(activity.findViewById(R.id.tv_module_signin_tag1).isEnabled());
    }

    @Test
    public void checkInReminderSwitchIsKeptByTheServer() {
        signIn();
        IntegralActivity activity = start(IntegralActivity.class);
        await(activity, "立即签到");
        CompoundButton switcher = activity.findViewById(R.id.tv_module_integral_switcher);
        assertFalse(switcher.isChecked());
        tap(switcher);
        // The toggle reaches the server asynchronously, so fresh screens are started repeatedly
        // until one loads with the switch already on. Each fresh activity loads the switch state
        // anew.
        IntegralActivity[] again = new IntegralActivity[1];
        await(() -> {
            again[0] = start(IntegralActivity.class);
            return text(again[0].getWindow().getDecorView(), "立即签到") != null
                    && ((CompoundButton) again[0].findViewById(R.id.tv_module_integral_switcher)).isChecked();
        });
    }

    @Test
    public void reminderSwitchIsNotSentAgainWhenItsRowIsRebound() {
        signIn();
        IntegralActivity activity = start(IntegralActivity.class);
        await(activity, "立即签到");
        tap(activity.findViewById(R.id.tv_module_integral_switcher));
        // Gives the toggle's request time to reach the server before the row is rebound.
        settle(1000);
        // The row is bound again from the list's data (still off), as when it scrolls back into view.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rebinding sets the switch back to the list's stale off value. If that fired the change
        // listener, an off request would follow and the next screen would load unchecked.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        settle(1000);
        IntegralActivity again = start(IntegralActivity.class);
        await(again, "立即签到");
        assertTrue(((CompoundButton) again.findViewById(R.id.tv_module_integral_switcher)).isChecked());
    }

    @Test
    public void tilesAndMissionButtonsOpenTheirScreens() {
        signIn();
        IntegralActivity activity = start(IntegralActivity.class);
        // The walking tile opens DiscoveryActivity with its title and event URL as extras, while
        // the mall tile starts nothing.
        clickable(await(activity, "健走一百天")).performClick();
        Intent page = nextStarted();
        assertEquals(DiscoveryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("健走一百天", page.getStringExtra("title"));
        assertEquals("https://health.example/event/index", page.getStringExtra("url"));
        clickable(await(activity, "稻米商城")).performClick();
        assertNull(nextStarted());

        // The share mission opens a dialog, and choosing a share target closes it.
        tap(await(activity, "去邀请"));
        assertEquals(InvitationActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(await(activity, "去分享"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        tap(sheet.findViewById(R.id.weixin));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void detailListsOneRowPerRewardNewestFirst() {
        Store.User me = signIn();
        // 12000 steps earn a 10-point row and 500 steps earn none. With three invited friends and
        // the 100-point bonus for reaching three, the list has five rows and the balance is 10 +
        // 150 + 100 = 260. The oldest reward, the step day, sorts last at index 4.
        me.steps.put("2020-01-02", 12000);
        me.steps.put("2020-01-03", 500);
        for (int i = 0; i < 3; i++) friendOf(me).nickname = "好友" + i;
        IntegralDetailActivity activity = start(IntegralDetailActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 5);
        await(activity, "邀请满3人奖励");
        await(activity, "+100");
        await(activity, "邀请好友 好友2");
        await(activity, "步数达标（12000步）");
        await(activity, "2020-01-02");
        assertEquals("步数达标（12000步）", ((IntegralDetailBean.DataBean) adapter(list).getItem(4)).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView17).getVisibility());
        assertEquals(10 + 3 * 50 + 100, me.points);

        // The user signed in next has no steps or friends. The header is hidden, and the adapter
        // holds a single item with no reward rows.
        signIn();
        IntegralDetailActivity empty = start(IntegralDetailActivity.class);
        await(() -> empty.findViewById(R.id.textView17).getVisibility() == View.GONE);
        assertEquals(1, ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void leaderboardRanksUsersAndInvitationTeamsByPoints() {
        Store.User first = server.store.create(newPhone());
        first.nickname = "甲" + first.uid;
        walk(first, 400, 9000);
        Store.User second = server.store.create(newPhone());
        second.nickname = "乙" + second.uid;
        walk(second, 300, 9000);
        walk(server.store.create(newPhone()), 1, 9000);
        Store.User me = signIn();
        me.invitedBy = first.uid;
        walk(me, 200, 9000);
        IntegralRankActivity activity = start(IntegralRankActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View people = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        await(() -> text(people, first.nickname) != null);
        assertEquals("4050", ((TextView) people.findViewById(R.id.tv_1st_step)).getText().toString());
        assertEquals(second.nickname, ((TextView) people.findViewById(R.id.tv_2nd_name)).getText().toString());
        assertEquals(me.nickname, ((TextView) people.findViewById(R.id.tv_3rd_name)).getText().toString());
        View self = people.findViewById(R.id.bottom_item);
        assertEquals("3", ((TextView) self.findViewById(R.id.tv_item_rank_index)).getText().toString());
        assertEquals("2000", ((TextView) self.findViewById(R.id.tv_item_rank_num)).getText().toString());
        // Row 0 of the list is rank 4, because the top three sit in the podium views. Users left
        // by earlier tests can rank there too, so only an upper bound is checked on its total.
        RankingBean fourth = (RankingBean) adapter(people.findViewById(R.id.recyclerView)).getItem(0);
        assertEquals(4, fourth.getTop());
        assertTrue(Integer.parseInt(fourth.getTotal()) <= 2000);

        // The team score 3025 is (4050 + 2000) / 2, the mean over first and first's invitee, me.
        // Second's team of one scores 3000, so my team ranks first.
        pager.setCurrentItem(1);
        View teams = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        await(() -> text(teams, first.nickname + "的团队") != null);
        assertEquals("3025", ((TextView) teams.findViewById(R.id.tv_1st_step)).getText().toString());
        assertEquals(second.nickname + "的团队", ((TextView) teams.findViewById(R.id.tv_2nd_name)).getText().toString());
        View mine = teams.findViewById(R.id.bottom_item);
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_item_rank_index)).getText().toString());
    }

    @Test
    public void leaderboardReplyAfterLeavingIsDropped() {
        walk(signIn(), 1, 9000);
        IntegralRankActivity activity;
        // The server answers the ranking only once the page is left.
        synchronized (server.store) {
            activity = start(IntegralRankActivity.class);
            // The page is paused, stopped and destroyed inside the block, before the lock is
            // released. The settle then lets the late reply arrive, and the test passes if that
            // reply is dropped without a crash.
            controller(activity).pause().stop().destroy();
        }
        settle(1000);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void invitationPageSharesTheCardLinkAndShowsTheAdvert() {
        Store.User me = signIn();
        friendOf(me);
        InvitationActivity activity = start(InvitationActivity.class);
        // With one friend, the page reports 50 earned and a count of 1.
        await(activity, "每邀请1位好友注册得50稻米，已得50稻米");
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_invitation_count)).getText().toString());
        await(activity, "邀请活动进行中");
        assertEquals("活动规则", ((TextView) activity.findViewById(R.id.topBarMenu)).getText().toString());
        await(activity, "邀请3人");

        // Below the first milestone, the advert links to the rule page; the next test shows it
        // switches to the detail screen once three friends are reached.
        tap(advert(activity));
        Intent rule = nextStarted();
        assertEquals(DiscoveryActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("https://health.example/invite/rule", rule.getStringExtra("url"));

        // The invite button opens a share dialog whose copy action puts the registration link,
        // carrying my invitation code, on the clipboard.
        tap(activity.findViewById(R.id.tv_invitation_go));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.copy) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.copy));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://health.example/invite/register?code=" + me.myInvitationCode, clip.getText().toString());
    }

    @Test
    public void advertFollowsTheMilestonesReached() {
        signIn();
        // With no friends, the advert dialog is never added.
        InvitationActivity first = start(InvitationActivity.class);
        await(first, "每邀请1位好友注册得50稻米，已得0稻米");
        assertNull(first.getSupportFragmentManager().findFragmentByTag("InviteDialog"));

        Store.User me = signIn();
        // Three friends earn 3 × 50 plus the 100 bonus, 250 in all.
        for (int i = 0; i < 3; i++) friendOf(me);
        InvitationActivity activity = start(InvitationActivity.class);
        await(activity, "每邀请1位好友注册得50稻米，已得250稻米");
        tap(advert(activity));
        assertEquals(IntegralDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void advertIsShownAgainWhenTheScreenIsRecreated() {
        friendOf(signIn());
        InvitationActivity activity = start(InvitationActivity.class);
        advert(activity);
        // Recreating the activity must show the advert again with the same rule link, checked on
        // the new instance.
        InvitationActivity again = controller(activity).recreate().get();
        tap(advert(again));
        assertEquals("https://health.example/invite/rule", nextStarted().getStringExtra("url"));
    }

    @Test
    public void footerTabsListFriendsWithMoreAndMilestones() {
        Store.User me = signIn();
        for (int i = 0; i < 21; i++) friendOf(me).nickname = "朋友" + i;
        InvitationActivity activity = start(InvitationActivity.class);
        // 21 friends load a first page of 20 rows with a more button. The first-created friend
        // appears only after more is tapped, so rows come in reverse order of creation.
        await(activity, "朋友20");
        RecyclerView rows = activity.findViewById(R.id.rv_invitation_footer);
        assertEquals(20, rows.getAdapter().getItemCount());
        View more = activity.findViewById(R.id.rv_invitation_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        tap(more);
        await(activity, "朋友0");
        assertEquals(21, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, more.getVisibility());

        // The milestone tab replaces the rows with three milestones. One of them shows 10/10 even
        // though 21 friends were invited.
        tap(await(activity, "奖励进度"));
        await(() -> rows.getAdapter().getItemCount() == 3);
        await(activity, "+500稻米");
        await(activity, "10/10");

        Store.User few = signIn();
        friendOf(few).nickname = "新朋友";
        InvitationActivity other = start(InvitationActivity.class);
        await(other, "新朋友");
        tap(await(other, "奖励进度"));
        tap(await(other, "查看规则"));
        // Other clicks may have queued starts before the rule page, so intents are skipped until
        // the one whose title is the rule label.
        Intent rule = nextStarted();
        while (rule != null && !"查看规则".equals(rule.getStringExtra("title"))) rule = nextStarted();
        assertEquals("https://health.example/invite/rule", rule.getStringExtra("url"));
    }
}
