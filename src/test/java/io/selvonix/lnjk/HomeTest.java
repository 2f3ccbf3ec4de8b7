/*
 * Drives the home screen in Robolectric against the stub server and checks what the user sees and
 * what reaches the server. It covers the four tabs and their badges, the login and profile gate,
 * the push token and location report, and the GPS prompt. It also covers the home and discovery
 * lists, the news list and the web pages. Each test seeds a `Store.User` first, then starts an
 * activity and waits for the loaded rows. The static helpers find rows by their visible text, tap
 * them and read back the activity the tap started, so each assertion names a label, not a view
 * position.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.ExercisePrescriptionActivity;
import io.selvonix.lnjk.activity.NewsActivity;
import io.selvonix.lnjk.activity.WebActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.IntegralRankActivity;
import io.selvonix.lnjk.activity.InvitationActivity;
import io.selvonix.lnjk.activity.LoginActivity;
import io.selvonix.lnjk.activity.ManualActivity;
import io.selvonix.lnjk.activity.PersonalInfoActivity;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.adapter.MoreNewsAdaper;
import io.selvonix.lnjk.bean.NewsBean;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Home;
import stubserver.Store;

/** The home screen: tabs, badges, the login and profile gate, push and location, the home and discovery tabs. */
@Config(qualifiers = "w360dp-h2400dp", shadows = HomeTest.Places.class)
public class HomeTest extends AppTest {

    /** The phone's address lookup (a network service): every fix lies in one district. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Reports the geocoder as available, so the app takes its address-lookup path under test.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and the limit and returns one fixed address, so any fix resolves
         * to the same city and district.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setCountryName("中国");
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            a.setAddressLine(0, "浙江省杭州市西湖区文三路");
            return Collections.singletonList(a);
        }
    }

    /** A signed-in user whose profile the first-time wizard has filled. */
    static TabLayout tabs(HomeActivity home) {
        // Declared as static so tests and other helpers can reach the activity's tab bar without
        // holding extra state.
        return home.findViewById(R.id.tabLayout);
    }

    /**
     * Reads the badge from the tab's custom view; `tab` is a zero-based index, and an index with
     * no tab or no custom view fails with a null dereference.
     */
    static TextView badge(HomeActivity home, int tab) {
        return tabs(home).getTabAt(tab).getCustomView().findViewById(R.id.tab_badge);
    }

