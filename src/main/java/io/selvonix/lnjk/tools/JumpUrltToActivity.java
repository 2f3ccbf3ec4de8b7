package io.selvonix.lnjk.tools;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.L;

import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.IntegralRankActivity;
import io.selvonix.lnjk.activity.InvitationActivity;
import io.selvonix.lnjk.activity.ManualActivity;
import io.selvonix.lnjk.activity.MedicationRemindActivity;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.activity.VisitActivity;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.certification.CertificationActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动跳转页面
 */

public class JumpUrltToActivity {

    /**
     * Maps each exact link string to its target class; several links share HomeActivity or
     * ManualActivity and are told apart by the extra that startActivity sets.
     */
    private static Map<String, Class> activitys = new HashMap<>();

    static {
        activitys.put("app://jumpDrugRemind",MedicationRemindActivity.class);
        activitys.put("app://jumpStep1",HomeActivity.class);
        activitys.put("app://jumpHealth0", HomeActivity.class);
        activitys.put("app://jumpTop", IntegralRankActivity.class);
        activitys.put("app://jumpStepTask", DiscoveryActivity.class);
        activitys.put("app://jumpFind2", HomeActivity.class);
        activitys.put("app://jumpBloodPressure", RecordActivity.class);
        activitys.put("app://jumpVisit", VisitActivity.class);
        activitys.put("app://jumpHealth", HomeActivity.class);
        activitys.put("app://jumpAddHeart", ManualActivity.class);
        activitys.put("app://jumpAddBloodPressure", ManualActivity.class);
        activitys.put("app://jumpAddSugar", ManualActivity.class);
        activitys.put("app://jumpAddWeight", ManualActivity.class);
        activitys.put("app://jumpInvite", InvitationActivity.class);
    }


    /**
     * Exact, case-sensitive key lookup; a link with anything appended, such as a =N suffix,
     * reports false.
     */
    public static boolean hasJumpUrl(String url) {
        return activitys.containsKey(url);
    }

    /**
     * Dispatches on exact string match, so item must be non-null. type matters only for links
     * that are not keys of the map: 1 opens DiscoveryActivity with the link, and any other value
     * does nothing.
     */
    public static void startActivity(Context context, int type, String item) {
        L.e(" =========indexStr======" + item);

        if (item.equals("app://jumpHealth")) {

            Intent intent = new Intent(context, HomeActivity.class);
            // This extra is the String "1", while the ManualActivity and RecordActivity branches
            // put int values under the same key name, so each receiving screen must read the type
            // its branch writes.
            intent.putExtra("index", "1");
            // context must be a BaseActivity here, or the cast throws. Finishing it (unless it is
            // HomeActivity itself) means Back does not return to it.
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.startActivity(intent);
            if (!(baseActivity instanceof HomeActivity)) baseActivity.finish();
        } else if (item.equals("app://jumpAddHeart")) {
            Intent intent = new Intent(context, ManualActivity.class);
            intent.putExtra("index", 1);
            context.startActivity(intent);
        } else if (item.equals("app://jumpAddBloodPressure")) {
            Intent intent = new Intent(context, ManualActivity.class);
            intent.putExtra("index", 0);
            context.startActivity(intent);
        } else if (item.equals("app://jumpAddSugar")) {
            Intent intent = new Intent(context, ManualActivity.class);
            intent.putExtra("index", 2);
            context.startActivity(intent);
        } else if (item.equals("app://jumpAddWeight")) {
            Intent intent = new Intent(context, ManualActivity.class);
            intent.putExtra("index", 3);
            context.startActivity(intent);
        } else if (item.equals("app://jumpInvite")) {
            context.startActivity(new Intent(context, InvitationActivity.class));
        } else if (item.equals("app://jumpVisit")) {
            // Expects a LoginBean stored under "key.info". All three flags must equal 1; otherwise
            // the user is sent to CertificationActivity.
            LoginBean info = Hawk.get("key.info");
            LoginBean.DataBean data = info.getData();
            // Visits need completed face and ID verification
            if (data.getOcrOpen() == 1 && data.getFaceOcr() == 1 && data.getIdOcr() == 1) {
                context.startActivity(new Intent(context, activitys.get(item)));
                return;
            }
            context.startActivity(new Intent(context, CertificationActivity.class));
        } else if (item.equals("app://jumpStep1") || item.equals("app://jumpHealth0") || item.equals("app://jumpFind2")) {
            // The digit at the end is the HomeActivity tab to show.
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("index", item.substring(item.length() - 1));
            context.startActivity(intent);
        } else if (item.equals("app://jumpBloodPressure")) {
            Intent intent = new Intent(context, RecordActivity.class);
            intent.putExtra("index", 0);
            context.startActivity(intent);
        } else if (item.equals("app://jumpStepTask")) {
            // The walking tasks are a web page; its app://jumpStepTask=N links start a task.
            DiscoveryActivity.start(context, "", "https://health.example/event/index");
        } else if (activitys.containsKey(item)) {
            context.startActivity(new Intent(context, activitys.get(item)));
        } else {
            L.e(" =========indexStr====== out ==== " + item.equals("app://jumpVisit"));
            if (type == 1) {
                DiscoveryActivity.start(context, "", item);
            }
        }
    }

    public static Class getActivity(String url) {
        return null;
    }
}
