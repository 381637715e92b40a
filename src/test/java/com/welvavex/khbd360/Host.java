/*
 * Prepares the device that HelloLua expects and gives the tests their shared steps. A test calls
 * phone() first, then launch() to create and resume the manifest's launcher activity;
 * startServer() is optional and its caller must stop the server; await() and nativeCalls() help
 * assertions that wait on background work or read what was logged for the game's native side.
 */
package com.welvavex.khbd360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;


import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part, as a phone gives it: the SD card mounted, a network up, the phone's ids, the
 * media player told the intro video's length, and the game's server running.
 */
public final class Host {

    /**
     * Every media source reports this length, so the tests reach the end of the intro by advancing
     * the clock by this value, or by two halves of it.
     */
    public static final int VIDEO_MILLIS = 2000;

    public static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaInfo takes the duration and then the preparation delay, so every source reports
        // 2000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_MILLIS, 0));
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("867530900000001");
        ShadowWifiInfo wifi = shadowOf(context.getSystemService(WifiManager.class).getConnectionInfo());
        wifi.setMacAddress("3c:5a:b4:01:02:03");
    }

    public static GameServer startServer() throws Exception {
        // The server binds to the host and port in the game_server string resource; it stays bound
        // until stop() is called.
        return new GameServer(RuntimeEnvironment.getApplication().getString(R.string.game_server));
    }

    /** Launches the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    public static ActivityController<HelloLua> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher, and
        // getComponent() would then throw.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // cast assumes the launcher is HelloLua.
        return (ActivityController<HelloLua>) Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the main looper until done holds, while background threads answer; 5 seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about 5 seconds; when time runs out it returns
        // quietly, so callers must assert the condition themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What the game's native side received, as the native stand-in reports it. */
    public static String nativeCalls() {
        StringBuilder calls = new StringBuilder();
        // Each message under the "hellolua" tag becomes one line; the result is empty when nothing
        // was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hellolua")) {
            calls.append(item.msg).append('\n');
        }
        return calls.toString();
    }
}
