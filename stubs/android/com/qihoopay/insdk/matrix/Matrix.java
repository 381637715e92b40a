/*
 * Stand-in for the 360 game SDK (a sign-in and billing service, not rebuilt). It answers each
 * request by its function_code, on the main thread, with the JSON that the SDK's callers read:
 * login and account switch give a code for the signed-in user, pay answers unpaid unless a test
 * sets paid, real-name registration registers the user, and the anti-addiction query answers from
 * what was registered.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Matrix {

    /** Set only by a test's own call: the pay screen then answers paid. */
    public static boolean paid = false;
    /** Anti-addiction status a user: 0 no real name, 1 adult, 2 minor. */
    public static final Map<String, Integer> realNames = new HashMap<>();
    public static boolean initialised = false;
    private static int user = 10001;

    public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
        initialised = true;
        callback.onFinished("{\"errno\":0}");
    }

    public static void destroy(Context context) {
        initialised = false;
    }

    public static String getAppKey(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("QIHOO_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        execute(context, intent, callback);
    }

    /**
     * This stub opens no screen: it computes the answer at once from function_code and posts it to
     * the main looper, whereas the 360 SDK opens its own activity for login or pay and answers
     * only after the user acts.
     */
    public static void execute(Context context, Intent intent, final IDispatcherCallback callback) {
        final String answer = answer(context, intent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(answer);
            }
        });
    }

    private static String answer(Context context, Intent intent) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (!initialised || network == null || !network.isConnected()) {
            return "{\"errno\":-1,\"error_code\":-1,\"error_msg\":\"SDK not initialised or offline\"}";
        }
        String userId = intent.getStringExtra("qihoo_user_id");
        switch (intent.getIntExtra("function_code", 0)) {
        case 14:
            user++;
            // fall through: a switch signs the next account in
        case 1:
            return "{\"errno\":0,\"data\":{\"code\":\"" + user + "." + UUID.randomUUID().toString().replace("-", "") + "\"}}";
        case 2:
            String order = intent.getStringExtra("app_order_id");
            return paid ? "{\"error_code\":0,\"error_msg\":\"paid " + order + "\"}"
                    : "{\"error_code\":1,\"error_msg\":\"not paid " + order + "\"}";
        case 10:
            realNames.put(userId, 1);
            return "{\"errno\":0}";
        case 11:
            if (userId == null || intent.getStringExtra("access_token") == null) {
                return "{\"error_code\":1,\"error_msg\":\"no user\"}";
            }
            Integer status = realNames.get(userId);
            return "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":" + (status == null ? 0 : status) + "}]}}";
        default:
            return "{\"errno\":-1,\"error_code\":-1,\"error_msg\":\"unknown function\"}";
        }
    }
}
