/*
 * Bridges a native game engine to Android: static methods called from native code open web pages,
 * report network state and app metadata, send usage records, and drive an account SDK's login,
 * account switch, real-name registration, anti-addiction query and payment screens through Matrix.
 * The SDK flows form a chain. A login or switch result yields an authorization code, TokenInfoTask
 * exchanges it for an access token and user id kept in static fields, and the anti-addiction query
 * then reports to native code through native360Login, while failures report through
 * nativeUnlogined. Every method assumes HelloLua.activity is already set. UI work is posted with
 * runOnUiThread, network calls run on plain threads, and native callbacks are posted with
 * runOnGLThread.
 */
package com.welvavex.JNI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.test.sdk.appserver.QihooUserInfo;
import com.test.sdk.appserver.QihooUserInfoTask;
import com.test.sdk.appserver.TokenInfo;
import com.test.sdk.appserver.TokenInfoListener;
import com.test.sdk.appserver.TokenInfoTask;
import com.test.sdk.common.QihooPayInfo;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.welvavex.khbd360.HelloLua;
import com.welvavex.khbd360.HttpApi;
import com.welvavex.khbd360.R;
import com.welvavex.khbd360.VideoView;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the addJavascriptInterface call in openWebView, which exposes an object to page scripts
 * under the name "wly".
 */
@SuppressLint("JavascriptInterface")
public class JNITools
{

    private static final String TAG = "HelloLua";
    /**
     * Filled by recordData with the device id (or an empty string when there is none) followed by
     * the Wi-Fi MAC address when one is reported; it is sent as the device key with each record.
     */
    public static String guidInfo;
    /**
     * These three pay fields are set only by setPayInfo and are read by the in-game page's openSDK
     * bridge when it requests an order, so setPayInfo must run before a page calls openSDK.
     */
    public static String payUsername;
    public static String payLoginname;
    public static String payServerId;
    /** type of response, a request parameter */
    protected static final String RESPONSE_TYPE_CODE = "code";

    public static ProgressDialog mProgress;

    /** true: login page is shown landscape */
    private static boolean mIsLandscape = true;
    /** true: login page's background is transparent */
    private static boolean mIsBgTransparent = true;
    private static boolean mIsFixed = false;

    /**
     * Both are cleared on every new authorization code and read by getLoginResultText; while
     * mTokenInfo is null that method reports the no-login text.
     */
    private static QihooUserInfo mQihooUserInfo;
    private static TokenInfo mTokenInfo;
    private QihooUserInfoTask mUserInfoTask;
    private static TokenInfoTask mTokenTask;
    private static TextView mLoginResultView;

    /**
     * Shared by openWebView and its WebViewClient and bridge callbacks, so only one in-game page's
     * dialogs are tracked at a time; opening a new page reassigns all three.
     */
    static Dialog dialog;
    static ProgressDialog progressBar;
    static AlertDialog alertDialog;

    public static String getExternalSdCardPath() {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath();
    }
    
    public static int getStringLength(String str)
    {
        return str.length();
    }
    
    /**
     * endIdx is exclusive and String.substring throws IndexOutOfBoundsException when the range is
     * outside the string; for example ("abcdef", 1, 3) gives "bc".
     */
    public static String getSubString(String str,int beginIdx,int endIdx)
    {
        return str.substring(beginIdx,endIdx);
    }
    
