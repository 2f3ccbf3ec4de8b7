package io.selvonix.lnjk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import io.selvonix.lnjk.bean.LoginBean;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import android.view.ViewGroup;
import io.selvonix.lnjk.tools.PageUtils;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;
import stubserver.StubServer;

/** Base of the app's tests: the server replacement runs, and replies are awaited on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void forgetEarlierScreens() {
        // Screens of earlier tests stay in PageUtils' static list; a stale HomeActivity there stops a login's jump.
        PageUtils.finishActivity("");
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Screens a test started are destroyed after it, so none goes on receiving events or posting. */
    @After
    public void destroyScreens() throws InterruptedException {
        // Replies still on their way are handled first, while their screens live.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed by the app
            }
        }
        started.clear();
    }

    /** The latest toast's text (utilcode's toasts carry their text in a view of their own). */
    protected static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        while (view instanceof ViewGroup) view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static final AtomicInteger phones = new AtomicInteger();

    /** A phone number no account has yet. */
    protected static String newPhone() {
        return String.format("1390%07d", phones.incrementAndGet() + (int) (System.nanoTime() % 1000) * 1000);
    }

    /**
     * A logged-in user, for the tests of screens behind the login: an account on the server and the
     * keys a login stores (the login itself is tested in LoginTest).
     */
    protected static Store.User signIn() {
        Store.User user = server.store.create(newPhone());
        user.nickname = "用户" + user.uid;
        server.store.login(user);
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", 1);
        reply.put("data", user.loginData());
        LoginBean bean = new Gson().fromJson(new Gson().toJson(reply), LoginBean.class);
        Hawk.put("key.is.login", true);
        Hawk.put("key_user_name", user.nickname);
        Hawk.put("key.info", bean);
        Hawk.put("key.token", user.token);
        Hawk.put("key.uid", user.uid);
        return user;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A reading as the app would have posted it (field, value, field, value, ...). */
    protected static void reading(Store.User user, String kind, String time, String... fields) {
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) values.put(fields[i], fields[i + 1]);
        user.readings.add(new Store.Reading(kind, values, time));
    }

    /** A logged-in user whose profile is complete (so the home screen keeps them). */
    protected static Store.User member() {
        Store.User u = signIn();
        u.gender = 1;
        u.birthday = "1990-05-01";
        u.height = "170";
        u.weight = "65";
        return u;
    }

    /** Idles the main looper until the condition holds (replies arrive on Volley's threads). */
    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A photo (a card, a drug box): lines of black text on white, drawn with a font the machine has. */
    protected static File photo(String... lines) throws Exception {
        BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 400);
        g.setColor(Color.BLACK);
        g.setFont(new Font("DejaVu Sans", Font.PLAIN, 30));
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 40, 80 + i * 120);
        g.dispose();
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", png);
        return png;
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start its next activity (timers and replies run off the main thread). */
    protected static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The controller of a screen that start() opened, to take it through more of its life (leave, return, recreate). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> c : started) if (c.get() == activity) return (ActivityController<T>) c;
        throw new AssertionError("not started by start()");
    }

    /** Idles the main looper for this many milliseconds, so replies still on their way are handled. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
