/*
 * Hosts the Lua game on the engine's activity. On create, it checks external storage, then either
 * shows a splash and starts the game or plays an intro video from the assets, and it initializes
 * Matrix. A record-store key "playVideo" picks the path: it is written when the video asset cannot
 * be opened and when the video starts, so once it is stored the video is skipped. Static activity
 * and instance fields let static helpers reach the running activity, and onCreate sets them first.
 * A screen receiver stops the video when the screen goes off.
 */
package com.welvavex.khbd360;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HelloLua extends Cocos2dxActivity implements VideoView.OnFinishListener {

    private static final String TAG = "HelloLua";
    
    public static HelloLua activity;
    public static Dialog initDialog = null;
    
    
    public static Rms rms;
    
    static {

        // Loaded when the class is initialized, so the native library is available before any
        // instance is created.
        System.loadLibrary("hellolua");
    }


    @Override protected void onStop() {
        super.onStop();


            System.out.println("========onStop=======");



        
    }
    
    
    

    @Override protected void onPause() {
        super.onPause();

        // Paired with the call in onResume, so the analytics agent sees each pause and resume of
        // this activity.
        MobclickAgent.onPause(this);
        
        System.out.println("========onPause=======");
    }


    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        System.out.println("========onResume=======");
        
    }
    
    /**
     * True only when a running process has the package's name and foreground importance; a null
     * process list gives false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
                return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                }
        }

        return false;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first because createSplash and the Matrix.init call both read the static activity.
        activity = this;
        
        rms = new Rms(this, "khbd");

        boolean sdCardExist = Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// Without mounted external storage, the dialog is the only outcome: its button finishes
		// the activity, and neither the game nor Matrix is started.
		if(!sdCardExist){
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("错误")
			.setMessage("你的手机没有安装SD卡").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					}).create();
			dialog.show();
		} else {
			
			
			try {
				// Only checks that the asset opens. When it cannot be opened, the key is stored so
				// that the splash path below is taken.
				getAssets().openFd("Sound/Default.mp4").close();
			} catch (IOException e) {
				rms.put("playVideo", "true");
			}
			
	              // Any stored value, not just "true", selects the splash path.
	              if(rms.get("playVideo") != null) {
	                  initDialog = createSplash();
	                  initDialog.show();
	                  initGame();
	              } else {
	                  
	                  Log.d(TAG, "***registerIntentReceivers");
	                  IntentFilter screenOnOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	                  screenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
	                  // The receiver is registered only on the video path, which is why onDestroy
	                  // checks it for null.
	                  receiver = new ScreenOffReceiver();
	                  registerReceiver(receiver, screenOnOffFilter);
	                  rms.put("playVideo", "true");
	                  // instance and group must be set before playVideo: that method does nothing
	                  // while instance is null, and createVideoView adds its view to group.
	                  instance = this;
	        		  group = (ViewGroup)getWindow().getDecorView();
	        		  playVideo("Default.mp4");
	                  
	              }
			
			// Runs on both the splash and video paths with the static landscape flag; the callback
			// only logs the result.
			Matrix.init(HelloLua.activity, mIsLandscape, new IDispatcherCallback() {
				
				@Override
				public void onFinished(String data) {
					Log.d(TAG, "matrix startup callback,result is " + data);
				}
			});
		}
    }
    


    /** The splash dialog, built but not shown; the back key cannot dismiss it. */
    static Dialog createSplash() {
        Dialog initDialog = new Dialog(activity, R.style.dialog1);  
        Display d = activity.getWindowManager().getDefaultDisplay();
        LinearLayout linearLayout = new LinearLayout(activity); 
        View.inflate(activity, R.layout.splash, linearLayout); 
        initDialog.addContentView(linearLayout, new LinearLayout.LayoutParams(d.getWidth(), d.getHeight()));  
        initDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
                 if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
               }
                return false;  
           };
        });
        return initDialog;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        System.out.println("========onDestroy=======");
        
        // The receiver is null when the splash path ran, since only the video path registers it.
        if (receiver != null){
        unregisterReceiver(receiver);
        }
        
        // onDestroy runs on the UI thread, so runOnUiThread executes these blocks at once. Matrix
        // is destroyed first, then, if the engine's exit flag is set, a process kill is posted to
        // the GL view's handler.
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Matrix.destroy(HelloLua.activity);
			
			}
		});
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
                if(Cocos2dxGLSurfaceView.mShouldGameKillProcessExit){
                		Cocos2dxGLSurfaceView.mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                        		  android.os.Process.killProcess(android.os.Process.myPid());
                        		  
                                }
                            });
                } 
            }
        });
    }
    
    
   class ScreenOffReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();

                // Only screen-off is handled; the screen-on action that the filter also carries
                // falls through with no effect.
                if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                   System.out.println("***************offoff");
                   //暂停视频播放
                   if(HelloLua.this.videoView != null){
                   	HelloLua.this.videoView.stop();
                   }
                } 

            }
    }
        
    
    VideoView videoView;
    String videoName = "Default.mp4";
    ScreenOffReceiver receiver = null;
    private static boolean mIsLandscape = true;
    private static boolean mIsBgTransparent = true;

    ViewGroup group;
	static HelloLua instance;

	private void createVideoView(String name) {
		Log.i("", "name=" + name);
		// The activity serves as both the context and the finish listener, so onVideoFinish
		// removes this view.
		videoView = new VideoView(HelloLua.this);
		videoView.setOnFinishListener(HelloLua.this);
		try {
			AssetFileDescriptor afd = getAssets().openFd("Sound/" + name);
			videoView.setVideo(afd);
			afd.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		group.addView(videoView);
		videoView.setZOrderMediaOverlay(true);
	}
	
	public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
		return new LuaGLSurfaceView(this);
	}

	/**
	 * The view creation is posted to the UI thread, since views are added there. Before instance
	 * is set, the call is dropped.
	 */
	public static void playVideo(final String name){
		if(instance != null){
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.createVideoView(name);
				}
			});
		}
	}

	@Override
	public void onVideoFinish() {
		// Clearing the field makes the screen-off receiver skip stop once the video has ended.
		group.removeView(videoView);
		videoView = null;
	}

}
