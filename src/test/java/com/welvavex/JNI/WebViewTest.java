/*
 * Robolectric tests of JNITools.openWebView and the script bridge it exposes. Before each test the
 * game launches against a local game server and opens an in-game page. Its WebView is found by
 * walking the dialog's view tree, and its client comes from the shadow so tests can fire page
 * events by hand.
 */
package com.welvavex.JNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unionpay.uppay.PayActivity;
import com.welvavex.khbd360.HelloLua;
import com.welvavex.khbd360.Host;

import gameserver.GameServer;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static final String PAGE = "http://bbs.game.example/notice";

    private GameServer server;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openInGame() throws Exception {
        Host.phone();
        server = Host.startServer();
        Host.launch();
        JNITools.openWebView(PAGE, true);
        // The page dialog is not shown yet while the page loads, but its view tree can still be
        // walked.
        webView = find(JNITools.dialog.getWindow().getDecorView());
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first, and the first match wins; for a view that is not a group the loop ends at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls the page's bridge "wly" as the page's script does: only @JavascriptInterface methods. */
    private void callFromPage(String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("wly");
        // Every public method with that name is invoked with all the arguments; setAccessible is
        // still needed when the bridge's class itself is not public.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                assertTrue(name + " is reachable from the page", method.isAnnotationPresent(JavascriptInterface.class));
                method.setAccessible(true);
                method.invoke(bridge, (Object[]) args);
            }
        }
    }

    private static Intent started() {
        return shadowOf(HelloLua.activity).getNextStartedActivity();
    }

    @Test
    public void aPageOutsideTheGameOpensInTheBrowser() {
        // False sends the address out of the game, as an ACTION_VIEW intent with it as data.
        JNITools.openWebView("http://www.game.example/", false);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.game.example/", intent.getDataString());
    }

    @Test
    public void aPageInTheGameShowsBehindProgressKeepsItsHostAndCloses() throws Exception {
        // While the page loads a progress dialog shows; onPageFinished sets progressBar to null
        // and shows the page dialog.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(JNITools.progressBar.isShowing());
        assertFalse(JNITools.dialog.isShowing());

        client.onPageFinished(webView, PAGE);
        assertNull(JNITools.progressBar);
        assertTrue(JNITools.dialog.isShowing());

        // A link on the same host loads in place and starts nothing, while any other host goes to
        // the browser. Both return true, so the WebView never follows a link by itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://bbs.game.example/thread/2"));
        assertEquals("http://bbs.game.example/thread/2", shadowOf(webView).getLastLoadedUrl());
        assertNull(started());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/"));
        assertEquals("http://other.example/", started().getDataString());

        callFromPage("alert", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        callFromPage("closewindow");
        assertFalse(JNITools.dialog.isShowing());
        JNITools.dialog.show();
        callFromPage("close");
        assertFalse(JNITools.dialog.isShowing());
    }

    @Test
    public void aPageThatFailsToLoadShowsAToastAndAnAlert() throws Exception {
        // A load error shows a toast and an alert with the error text and sets dialog to null; a
        // second error and a close from the page then leave it null.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertEquals("加载网页出错", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(alert).getMessage().toString());
        assertNull(JNITools.dialog);

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        callFromPage("close");
        assertNull(JNITools.dialog);
    }

    @Test
    public void openSdkStartsTheBankCardPayWithTheGameServersOrder() throws Exception {
        // setPayInfo takes user, login name and server id in one comma-separated string; openSDK
        // asks the game server for an order for the amount, then starts the pay activity with that
        // order and mode 00.
        JNITools.setPayInfo("user1,login1,s1");
        callFromPage("openSDK", "30");
        // A one-slot array lets the lambda keep the intent it found, since lambdas capture only
        // effectively final locals.
        Intent[] pay = new Intent[1];
        Host.await(() -> (pay[0] = started()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals("s1-user1-30-1", pay[0].getStringExtra("order"));
        assertEquals("00", pay[0].getStringExtra("mode"));
    }
}
