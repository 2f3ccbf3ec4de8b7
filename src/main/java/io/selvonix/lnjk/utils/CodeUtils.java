package io.selvonix.lnjk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selredor.tools.Tools;

import io.selvonix.lnjk.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Version name, phone number check, image code and the time texts of the exercise screen.
 */
public class CodeUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static String getVersionName(Context context) {
        return Tools.getVersionName(context);
    }

    public static boolean isChinaPhoneLegal(String phone) {
        return CHINA_PHONE.matcher(phone).matches();
    }

    /**
     * Loads the server's image code for this uuid. A new uuid gives a new code, so each call shows
     * a fresh image.
     */
    public static void showCode(ImageView imageView, String uuid) {
        Glide.with(imageView.getContext())
                .load(Constants.BASE_URL + "captcha?uuid=" + uuid)
                .into(imageView);
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on. For example 75 gives "01:15".
     */
    public static String secToTime(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The time the given number of minutes before now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getBeforTime(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - minutes * 60 * 1000L));
    }
}