    /**
     * Searches depth-first in child order and returns the first `TextView` whose text equals
     * `text` exactly, or null. Only views that exist are reached, so list rows that are not laid
     * out are never found.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls through `await` until `find` succeeds. The one-element array carries the match out of
     * the lambda, which cannot assign a local.
     */
    static TextView await(View root, String text) {
        TextView[] found = new TextView[1];
        await(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /**
     * Climbs from the matching text to the view whose parent is a `RecyclerView`, which is the
     * whole list item. The text must sit inside a `RecyclerView` row.
     */
    static View row(View root, String text) {
        View row = await(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Taps the list row that shows the text; returns the activity the tap started. */
    static Intent tap(View root, String text) {
        // Resolved before draining, so the wait for the row cannot drain an intent this tap
        // starts.
        View row = row(root, text);
        // Discards intents started earlier, so `nextStarted` below returns only what this click
        // started.
        startedNames();
        row.performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    /**
     * Empties the queue of started intents and returns their class names in start order; the loop
     * ends at the first null.
     */
    static List<String> startedNames() {
        List<String> names = new java.util.ArrayList<>();
        for (Intent i; (i = nextStarted()) != null; ) names.add(started(i));
        return names;
    }

    static MaterialDialog gpsDialog() {
        // Returns the first `MaterialDialog` among the shown dialogs, or null when none was shown.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MaterialDialog) return (MaterialDialog) d;
        return null;
    }

    static String started(Intent intent) {
        // The target activity's class name; an intent without a component fails here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void tabsShowTheirTextsAndSwitchByTapAndByIndex() {
        member();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Expected labels of tabs 0 to 3, in order.
        String[] texts = {"首页", "健康", "发现", "我"};
        for (int i = 0; i < 4; i++) {
            View tab = tabs(home).getTabAt(i).getCustomView();
            assertEquals(texts[i], ((TextView) tab.findViewById(R.id.tab_text)).getText().toString());
            assertTrue(((android.widget.ImageView) tab.findViewById(R.id.tab_icon)).getDrawable() != null);
        }
        tabs(home).getTabAt(2).select();
        assertEquals(2, home.getViewPager().getCurrentItem());
        // The `index` extra is a string, and `newIntent` on the running activity moves the pager
        // to that tab.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("index", "3"));
        assertEquals(3, home.getViewPager().getCurrentItem());
        // A new intent without `index` returns the pager to tab 0.
        controller.newIntent(new Intent(home, HomeActivity.class));
        assertEquals(0, home.getViewPager().getCurrentItem());
    }

    @Test
    public void badgesCountUnreadNewsUnseenEventsAndPendingRealName() {
        Store.User u = member();
        HomeActivity home = start(HomeActivity.class);
        // Badges appear only after the counts load, so the test waits for tab 0's badge before
        // reading any of them.
        await(() -> badge(home, 0).getVisibility() == View.VISIBLE);
        assertEquals("7", badge(home, 0).getText().toString());
        assertEquals("3", badge(home, 2).getText().toString());
        assertEquals("!", badge(home, 3).getText().toString());
        assertEquals(View.GONE, badge(home, 1).getVisibility());
        tabs(home).getTabAt(2).select();
        // Opening the discovery tab and waiting for its rows marks the events as seen.
        await(home.findViewById(R.id.active_grid_recycler), "健走一百天");
        // With both real-name checks set, tab 3 no longer shows the pending mark in the fresh
        // activity.
        u.idOcr = u.faceOcr = 1;
        HomeActivity again = start(HomeActivity.class);
        await(() -> badge(again, 0).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, badge(again, 2).getVisibility());
        assertEquals(View.GONE, badge(again, 3).getVisibility());
    }

    @Test
    public void gateOpensLoginWithoutUidAndTheWizardForAnIncompleteProfile() {
        // No user is signed in, so the gate sends the user to login.
        start(HomeActivity.class);
        assertTrue(startedNames().contains(LoginActivity.class.getName()));
        signIn();
        HomeActivity incomplete = start(HomeActivity.class);
        // A signed-in user with an incomplete profile leaves home, which finishes, and the wizard
        // is started in its place.
        await(incomplete::isFinishing);
        assertTrue(startedNames().contains(PersonalInfoActivity.class.getName()));
    }

    @Test
    public void pushTokenAndOneLocationFixReachTheServer() throws Exception {
        Store.User u = member();
        // Both location permissions are granted and GPS is enabled, so no prompt appears and the
        // last known fix is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        start(HomeActivity.class);
        assertNull(gpsDialog());
        // Compares the token the app keeps under `token` in the `xg_push` preferences with what
        // the server recorded.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", null);
        await(() -> token != null && token.equals(Home.of(u).pushToken));
        await(() -> Home.of(u).locations.size() == 1);
        // Waits a further 2.5 s of wall time, so a second report would have time to arrive before
        // the count is checked again.
        long until = System.currentTimeMillis() + 2500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals(1, Home.of(u).locations.size());
        // City and district come from `Places`, not from the coordinates; the longitude is sent as
        // text.
        assertEquals("杭州市", Home.of(u).locations.get(0).get("city"));
        assertEquals("西湖区", Home.of(u).locations.get(0).get("district"));
        assertEquals("120.13", Home.of(u).locations.get(0).get("longitude"));
    }

    @Test
    public void gpsPromptOpensTheAppSettingsWhenLocationIsOffAndBackTwiceExits() {
        member();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled, starting home shows the location prompt.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = start(HomeActivity.class);
        MaterialDialog dialog = gpsDialog();
        assertEquals("需要获取位置信息权限为您提供服务，是否开启", dialog.getContentView().getText().toString());
        // The positive button opens the system app-details page for this package rather than the
        // location settings.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());

        // A first back press only shows the toast; the second one finishes the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTabShowsModulesFromTheUsersDataAndTilesGoWhereTheirLinksSay() {
        Store.User u = member();
        // Today's 6000 steps must be shown, not yesterday's 9000.
        u.steps.put(LocalDate.now().toString(), 6000);
        u.steps.put(LocalDate.now().minusDays(1).toString(), 9000);
        // One user invited by this member exists before home loads.
        server.store.create(newPhone()).invitedBy = u.uid;
        HomeActivity home = start(HomeActivity.class);
        View list = home.findViewById(R.id.recyclerView);
        await(list, "6000");
        await(list, "60");
        await(list, "目标完成75%");
        await(list, "65kg");
        // With the member's 170 cm (as InfoTest reads it) and 65 kg, 65 / 1.70² ≈ 22.49, shown as
        // 22.5.
        await(list, "BMI 22.5");
        await(list, "每天一万步");
        await(list, "三张图读懂血压数值");

        // Server data changes after the first load, so the next values can only come from a
        // refresh.
        u.steps.put(LocalDate.now().toString(), 7800);
        server.store.create(newPhone()).invitedBy = u.uid;
        ((android.support.v4.widget.SwipeRefreshLayout) home.findViewById(R.id.refreshLayout)).setRefreshing(true);
        // Starts the reload by calling `onRefresh` on each `NewHomeFragment`, with the spinner set
        // first as a user swipe would set it.
        home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof io.selvonix.lnjk.fragment.NewHomeFragment)
                .forEach(f -> ((io.selvonix.lnjk.fragment.NewHomeFragment) f).onRefresh());
        await(list, "7800");
        await(list, "110");

        // This tile starts no activity; it switches the pager to tab 1, and the pager is then set
        // back to 0 for the next taps.
        tap(list, "健康数据");
        assertEquals(1, home.getViewPager().getCurrentItem());
        home.getViewPager().setCurrentItem(0);
        assertEquals(IntegralRankActivity.class.getName(), started(tap(list, "积分排行")));
        // Blood-pressure records open at index 0, and the blood-sugar entry below opens at index
        // 2.
        Intent record = tap(list, "血压记录");
        assertEquals(RecordActivity.class.getName(), started(record));
        assertEquals(0, record.getIntExtra("index", -1));
        Intent sugar = tap(list, "记血糖");
        assertEquals(ManualActivity.class.getName(), started(sugar));
        assertEquals(2, sugar.getIntExtra("index", -1));
        assertEquals(InvitationActivity.class.getName(), started(tap(list, "邀请好友")));
        // The walking-task tile passes its link in the `url` extra.
        assertEquals("https://health.example/event/index", tap(list, "健走任务").getStringExtra("url"));
        Intent web = tap(list, "健康课堂");
        assertEquals(DiscoveryActivity.class.getName(), started(web));
        assertEquals("https://health.example/index/class", web.getStringExtra("url"));
        assertEquals("https://health.example/news/103", tap(list, "三张图读懂血压数值").getStringExtra("url"));

        ImageView floatView = home.findViewById(R.id.float_view);
        // The floating image is set up asynchronously, so the test waits until it has a drawable
        // and takes clicks.
        await(() -> floatView.getDrawable() != null && floatView.isClickable());
        floatView.performClick();
        assertEquals(InvitationActivity.class.getName(), started(nextStarted()));
        // The "more news" control is found by id within the home list.
        list.findViewById(R.id.tv_news_more).performClick();
        assertEquals(NewsActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void discoveryRowsShowEventStateAndParticipantsAndOpenTheirLinks() {
        Store.User u = member();
        // Seeds a step entry dated five days ahead before home starts.
        u.steps.put(LocalDate.now().plusDays(5).toString(), 5000);
        HomeActivity home = start(HomeActivity.class);
        // Tab 2 holds the discovery list of events.
        tabs(home).getTabAt(2).select();
        View list = home.findViewById(R.id.active_grid_recycler);
        View coming = row(list, "周末亲子徒步");
        assertEquals("未开始", ((TextView) coming.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("1人参加", ((TextView) coming.findViewById(R.id.tv_count)).getText().toString());
        // Rows are looked up by title, so their order in the list does not matter.
        assertEquals("已结束", ((TextView) row(list, "步数排行挑战").findViewById(R.id.tv_state)).getText().toString());
        assertEquals("进行中", ((TextView) row(list, "健走一百天").findViewById(R.id.tv_state)).getText().toString());

        // Each event row opens a different target: a web link, the rank screen, or a string
        // `index` extra.
        assertEquals("https://health.example/event/index", tap(list, "健走一百天").getStringExtra("url"));
        assertEquals(IntegralRankActivity.class.getName(), started(tap(list, "步数排行挑战")));
        assertEquals("1", tap(list, "健康打卡周").getStringExtra("index"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void newsListRefreshesLoadsTheNextPageAndOpensAnArticle() {
        member();
        NewsActivity news = start(NewsActivity.class);
        XRecyclerView list = news.findViewById(R.id.recyclerView);
        // Advances the main looper 1.5 s, so the delayed first page load runs.
        idleFor(1500);
        await(() -> list.getAdapter().getItemCount() == 5);
        await(list, "冬季晨练要注意保暖");
        // Reporting the scroll as idle asks the list for its next page, which takes it from 5 to 7
        // items.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        idleFor(1000);
        await(() -> list.getAdapter().getItemCount() == 7);
        await(list, "体重管理从记录开始");
        // A refresh reloads the first page only, so the count goes back to 5.
        list.refresh();
        idleFor(1500);
        await(() -> list.getAdapter().getItemCount() == 5);
        // Opening an article carries both its title and its link.
        Intent article = tap(list, "每天走多少步最合适");
        assertEquals("每天走多少步最合适", article.getStringExtra("title"));
        assertEquals("https://health.example/news/102", article.getStringExtra("url"));
    }

    @Test
    public void failedHomeLoadStopsTheSpinnerAndSaysSo() {
        // A height the server cannot read makes the home modules fail (HTTP 500), a network error to the app.
        member().height = "一米七";
        // The spinner must stop and a toast must appear, even though the module load failed.
        HomeActivity home = start(HomeActivity.class);
        android.support.v4.widget.SwipeRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        await(() -> !refresh.isRefreshing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void newsLeftBeforeItsRefreshRunsCloses() {
        member();
        NewsActivity news = start(NewsActivity.class);
        // The activity is torn down before the 1.5 s delay passes, so the pending refresh runs
        // afterwards against a destroyed screen.
        controller(news).pause().stop().destroy();
        idleFor(1500);
        assertTrue(news.isDestroyed());
    }

    @Test
    public void newsWithoutPicturesAreListed() {
        member();
        NewsActivity news = start(NewsActivity.class);
        // Binds items of type 4 directly through a fresh adapter: one with no `imgs` field and one
        // with an empty array.
        MoreNewsAdaper adapter = new MoreNewsAdaper(news);
        adapter.setmData(new Gson().fromJson("[{\"type\":4,\"title\":\"无图\"},{\"type\":4,\"title\":\"空图\",\"imgs\":[]}]",
                new TypeToken<List<NewsBean.DataBean>>() {}.getType()));
        for (int i = 0; i < 2; i++) {
            // Creates each holder for view type 4 under the news list as parent, then binds it at
            // position i.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(news.findViewById(R.id.recyclerView), 4);
            adapter.bindViewHolder(holder, i);
            // Position 0 has no `imgs` field and position 1 has an empty one; both must still show
            // their title.
            assertEquals(i == 0 ? "无图" : "空图", text(holder.itemView, R.id.title));
        }
    }

    @Test
    public void webScreensAddTheTokenForTheOwnServerGoBackAndInterceptAppLinks() {
        Store.User u = member();
        // The page is started through the activity's own static helper, and the recorded intent is
        // then used to build the activity.
        DiscoveryActivity.start(RuntimeEnvironment.getApplication(), "健走活动", "https://health.example/event/index");
        DiscoveryActivity page = start(DiscoveryActivity.class, nextStarted());
        WebView web = page.findViewById(R.id.webView);
        String credentials = "token=" + u.token + "&uid=" + u.uid;
        // For this server's host the token and uid are added to the query: after `?` when the link
        // has none, after `&` when it has one.
        assertEquals("https://health.example/event/index?" + credentials, shadowOf(web).getLastLoadedUrl());
        assertTrue(find(page.findViewById(R.id.topBar), "健走活动") != null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://health.example/api/event/join"));
        assertEquals("https://health.example/api/event/join?" + credentials, shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://health.example/api/event/join?id=7"));
        assertEquals("https://health.example/api/event/join?id=7&" + credentials, shadowOf(web).getLastLoadedUrl());
        // Another host's link is loaded unchanged; every link tested here returns true, so the
        // client always loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/a"));
        assertEquals("https://other.example/a", shadowOf(web).getLastLoadedUrl());
        View topBar = page.findViewById(R.id.topBar);
        View back = null;
        // Takes the `ImageButton` child of the top bar as the back control; with several such
        // children, the last one wins.
        for (int i = 0; i < ((ViewGroup) topBar).getChildCount(); i++) {
            if (((ViewGroup) topBar).getChildAt(i) instanceof android.widget.ImageButton) back = ((ViewGroup) topBar).getChildAt(i);
        }
        // With history to go back to, the back control steps the web view back once and leaves the
        // page open.
        shadowOf(web).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        assertTrue(client.shouldOverrideUrlLoading(web, "app://jumpStepTask?task=30"));
        Intent task = nextStarted();
        assertEquals(ExercisePrescriptionActivity.class.getName(), started(task));
        assertEquals("30", task.getStringExtra("task"));
        assertTrue(client.shouldOverrideUrlLoading(web, "app://jumpTop"));
        assertEquals(IntegralRankActivity.class.getName(), started(nextStarted()));
        // The share link opens a dialog whose copy button copies the link and shows a toast.
        assertTrue(client.shouldOverrideUrlLoading(web, "app://jumpShare"));
        ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // Opening blood-pressure records from the page also finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "app://jumpBloodPressure"));
        Intent record = nextStarted();
        assertEquals(RecordActivity.class.getName(), started(record));
        assertEquals(0, record.getIntExtra("index", -1));
        assertTrue(page.isFinishing());

        // This web screen loads the link as given, with no credentials added.
        WebActivity.start(RuntimeEnvironment.getApplication(), "帮助手册", "https://health.example/index/help");
        WebActivity help = start(WebActivity.class, nextStarted());
        assertEquals("https://health.example/index/help", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(find(help.findViewById(R.id.commonTopBar), "帮助手册") != null);
    }

    static void idleFor(long millis) {
        // Advances the looper's clock by `millis` and runs every task that comes due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
