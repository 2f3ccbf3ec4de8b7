// Stand-in for the Tencent push SDK's manager (not served by the registry): registration answers with a token made on the phone; binding does nothing.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    private static final String PREFS = "xg_push";
    private static final String KEY_TOKEN = "token";

    /**
     * The token is a random UUID made on first registration and kept in SharedPreferences. The
     * callback runs on the main thread.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        final String result = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, 0);
            }
        });
    }

    public static void bindAccount(Context context, String account) {
    }
}
