/*
 * Runs the app from its launcher entry under Robolectric and follows it screen by screen. Each
 * activity named by the current intent is built and set up, and its visible texts are printed; the
 * next started intent becomes the next screen. The walk stops after six screens, or when a screen
 * starts nothing within five seconds.
 */
package io.selvonix.lnjk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): the manifest's application and launcher activity under Robolectric,
 * with the server replacement running; prints each screen the app reaches and its visible texts.
 * Not part of the test run (its name matches no test pattern).
 */
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is found by querying the manifest for MAIN/LAUNCHER in this
        // package, and the first match is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(RuntimeEnvironment.getApplication(), launcher.activityInfo.name);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        for (int screens = 0; intent != null && screens < 6; screens++) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("screen: " + type.getName() + " " + texts);
            intent = null;
            // The wait uses wall-clock time. The main looper is idled every 50 ms so posted and
            // delayed work, such as a splash delay, can start the next screen before the started
            // intent is checked.
            long deadline = System.currentTimeMillis() + 5_000;
            while (intent == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                intent = nextStarted();
            }
        }
        System.out.println("the app waits on this screen for the user");
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown is skipped along with its whole subtree, so hidden pages and
        // dialogs contribute no text.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