    /**
     * With isOpenInGame false the URL is handed to whatever app handles ACTION_VIEW. With true, a
     * WebView is built inside a full-screen Dialog, but only a progress dialog is shown at first;
     * the web dialog appears when the first page finishes loading.
     */
    public static void openWebView(String url,boolean isOpenInGame)
    {
        final String webUrl = url;
        System.out.println("**************"+url);
        // Called from native code, so all view creation and activity starts are posted to the UI
        // thread.
        HelloLua.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (!isOpenInGame)
                {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW"); // 设置intent的action属性
                    Uri content_url = Uri.parse(webUrl); // 获取这个字符串内容的Uri
                    intent.setData(content_url); // 设置intent的data属性
                    HelloLua.activity.startActivity(intent);
                }
                else
                {
                    // Drops references left by an earlier page before this page's dialogs are
                    // created below; the old dialogs are not dismissed here.
                    dialog       = null;
                    progressBar = null;
                    alertDialog = null;
                    final WebView webView = new WebView(HelloLua.activity);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setBuiltInZoomControls(true);  
                    webView.requestFocus();
                    webView.loadUrl(webUrl);
                    // Page scripts call these methods as wly.close(), wly.alert(...) and so on.
                    // Bridge methods run off the UI thread, which is why close and alert post
                    // their work back to it.
                    webView.addJavascriptInterface(new Object() {
                        @JavascriptInterface
                        public void closewindow()
                        {
                            close();
                        }

                        @JavascriptInterface
                        public void close()
                        {
                           HelloLua.activity.runOnUiThread(new Runnable() {
                           
                            @Override
                            public void run()
                            {
                                // Acts on the current static dialog, which belongs to the newest
                                // page opened; after a load error it is null and this does
                                // nothing.
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        });
                        }

                        @JavascriptInterface
                        public void alert(final String cont)
                        {
                            HelloLua.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(HelloLua.activity, cont, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @JavascriptInterface
                        public void openSDK(final String order)
                        {
                            // The page's order string goes into the fourth argument of
                            // HttpApi.getMy_Order, the slot doSdkPay fills with the price,
                            // together with the pay fields from setPayInfo. The request runs on a
                            // new thread because it is a network call. A null or empty result
                            // starts no payment and reports nothing back to the page.
                            new Thread()
                            {
                                public void run()
                                { 
                                    final String orderUqee = HttpApi.getMy_Order(payUsername, payServerId, payLoginname, order);
                                    if (orderUqee != null && !orderUqee.equals(""))
                                    {
                                       HelloLua.activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run()
                                           {
                                               String serverMode="00";
                                               // Opens PayActivity with the order string returned
                                               // by the server; this is posted to the UI thread
                                               // because it starts an activity.
                                               UPPayAssistEx.startPayByJAR(
                                                       HelloLua.activity, PayActivity.class, null, null,
                                                             orderUqee, serverMode); 
                                           }
                                       });                                       
                                    }
                                };
                            }.start();

                        }
                    }, "wly");
                    // Keeps links on the same host inside the dialog and sends links to any other
                    // host to an outside app.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                String url)
                        {
                            // Host comparison ignores case, so a link whose host differs only in
                            // letter case still loads here; a different host, or a URL with no
                            // host, goes to the external branch.
                            if (isSameHost(webUrl, url))
                            {
                                view.loadUrl(url);
                            }
                            else
                            {
                                try
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    HelloLua.activity.startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Returns true in both branches so the WebView never navigates by
                            // itself; same-host pages load only through the explicit loadUrl
                            // above.
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url)
                        {
                            // Only the first finish with the progress dialog still showing swaps
                            // it for the web dialog. progressBar is then nulled, so later
                            // same-host navigations skip this block. If the user pressed back
                            // during loading, the progress dialog is no longer showing and the web
                            // dialog is never shown.
                            if (progressBar != null && progressBar.isShowing())
                            {
                                progressBar.dismiss();
                                progressBar = null;
                                if (dialog != null && !dialog.isShowing())
                                    dialog.show();

                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl)
                        {
                            // Shows a fixed toast plus an alert carrying the WebView's error
                            // description; the same AlertDialog is reused for later errors.
                            Toast.makeText(HelloLua.activity, "\u52a0\u8f7d\u7f51\u9875\u51fa\u9519",
                                    Toast.LENGTH_LONG).show();
                            if (alertDialog == null)
                                alertDialog = new AlertDialog.Builder(HelloLua.activity).create();
                            alertDialog.setTitle("ERROR");
                            alertDialog.setMessage(description);
                            // The empty listener only supplies the button; AlertDialog closes
                            // itself when a button is pressed.
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                        }
                                    });
                            // Dismissing and nulling the web dialog means onPageFinished will not
                            // show it and the bridge's close becomes a no-op.
                            if (dialog != null)
                                dialog.dismiss();
                            alertDialog.show();
                            dialog = null;
                        }
                    });
                    // The progress dialog is visible immediately. The web dialog below is only
                    // built and sized here; onPageFinished shows it.
                    progressBar = ProgressDialog.show(HelloLua.activity, null,
                            "\u6b63\u5728\u8fdb\u5165\u7f51\u9875\uff0c\u8bf7\u7a0d\u5019...");
                    dialog = new Dialog(HelloLua.activity, R.style.dialog1);
                    Display d = HelloLua.activity.getWindowManager()
                            .getDefaultDisplay(); // 为获取屏幕宽、高
                    // Sizes the WebView to the display's width and height as read when the page is
                    // opened.
                    dialog.addContentView(webView, new LinearLayout.LayoutParams(d.getWidth(), d.getHeight()));
                    // Back while loading dismisses the progress dialog and stops the page. Because
                    // the progress dialog is no longer showing, onPageFinished never shows the web
                    // dialog. Returning false lets default key handling continue.
                    progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                KeyEvent event)
                        {
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                            {
                                if (progressBar.isShowing())
                                    progressBar.dismiss();

                                webView.stopLoading();
                            }
                            return false;
                        }
                    });

                }

            }
        });
        
    }
    
    /**
     * Null input gives false. A base URL without a host also gives false, and if only url lacks a
     * host, equalsIgnoreCase(null) returns false.
     */
    private static boolean isSameHost(String baseUrl, String url)
    {
        if (baseUrl == null || url == null)
        {
            return false;
        }
        String baseHost = Uri.parse(baseUrl).getHost();
        String host = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(host);
    }
    
    /**
     * Dismisses whichever startup dialog exists on HelloLua or VideoView and nulls it, so repeated
     * calls do nothing.
     */
    public static void closeSplash(){
    	HelloLua.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {            	
            	if(HelloLua.initDialog != null){
            		HelloLua.initDialog.dismiss();
            		HelloLua.initDialog = null;
            	}
            	if(VideoView.initDialog != null){
            		VideoView.initDialog.dismiss();
            		VideoView.initDialog = null;
            	}
            }
        });
    }
    
    /**
     * Session state for the SDK flows. accessToken360, userId360 and uid360 are set from the token
     * response in onGotAuthorizationCode. The other four are set by pay360 and read by doSdkPay's
     * worker thread.
     */
    public static String accessToken360;
    private static String loginName360;
    private static String userName360;
    private static String serverId360;
    private static int price360;
    public static String userId360;
    public static String uid360;

    /**
     * Always returns false at once. The real outcome arrives later through native360Login on
     * success or nativeUnlogined on failure.
     */
    public static boolean login360() {
    	System.out.println("zyl public static boolean login360() ");
    	accountLogin360();
        return false;// 登录结果通过 native 回调通知
    }

    public static void accountLogin360() {
    	HelloLua.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	System.out.println("zyl doSdkLogin(mIsLandscape, mIsBgTransparent) ");
            	doSdkLogin(mIsLandscape, mIsBgTransparent);
            }
        });
        
    }
    
    /**
     * Receives the SDK login screen's JSON result and feeds the extracted code into the token
     * exchange; an unusable result reaches onGotAuthorizationCode as null and ends in
     * nativeUnlogined.
     */
    private static IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(final String data) {
        	System.out.println("mLoginCallback, data is " + data);
            
            String authorizationCode = parseAuthorizationCode(data);
            onGotAuthorizationCode(authorizationCode);

        }
    };
    
    /**
     * Any non-null registration result reruns the anti-addiction query with the stored user id and
     * token, so native code receives an updated status through native360Login. A null result
     * reports nothing.
     */
    private static IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d("HelloLua", "mRealNameRegisterCallback, data is " + data);
          if(data != null){
            HelloLua.activity.runOnUiThread(new Runnable(){
            	@Override
                public void run() {
                	doSdkAntiAddictionQuery(userId360,accessToken360);
                	}
           });
          }
        }

    };
    
    /**
     * error_code 0, 1, -1 or -2 shows the pay_callback_toast text built from the code and
     * error_msg. Any other code, a missing field, or unparsable data shows data_format_error
     * instead. For example, {"error_code":1} with no error_msg throws inside the switch, so
     * isCallbackParseOk stays false and the format-error toast appears.
     */
    protected static IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
        	
            Log.d("HelloLua", "mPayCallback, data is " + data);
            
            boolean isCallbackParseOk = false;
            
            try {
                JSONObject jsonRes = new JSONObject(data);
                int errorCode = jsonRes.getInt("error_code");
                
                switch (errorCode) {
                case 0:
                case 1:
                case -1:
                case -2:
                    String errorMsg = jsonRes.getString("error_msg");
                    Toast.makeText(HelloLua.activity, HelloLua.activity.getString(R.string.pay_callback_toast, errorCode, errorMsg), Toast.LENGTH_LONG).show();
                    isCallbackParseOk = true;
                    break;
                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if (!isCallbackParseOk) {
                Toast.makeText(HelloLua.activity, HelloLua.activity.getString(R.string.data_format_error), Toast.LENGTH_LONG).show();
            }
            
        }

    };

    /**
     * Identical handling to mLoginCallback, so a switched account goes through the same token
     * exchange and anti-addiction chain.
     */
    private static IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(final String data) {
        	System.out.println("mAccountSwitchCallback, data is " + data);
            
            String authorizationCode = parseAuthorizationCode(data);
            onGotAuthorizationCode(authorizationCode);
        }
    };
    
	
    /**
     * The arguments are kept in static fields because doSdkPay takes only display flags and its
     * worker thread reads the user, server, login and price from these fields.
     */
    public static void pay360(String userName, String serverId,String loginName, int price)
    {
    	userName360 = userName;
    	serverId360 = serverId;
    	loginName360 = loginName;
    	price360 = price;
    	HelloLua.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	doSdkPay(mIsLandscape, mIsFixed, mIsBgTransparent);
            }
        });
        
    }
    /**
     * Uses userId360, so it needs a completed token exchange; the result goes to
     * mRealNameRegisterCallback.
     */
    public static void realNameRegister() {
        HelloLua.activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                doSdkRealNameRegister(mIsLandscape, mIsBgTransparent, userId360);
            }
       });
    }
    
	
	/**
	 * 渠道ID
	 */
	public static String channel = "unknown";
	
    /**
     * On a worker thread, fills QihooPayInfo from fixed product values and the stored session,
     * asks HttpApi.getMy_Order for an app order id, then copies every field into the Bundle keys
     * the SDK reads. The result arrives in mPayCallback.
     */
    public static void doSdkPay(final boolean isLandScape,
            final boolean isFixed, final boolean isBgTransparent) {
        
        new Thread() {
            @Override
            public void run() {
                QihooPayInfo qihooPay = new QihooPayInfo();
                
                System.out.println("--accessToken360---"+accessToken360);
                qihooPay.setAccessToken(accessToken360);
                qihooPay.setQihooUserId(userId360);
                qihooPay.setMoneyAmount("0");
                qihooPay.setExchangeRate("10");
                qihooPay.setProductName("\u5143\u5b9d");
                qihooPay.setProductId("123");
                qihooPay.setNotifyUri("http://pay.example/mobilepay/notify/t/p360");
                qihooPay.setAppName("\u8475\u82b1\u5b9d\u5178");
                qihooPay.setAppUserName(loginName360);
                qihooPay.setAppUserId(userName360);
                qihooPay.setAppExt1(userName360);
                qihooPay.setAppExt2(serverId360);
                
                // The int price becomes its decimal string here; for example, 600 is sent as
                // "600".
                String order = HttpApi.getMy_Order(userName360, serverId360, loginName360, price360 + "");
                System.out.println("------order-------"+order);
                // Without an order id, no SDK screen opens and no callback fires, so neither the
                // user nor native code hears of the failure.
                if (order == null || order.equals(""))
                    return;
                
                qihooPay.setAppOrderId(order);
                
                Bundle bundle = new Bundle();
                bundle.putBoolean("screen_orientation", isLandScape);
                bundle.putString("access_token", qihooPay.getAccessToken());
                bundle.putString("qihoo_user_id", qihooPay.getQihooUserId());
                bundle.putString("amount", qihooPay.getMoneyAmount());
                bundle.putString("rate", qihooPay.getExchangeRate());
                bundle.putString("product_name", qihooPay.getProductName());
                bundle.putString("product_id", qihooPay.getProductId());
                bundle.putString("notify_uri", qihooPay.getNotifyUri());
                bundle.putString("app_name", qihooPay.getAppName());
                bundle.putString("app_user_name", qihooPay.getAppUserName());
                bundle.putString("app_user_id", qihooPay.getAppUserId());
                bundle.putString("app_ext_1", qihooPay.getAppExt1());
                bundle.putString("app_ext_2", qihooPay.getAppExt2());
                bundle.putString("app_order_id", qihooPay.getAppOrderId());
                
                Intent intent = new Intent(HelloLua.activity, ContainerActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("function_code", 2); // 功能码-支付
                /* 启动支付界面并设置回调 */
                intent.putExtra("login_bg_transparent", isBgTransparent);
                // Starts the SDK's ContainerActivity for payment and registers mPayCallback for
                // its result.
                Matrix.invokeActivity(HelloLua.activity, intent,
                        mPayCallback);
            }
        }.start();
    }

    
    /**
     * Despite the name, this starts the SDK's switch-account screen. Its result goes through
     * mAccountSwitchCallback into the same login chain.
     */
    public static void loginOut(){
    	HelloLua.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	//User wants to switch account
            	doSdkSwitchAccount(mIsLandscape, mIsBgTransparent);
            	
            }
        });
    	
    	
    }
    
    /** login function您用这个方法登录 */
    public static void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
        // Callers in this file post to the UI thread before calling this; the result goes to
        // mLoginCallback.
        Intent intent = getLoginIntent(isLandScape, isBgTransparent);
        Matrix.invokeActivity(HelloLua.activity, intent, mLoginCallback);
    }
    
    /** Get login function intent */
    private static Intent getLoginIntent(boolean isLandScape,
            boolean isBgTransparent) {
        // The response_type "code" asks for an authorization code, which parseAuthorizationCode
        // later reads from data.code.
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("response_type", RESPONSE_TYPE_CODE);
        bundle.putInt("function_code", 1);
        Intent intent = new Intent(HelloLua.activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    

    // 防沉迷查询，结果通过 native360Login 回传
    // parameters: qihooUserId::userid, accessToken::accesstoken
    public static void doSdkAntiAddictionQuery(String qihooUserId, String accessToken) {
        // Runs the query through Matrix.execute with function code 11. Status 0, 1 and 2 map to 1,
        // 2 and 3. A non-zero error_code or a parse failure sets 3, and any other status keeps the
        // previous value (initially -1). For example, the shape shown below with status 1 sends 2
        // to native360Login. Empty data sends nothing to native code.
        Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
        Matrix.execute(HelloLua.activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d("demo,anti-addiction query result = ", data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // 返回值形如 {"error_code":0,"content":{"ret":[{"status":1}]}}
                        JSONObject resultJson = new JSONObject(data);
                        int errorCode = resultJson.getInt("error_code");
                        if (errorCode == 0) {
                            JSONObject content = resultJson
                                    .getJSONObject("content");
                            JSONArray retData = content.getJSONArray("ret");
                            Log.d("HelloLua","ret data = " + retData);
                            // Only the first entry of ret is read; an empty array throws
                            // JSONException and takes the status-3 path below.
                            int status = retData.getJSONObject(0).getInt("status");
                            Log.d("HelloLua","status = " + status);
                            // 将查询结果映射为传给 native 层的防沉迷状态
                            if( status == 0){
                            	antiAddictionStatus = 1;
                            }else if( status == 1){
                            	antiAddictionStatus = 2;
                            }else if( status == 2){
                            	antiAddictionStatus = 3;
                            }                            
                        }else {
                            Toast.makeText(HelloLua.activity,
                                    resultJson.getString("error_msg"),
                                    Toast.LENGTH_SHORT).show();
                            antiAddictionStatus = 3;
                        }
                        System.out.println("-----------antiAddictionStatus-----------" + antiAddictionStatus);
                        // The native callback must run on the GL thread. It reads the static
                        // antiAddictionStatus when it runs, not when it is posted.
                        HelloLua.activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                native360Login(userId360, antiAddictionStatus);
                            }
                        });
                    } catch (JSONException e) {
                        Toast.makeText(
                                HelloLua.activity,
                                HelloLua.activity
                                        .getString(R.string.anti_addiction_query_exception),
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        antiAddictionStatus = 3;
                        HelloLua.activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                native360Login(userId360, antiAddictionStatus);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Starts at -1 and keeps the last mapped value across queries, which is what an unrecognized
     * status passes on.
     */
    static int antiAddictionStatus = -1;
    
    // 防沉迷实名注册
    // parameters: isLandScape::是否横屏, isBgTransparent:::activity是否透明，qihooUserId:::userid
    public static void doSdkRealNameRegister(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
        // Uses function code 10; the result arrives in mRealNameRegisterCallback.
        Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent, qihooUserId);
        Matrix.invokeActivity(HelloLua.activity, intent, mRealNameRegisterCallback);
    }
    
    private static Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 10);
        Intent intent = new Intent(HelloLua.activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    /**
     * Carries only credentials and function code 11, with no orientation or transparency keys, and
     * is run with Matrix.execute rather than invokeActivity.
     */
    private static Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 11);
        Intent intent = new Intent(HelloLua.activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }    
    
    /**
     * Opens the SDK switch-account screen with function code 14 and routes the result to
     * mAccountSwitchCallback.
     */
    public static void doSdkSwitchAccount(boolean isLandScape,
            boolean isBgTransparent)
    {
        Intent intent = getSwitchAccountIntent(isLandScape, isBgTransparent);
        Matrix.invokeActivity(HelloLua.activity, intent, mAccountSwitchCallback);
	}

    /**
     * Returns data.code only when errno is 0. Null or empty input returns null with no toast.
     * Other input that fails to parse, or has a non-zero errno, shows a fixed error toast and
     * returns null. For example, {"errno":0,"data":{"code":"abc"}} gives "abc", while {"errno":1}
     * gives null plus the toast.
     */
    private static String parseAuthorizationCode(String data) {
        String authorizationCode = null;
        if (!TextUtils.isEmpty(data)) {
            boolean isCallbackParseOk = false;
            
            try {
                JSONObject json = new JSONObject(data);
                int errCode = json.getInt("errno");
                switch (errCode) {
                case 0: {
                    JSONObject content = json.getJSONObject("data");
                    if (content != null) {
                        authorizationCode = content.getString("code");
                        isCallbackParseOk = true;
                    }
                    break;
                }
                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if (!isCallbackParseOk) {
                Toast.makeText(HelloLua.activity, "\u4e25\u91cd\u9519\u8bef\uff01\uff01\u63a5\u53e3\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01\uff01", Toast.LENGTH_LONG).show();
            }
        }
        System.out.println("parseAuthorizationCode="+authorizationCode);
        return authorizationCode;
    }
    
    /**
     * A missing code reports failure at once. Otherwise the previous login result is cleared and
     * the code is exchanged for a token using the app key from Matrix. The token response must
     * have status "0" with an info object; its access_token, originalid and uid are stored and
     * then the anti-addiction query runs. If status is "0" but originalid is empty, neither native
     * callback fires.
     */
    public static void onGotAuthorizationCode(String authorizationCode) {

        if (TextUtils.isEmpty(authorizationCode)) {
            Toast.makeText(HelloLua.activity, "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_LONG).show();
            HelloLua.activity.runOnGLThread(new Runnable() {
			@Override
			public void run()
			{
				nativeUnlogined();
			}});
        }
        else {
            clearLoginResult();
            
            // A new task is created for every code, replacing any earlier one.
            mTokenTask = TokenInfoTask.newInstance();
            mTokenTask.doRequest(HelloLua.activity, authorizationCode,
                    Matrix.getAppKey(HelloLua.activity), new TokenInfoListener() {
                        @Override
                        public void onGotTokenInfo(final String response) {
                        
                        	if (response == null) {
                                Toast.makeText(HelloLua.activity, "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_LONG)
                                        .show();
                                HelloLua.activity.runOnGLThread(new Runnable() {
                    			@Override
                    			public void run()
                    			{
                    				nativeUnlogined();
                    			}});
                            }
                            else {
                                try {
                                	System.out.println("------tokenInfo=-------------"+response);
                                    JSONObject jsonObj = new JSONObject(response);
                                    String status = jsonObj.getString("status");
                                    if (status!=null && status.equals("0")) {
                                    	JSONObject info = jsonObj.getJSONObject("info");
                                    	
                                    	// The value is discarded, but getString throws when
                                    	// username is missing, so such a response falls into the
                                    	// catch and reports a failed login.
                                    	info.getString("username");
                                    	
                                    	accessToken360 = info.getString("access_token");
                                    	userId360 = info.getString("originalid");
                                    	uid360 = info.getString("uid");
                                        if(userId360 !=null && !userId360.equals("")) {
                                        	System.out.println("----login userid-----"+userId360);
                                        	HelloLua.activity.runOnUiThread(new Runnable(){
                                                @Override
                                                public void run(){
                                                    doSdkAntiAddictionQuery(userId360,accessToken360);
                                                    }
                                           });
                                        }
                                    } else {
                                    	// A non-"0" status shows the server's info text, or a
                                    	// fixed message when it is empty. If info is missing,
                                    	// getString throws and the catch shows the generic failure
                                    	// instead.
                                    	String info = jsonObj.getString("info");
                                    	if (info!=null && !info.equals(""))
                                        {
                                            Toast.makeText(HelloLua.activity, info, Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                        	Toast.makeText(HelloLua.activity, "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_LONG).show();
                                        }
                                    	
                                        HelloLua.activity.runOnGLThread(new Runnable() {
                            			@Override
                            			public void run()
                            			{
                            				nativeUnlogined();
                            			}});
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(HelloLua.activity, "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_LONG).show();
                                    HelloLua.activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        nativeUnlogined();
                                    }});
                                }
                            }
                        }
                    
                    });
            
        }
    }

    /**
     * Same layout as the login intent except for function code 14, so the result is also an
     * authorization code.
     */
    private static Intent getSwitchAccountIntent(boolean isLandScape, boolean isBgTransparent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("response_type", RESPONSE_TYPE_CODE);
        bundle.putInt("function_code", 14);
        Intent intent = new Intent(HelloLua.activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    
    
    private static void clearLoginResult()
    {
        mTokenInfo = null;
        mQihooUserInfo = null;
    }
    
    /**
     * With no token, returns the nologin string. Otherwise starts with formal_account and appends
     * the token JSON when it has an access token and the user JSON when that info is valid.
     */
    private static String getLoginResultText()
    {
        String result;
        if (mTokenInfo == null)
        {
            result = HelloLua.activity.getString(R.string.nologin);
        }
        else {
            result = HelloLua.activity.getString(R.string.formal_account);
            
            if (mTokenInfo != null && !TextUtils.isEmpty(mTokenInfo.getAccessToken())) {
                result += "TokenInfo=" + mTokenInfo.toJsonString() + "\n\n";
            }
            if (mQihooUserInfo != null && mQihooUserInfo.isValid()) {
                result += "UserInfo=" + mQihooUserInfo.toJsonString();
            }
        }
        return result;
    }
    
    /**
     * Only the CONNECTED state counts as Wi-Fi; a network still connecting returns false here.
     */
    public static boolean isWifiNetwork() {
        ConnectivityManager conMan = (ConnectivityManager) HelloLua.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        boolean ret = false;
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
        
        //wifi  
        if(wifi == NetworkInfo.State.CONNECTED) { 
            Log.i("hellolua", "wifi\u5df2\u8fde\u63a5");
            ret = true;
        } else {
        	Log.i("hellolua", "wifi\u672a\u8fde\u63a5");
        	ret = false;
        } 
        
        return ret;
    }
    
    /**
     * Unlike isWifiNetwork, CONNECTING also counts. A device without mobile network info yields a
     * null state, which matches neither constant and returns false.
     */
    public static boolean isWWANNetWork() {
        ConnectivityManager conMan = (ConnectivityManager) HelloLua.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        boolean ret = false;
        
        //mobile 3G Data Network  
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState(); 
        
        if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            Log.i("hellolua", "mobile\u5df2\u8fde\u63a5"); 
            ret = true;
        } else {
            Log.i("hellolua", "mobile\u672a\u8fde\u63a5");
            ret = false;
        }
        
        return ret;
    }
    
    // 当前是否有可用网络
    public static boolean isNetWorkReachable()
    {
        boolean result = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) HelloLua.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if(networkInfo != null)
        {
            result = networkInfo.isAvailable();
        }

        return result;
    }
    
    /**
     * Returns whatever MAC string WifiInfo reports.
     */
    public static String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) HelloLua.activity.getSystemService(Context.WIFI_SERVICE);   
        WifiInfo info = wifi.getConnectionInfo();
        
        return info.getMacAddress();
    }
    
    /**
     * Null or empty input returns "". Other input uses the single-argument URLEncoder.encode with
     * the platform default charset; for example, "a b&c" becomes "a+b%26c".
     */
    public static String URLEncode(String s) {
        if (s == null || s.equals("")) {
            return "";
        }

        return URLEncoder.encode(s);
    }
    
    /**
     * Treats regex as a wildcard pattern: * matches any run, ? matches one character, and
     * everything else is literal through \Q...\E quoting. Matching is case-insensitive and must
     * cover the whole source. For example, "*.png" becomes \Q\E.*\Q.png\E, which matches "A.PNG"
     * but not "a.png.bak".
     */
    public static boolean isMatchedByRegex( String source, String regex )
    {
       //将wildcard转换成regex格式
       regex = ( "\\Q" + regex + "\\E" ).replace( "*", "\\E.*\\Q" ).replace( "?", "\\E.\\Q" );
       Pattern pattern = Pattern.compile( regex, Pattern.CASE_INSENSITIVE );
       //进行匹配
       Matcher matcher = pattern.matcher( source );
      
       return matcher.matches();
    }
    
    /**
     * Returns the manifest versionName, or "no version!" if the package lookup throws.
     */
    public static String getVersion() {
		try {
			PackageManager manager = HelloLua.activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(HelloLua.activity.getPackageName(), 0);
			String version = info.versionName;
			System.out.println("versionName========="+version);
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "no version!";
		}
	}
    
    /**
     * Posts the native update call to the GL thread, as native callbacks in this file require.
     */
    public static void gameUpdate(){
    	System.out.println("gameUpdate===============");
    	HelloLua.activity.runOnGLThread(new Runnable() {
			@Override
			public void run()
			{
				nativeGameUpdate();
			}});
    }
    
    /**
     * Returns a new random UUID in its standard 36-character text form.
     */
    public static String makeUUID()
    {
		return UUID.randomUUID().toString();
    	
    }
    
 //保存支付用户信息
 	public static void setPayInfo(String payInfo)
 	{
 		
 		// Expects "username,loginname,serverId"; for example, "u1,l1,s1" sets the three fields in
 		// that order. Extra fields are ignored, and fewer than three throw
 		// ArrayIndexOutOfBoundsException.
 		String[] infos = payInfo.split(",");
        payUsername = infos[0];
        payLoginname = infos[1];
 		payServerId = infos[2];
 	}
 	
    
    /**
     * On the UI thread, builds guidInfo from the device id and MAC and reads the channel from the
     * UMENG_CHANNEL meta-data. It then sends guidInfo, channel and key from a new thread, since
     * that is a network call. guidInfo and channel are static, so the thread sends whatever values
     * they hold when it runs.
     */
    public static void recordData(final String key){

    	HelloLua.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//获取手机唯一标识
				TelephonyManager telephonyManager = (TelephonyManager)HelloLua.activity.getSystemService(Context.TELEPHONY_SERVICE);
		         guidInfo = telephonyManager.getDeviceId();
	            if( guidInfo == null )
	            {
	                guidInfo = "";
	            }

	            //获取Mac地址
	            WifiManager wifi = (WifiManager) HelloLua.activity.getSystemService(Context.WIFI_SERVICE);   
	            WifiInfo info = wifi.getConnectionInfo();
	            String macAddr =info.getMacAddress();
	            if(macAddr != null)
	            {
	                guidInfo += macAddr;
	            }
				
			    //获取渠道号
				try {
					ApplicationInfo appInfo = HelloLua.activity.getPackageManager().getApplicationInfo(HelloLua.activity.getPackageName(),
							PackageManager.GET_META_DATA);
					// If the package lookup fails, channel keeps its previous value, which starts
					// as "unknown".
					channel = appInfo.metaData.getString("UMENG_CHANNEL");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
		        

				//发送统计数据
				new Thread(){
					public void run() {
						 HttpApi.recordDataToServer(guidInfo,channel,key);
						
					};
				}.start();
		        
		        
			}
		});
   
    }
    
    
    /**
     * Same encoding as URLEncode but without its null or empty check.
     */
    public static String getEncodeStr(String forEncodeStr)
    {
    	return URLEncoder.encode(forEncodeStr);
    }
    
    
    /**
	 * 读取 meta-data 中 key 对应的值，值为空时返回 "0.0.0.0"
	 * @param key
	 * @return
	 */
	public static String getScriptVersion(String key) {
		
		String msg = "";
		try {
			ApplicationInfo appInfo = HelloLua.activity.getPackageManager().getApplicationInfo(HelloLua.activity.getPackageName(), PackageManager.GET_META_DATA); 
			msg = appInfo.metaData.getString(key); 
			Log.d("HelloLua", " msg == "+msg);
			if(msg == null||msg.equals("")){
				msg ="0.0.0.0";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		return msg;
	}
	
	public static int channelId = 0;
	/**
	 * Despite the name, this stores the given id in channelId and returns nothing.
	 */
	public static void getChannelId(int channelID)
	{
		channelId = channelID;
	}

    // 360 登录结果 JNI 回调
    static native void native360Login(String userID, int antiAddictionStatus);

    /**
     * Posted to the GL thread on every login failure path: no code, no token response, a non-"0"
     * status, or unparsable JSON.
     */
    static native void nativeUnlogined();
    /**
     * Invoked only through gameUpdate, which posts it to the GL thread.
     */
    private static native void nativeGameUpdate();
}
