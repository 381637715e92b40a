/*
 * Robolectric tests that launch HelloLua from the manifest and check each way it starts and ends:
 * no SD card, a first launch that plays the intro video, a later launch that goes straight to the
 * splash and the game, the screen-off cut of the intro, closing either splash, replaying a video,
 * and tearing down. Each test launches through Host after setUp has prepared the phone, then idles
 * the main looper or moves its clock so that posted work runs before the assertions. The private
 * helpers judge the outcome from the window, the content view and the "HelloLua" log, not from the
 * activity's fields.
 */
package com.welvavex.khbd360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoopay.insdk.matrix.Matrix;
import com.welvavex.JNI.JNITools;

import java.time.Duration;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class HelloLuaTest {

    @Before
    public void setUp() {
        // The activity reads these during launch, so they must be in place before any test calls
        // Host.launch; the SD card starts mounted and each test that wants it removed overrides
        // this.
        Host.phone();
    }

    @After
    public void tearDown() {
        // The exit flag is static, so resetting it keeps one test's kill request from reaching the
        // next test's destroy.
        Cocos2dxGLSurfaceView.mShouldGameKillProcessExit = false;
    }

    /**
     * Only the decor view's direct children are searched, so a VideoView nested inside the content
     * view would not be found; null means no video is playing, either because it ended or because
     * it never started.
     */
    private static VideoView videoIn(HelloLua activity) {
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof VideoView) {
                return (VideoView) window.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean gameStarted(HelloLua activity) {
        // getChildAt(0) gives null when the content is empty, and null is never an instance, so a
        // launch that set no content view counts as not started.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof LuaGLSurfaceView;
    }

    private static boolean sdkInitialised() {
        // The SDK counts as initialised once HelloLua has logged a message starting with "matrix
        // startup callback", which is what the init callback leads to.
        return ShadowLog.getLogsForTag("HelloLua").stream().anyMatch(item -> item.msg.startsWith("matrix startup callback"));
    }

    private static void idleFor(int millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due
        // within that span; this is how the tests move through the intro video, whose length Host
        // gives as 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static HelloLua laterLaunch() throws Exception {
        // A stored playVideo of "true" is what a first launch leaves behind, so writing it first
        // makes the activity take the later-launch path with no video.
        new Rms(RuntimeEnvironment.getApplication(), "khbd").put("playVideo", "true");
        return Host.launch().get();
    }

    @Test
    public void withoutSdCardOnlyTheErrorDialogShowsAndItsButtonFinishes() throws Exception {
        // Overrides the mounted state that setUp gave, before the activity checks it during
        // launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        HelloLua activity = Host.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你的手机没有安装SD卡", shadowOf(dialog).getMessage().toString());
        assertFalse(gameStarted(activity));
        assertNull(videoIn(activity));
        assertFalse(sdkInitialised());

        // The click's effect is only checked after idle() has run whatever it posted to the main
        // looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchPlaysTheIntroThenShowsTheSplashAndStartsTheGame() throws Exception {
        HelloLua activity = Host.launch().get();

        assertEquals("true", new Rms(activity, "khbd").get("playVideo"));
        // A first launch registers exactly one receiver, the one that reacts to screen-off in the
        // next test.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        assertTrue(sdkInitialised());
        assertNotNull(videoIn(activity));
        assertFalse(gameStarted(activity));

        // With VIDEO_MILLIS at 2000, after 1000 ms the video is still in the window; after the
        // next 1000 ms it has ended, so it is removed, VideoView's splash is showing and the game
        // view is in place.
        idleFor(Host.VIDEO_MILLIS / 2);
        assertNotNull("still playing", videoIn(activity));
        idleFor(Host.VIDEO_MILLIS / 2);
        assertNull(videoIn(activity));
        assertTrue(VideoView.initDialog.isShowing());
        assertTrue(gameStarted(activity));
    }

    @Test
    public void theScreenGoingOffEndsTheIntroAndStartsTheGame() throws Exception {
        HelloLua activity = Host.launch().get();

        // Screen-on is ignored; only screen-off ends the intro early, and it does so without the
        // clock moving at all.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("screen on changes nothing", videoIn(activity));

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(videoIn(activity));
        assertTrue(VideoView.initDialog.isShowing());
        assertTrue(gameStarted(activity));
    }

    @Test
    public void laterLaunchShowsTheSplashThatBackCannotCloseAndStartsTheGameAtOnce() throws Exception {
        HelloLua activity = laterLaunch();

        assertNull(videoIn(activity));
        // With no video to cut short, a later launch registers no receiver, and the game view is
        // already set by the end of launch.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        assertTrue(gameStarted(activity));
        assertTrue(sdkInitialised());
        // Both the down and the up event of BACK are sent, so a dialog that reacts to either one
        // is covered.
        HelloLua.initDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        HelloLua.initDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(HelloLua.initDialog.isShowing());
    }

    @Test
    public void closeSplashDismissesWhicheverSplashShows() throws Exception {
        // The first launch stores playVideo, so this test gets the video splash after the full
        // 2000 ms, while the second launch below takes the later-launch path and shows HelloLua's
        // splash instead; closeSplash must dismiss each one and clear its field.
        Host.launch();
        idleFor(Host.VIDEO_MILLIS);
        Dialog videoSplash = VideoView.initDialog;
        JNITools.closeSplash();
        assertFalse(videoSplash.isShowing());
        assertNull(VideoView.initDialog);

        Host.launch();
        Dialog launchSplash = HelloLua.initDialog;
        JNITools.closeSplash();
        assertFalse(launchSplash.isShowing());
        assertNull(HelloLua.initDialog);
    }

    @Test
    public void playVideoFromAnyThreadPlaysOverTheWindowUntilItEnds() throws Exception {
        HelloLua activity = Host.launch().get();
        // The intro is run out first, so the game has started and VideoView's splash exists before
        // the second video is played.
        idleFor(Host.VIDEO_MILLIS);
        Dialog splash = VideoView.initDialog;

        // The call is made from another thread and joined, so it has returned before the main
        // looper runs what it posted; the video is only looked for after that idle().
        Thread game = new Thread(() -> HelloLua.playVideo("Default.mp4"));
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(videoIn(activity));

        idleFor(Host.VIDEO_MILLIS);
        assertNull(videoIn(activity));
        // The same splash object still being there shows that the end of a second video neither
        // makes a new splash nor starts the game again.
        assertEquals("the game starts once", splash, VideoView.initDialog);
    }

    @Test
    public void destroyUnregistersTheReceiverDestroysTheSdkAndKillsOnlyWhenTheEngineAsks() throws Exception {
        // A full teardown must unregister the receiver, reset Matrix.initialised through destroy,
        // and leave the process alive while the engine's flag is false.
        Host.launch().pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        assertFalse(Matrix.initialised);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ActivityController<HelloLua> controller = Host.launch();
        // With the flag set before destroy, the process is killed; that is checked only after
        // idle(), so any kill posted to the main looper has had its chance to run.
        Cocos2dxGLSurfaceView.mShouldGameKillProcessExit = true;
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void isAppOnForegroundAsksForThePackagesForegroundProcess() throws Exception {
        HelloLua activity = laterLaunch();
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        // A single process entry carries the package name and this pid, so only its importance
        // changes the answer between the two checks.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        assertTrue(activity.isAppOnForeground());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        assertFalse(activity.isAppOnForeground());
    }

    @Test
    public void rmsKeepsWhatIsPutAcrossInstancesAndGivesNullForAKeyNeverPut() {
        // Writing through one instance and reading through a fresh one with the same name shows
        // the value outlives the instance; a key never put gives null.
        new Rms(RuntimeEnvironment.getApplication(), "khbd").put("playVideo", "true");
        Rms rms = new Rms(RuntimeEnvironment.getApplication(), "khbd");
        assertEquals("true", rms.get("playVideo"));
        assertNull(rms.get("never"));
    }
}
