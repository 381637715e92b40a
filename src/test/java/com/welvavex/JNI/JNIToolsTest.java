/*
 * Robolectric tests of JNITools, the bridge between the game's native side, Android, the SDK and
 * the game server. Each test sets the device up with Host.phone, starts a local GameServer and
 * launches the game, and tearDown resets the static Matrix state. Many answers arrive on other
 * threads, so tests poll with Host.await and clear the native calls and toasts they read so the
 * next wait sees only new output.
 */
package com.welvavex.JNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;
import com.test.sdk.appserver.TokenInfoListener;
import com.welvavex.khbd360.HelloLua;
import com.welvavex.khbd360.Host;
import com.welvavex.khbd360.HttpApi;
import com.welvavex.khbd360.R;

import gameserver.GameServer;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JNIToolsTest {

    private GameServer server;

    @Before
    public void launch() throws Exception {
        Host.phone();
        server = Host.startServer();
        Host.launch();
    }

    @After
    public void tearDown() {
        server.stop();
        Matrix.paid = false;
        Matrix.realNames.clear();
    }

    @Test
    public void stringHelpers() {
        // getSubString takes a half-open range, like String.substring: 1 to 4 of hello gives ell.
        assertEquals(5, JNITools.getStringLength("hello"));
        assertEquals("ell", JNITools.getSubString("hello", 1, 4));
        // Space becomes +, & becomes %26, and null becomes an empty string.
        assertEquals("a+b%26c", JNITools.URLEncode("a b&c"));
        assertEquals("", JNITools.URLEncode(null));
        assertEquals("%E5%85%83", JNITools.getEncodeStr("元"));
        // As these two asserts show, case is ignored, * spans any run of characters and ? stands
        // for one.
        assertTrue(JNITools.isMatchedByRegex("Hero_Level3.png", "hero_*.p?g"));
        assertFalse(JNITools.isMatchedByRegex("monster.png", "hero_*"));
        String uuid = JNITools.makeUUID();
        assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertNotEquals(uuid, JNITools.makeUUID());
    }

    @Test
    public void deviceFacts() {
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), JNITools.getExternalSdCardPath());
        assertEquals("3c:5a:b4:01:02:03", JNITools.getLocalMacAddress());
        assertEquals("1.0.0", JNITools.getVersion());
        assertEquals("qihoo360", JNITools.getScriptVersion("UMENG_CHANNEL"));
        assertEquals("0.0.0.0", JNITools.getScriptVersion("SCRIPT_VERSION"));
    }

    @Test
    public void networkState() {
        // Host.phone leaves mobile data up and Wi-Fi down, which is what these three checks read.
        assertTrue("mobile data is up", JNITools.isWWANNetWork());
        assertFalse(JNITools.isWifiNetwork());
        assertTrue(JNITools.isNetWorkReachable());

        ConnectivityManager connectivity = HelloLua.activity.getSystemService(ConnectivityManager.class);
        // Marking Wi-Fi connected turns isWifiNetwork true; clearing only the active network makes
        // the network unreachable; removing the mobile info turns the WWAN answer false too.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(JNITools.isWifiNetwork());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(JNITools.isNetWorkReachable());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse("no mobile radio", JNITools.isWWANNetWork());
    }

    @Test
    public void recordDataSendsTheDeviceAndChannelToTheGameServer() throws Exception {
        // recordData sends from another thread, so the test waits for the server's first record;
        // the expected guid ends in the MAC address checked in deviceFacts.
        JNITools.recordData("login");
        Host.await(() -> !server.records.isEmpty());
        Map<String, String> record = server.records.get(0);
        assertEquals("8675309000000013c:5a:b4:01:02:03", record.get("guid"));
        assertEquals("qihoo360", record.get("channel"));
        assertEquals("login", record.get("key"));
    }

    @Test
    public void gameUpdateRunsNativeGameUpdate() throws Exception {
        JNITools.gameUpdate();
        assertEquals("nativeGameUpdate()\n", nativeReceived());
    }

    @Test
    public void theGameServerIssuesNoOrderForAnAmountItCantTake() {
        // The server's order id begins with server, user and amount joined by dashes; for amount 0
        // it gives none, and getMy_Order returns null.
        assertTrue(HttpApi.getMy_Order("user1", "s1", "login1", "30").startsWith("s1-user1-30-"));
        assertNull(HttpApi.getMy_Order("user1", "s1", "login1", "0"));
    }

    /** Waits for the game's native side to be called, and gives what it received. */
    private static String nativeReceived() throws InterruptedException {
        // ShadowLog is cleared after the read, so the next wait sees only later calls.
        Host.await(() -> !Host.nativeCalls().isEmpty());
        String calls = Host.nativeCalls();
        ShadowLog.clear();
        return calls;
    }

    private static String toast() throws InterruptedException {
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void login360EndsInNative360LoginWithTheUsersAntiAddictionStatus() throws Exception {
        // login360 returns false at once; the login goes on in the background and ends in one
        // native360Login call with the user id and status 1.
        assertFalse(JNITools.login360());
        String received = nativeReceived();
        assertEquals("native360Login(" + JNITools.userId360 + ", 1)\n", received);
        assertTrue(JNITools.accessToken360.length() > 0);
    }

    @Test
    public void loginOutSignsTheNextAccountIn() throws Exception {
        JNITools.login360();
        nativeReceived();
        String firstUser = JNITools.userId360;

        JNITools.loginOut();
        String received = nativeReceived();
        assertEquals("native360Login(" + JNITools.userId360 + ", 1)\n", received);
        assertNotEquals(firstUser, JNITools.userId360);
    }

    @Test
    public void realNameRegistrationAndEachAntiAddictionStatus() throws Exception {
        JNITools.login360();
        // Statuses as this test reads them: 1 for no real name, 2 for adult, 3 for a minor (kind 2
        // in Matrix.realNames) and for any failed or unreadable query.
        assertTrue("no real name", nativeReceived().endsWith(", 1)\n"));

        JNITools.realNameRegister();
        assertEquals("adult", "native360Login(" + JNITools.userId360 + ", 2)\n", nativeReceived());

        Matrix.realNames.put(JNITools.userId360, 2);
        JNITools.doSdkAntiAddictionQuery(JNITools.userId360, JNITools.accessToken360);
        assertTrue("minor", nativeReceived().endsWith(", 3)\n"));

        JNITools.doSdkAntiAddictionQuery(null, null);
        assertTrue("query error", nativeReceived().endsWith(", 3)\n"));
        assertEquals("no user", toast());

        // Built as doSdkAntiAddictionQuery builds it, the callback gets error_code 0 with empty
        // content, which it can't read: status 3 and the exception toast.
        callbackOf("doSdkAntiAddictionQuery", IDispatcherCallback.class).onFinished("{\"error_code\":0,\"content\":{}}");
        assertTrue("answer it can't read", nativeReceived().endsWith(", 3)\n"));
        assertEquals(HelloLua.activity.getString(R.string.anti_addiction_query_exception), toast());
    }

    @Test
    public void pay360ShowsThePayScreensAnswer() throws Exception {
        JNITools.pay360("user1", "s1", "login1", 0);
        // Waits until no thread whose class is declared inside JNITools is alive, then drains the
        // main looper, so a late toast would be caught.
        Host.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == JNITools.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no order, no pay screen", ShadowToast.getTextOfLatestToast());

        JNITools.pay360("user1", "s1", "login1", 30);
        // The toast holds a code and a message: 1 and not paid for an unpaid order, 0 and paid
        // once Matrix.paid is set; order numbers go 1, then 2.
        assertEquals(HelloLua.activity.getString(R.string.pay_callback_toast, 1, "not paid s1-user1-30-1"), toast());

        Matrix.paid = true;
        JNITools.pay360("user1", "s1", "login1", 30);
        assertEquals(HelloLua.activity.getString(R.string.pay_callback_toast, 0, "paid s1-user1-30-2"), toast());

        JNITools.mPayCallback.onFinished("<html>");
        assertEquals(HelloLua.activity.getString(R.string.data_format_error), toast());
    }

    @Test
    public void aFailedLoginStepShowsAToastAndTellsTheNativeSideItIsUnlogined() throws Exception {
        // With no active network the login fails at once: the native side hears nativeUnlogined
        // and a failure toast shows.
        shadowOf(HelloLua.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JNITools.login360();
        assertEquals("nativeUnlogined()\n", nativeReceived());
        assertEquals("登录失败", toast());

        JNITools.onGotAuthorizationCode("not-a-code");
        assertEquals("nativeUnlogined()\n", nativeReceived());
        assertEquals("invalid code not-a-code", toast());

        callbackOf("onGotAuthorizationCode", TokenInfoListener.class).onGotTokenInfo("{\"status\":\"0\"}");
        assertEquals("nativeUnlogined()\n", nativeReceived());
        assertEquals("登录失败", toast());
    }

    /** The callback that a JNITools method hands the SDK, made as that method makes it, to answer as the SDK does. */
    private static <T> T callbackOf(String method, Class<T> type) throws Exception {
        // Anonymous classes of JNITools are named JNITools$1, $2 and so on; the loop tries each
        // until one implements type and is declared in the named method.
        for (int i = 1; ; i++) {
            Class<?> callback = Class.forName(JNITools.class.getName() + "$" + i);
            if (type.isAssignableFrom(callback) && callback.getEnclosingMethod() != null
                    && callback.getEnclosingMethod().getName().equals(method)) {
                // Calls the first declared constructor with no arguments, which fits a callback
                // that captures nothing; setAccessible is needed because such classes are not
                // public.
                Constructor<?> constructor = callback.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                return type.cast(constructor.newInstance());
            }
        }
    }
}
