/*
 * Stand-in for the 360 SDK's sample app-server client: asks the game's server (HttpApi's address)
 * to turn a login code into the user's token, off the UI thread, and tells the listener on it.
 */
package com.test.sdk.appserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvavex.khbd360.HttpApi;

import java.net.URLEncoder;

public class TokenInfoTask {

    public static TokenInfoTask newInstance() {
        return new TokenInfoTask();
    }

    public void doRequest(Context context, final String code, final String appKey, final TokenInfoListener listener) {
        new Thread() {
            @Override
            public void run() {
                final String response = HttpApi.get("/token?code=" + URLEncoder.encode(code) + "&app_key=" + appKey);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGotTokenInfo(response);
                    }
                });
            }
        }.start();
    }
}
