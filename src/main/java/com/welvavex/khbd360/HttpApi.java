/*
 * Builds GET paths with URL-encoded query arguments and sends them to the address in the string
 * resource game_server, read through HelloLua.activity. get blocks the calling thread on the
 * network and returns only the first line of the body. It turns any IOException into null, so
 * callers see null both for a failed request and for an empty body.
 */
package com.welvavex.khbd360;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the game's server, whose address is the string resource game_server.
 */
public class HttpApi {

    private static final String TAG = "HttpApi";

    /** The order id that the game's server issues for this payment: null or "" when there is none. */
    public static String getMy_Order(String username, String serverId, String loginName, String money) {
        return get("/order?username=" + encode(username) + "&serverId=" + encode(serverId)
                + "&loginName=" + encode(loginName) + "&money=" + encode(money));
    }

    /**
     * The answer, and whether the request failed, are dropped.
     */
    public static void recordDataToServer(String guid, String channel, String key) {
        get("/record?guid=" + encode(guid) + "&channel=" + encode(channel) + "&key=" + encode(key));
    }

    /** The first line of the server's answer to a GET of path, or null when the request fails. */
    public static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    HelloLua.activity.getString(R.string.game_server) + path).openConnection();
            try {
                // An error status such as 404 makes getInputStream throw IOException, which the
                // catch below turns into null; any line after the first is lost.
                return new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w(TAG, "request " + path + " failed", e);
            return null;
        }
    }

    private static String encode(String value) {
        // Null becomes an empty value, so the name still goes out with nothing after the equals
        // sign; URLEncoder writes a space as +.
        return value == null ? "" : URLEncoder.encode(value);
    }
}
