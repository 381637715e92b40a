/*
 * Plays a video from an asset descriptor through a MediaPlayer that draws on this surface. Whether
 * playback runs out or stop is called, finish releases the player and tells the listener. It then
 * shows the splash dialog kept in initDialog and starts the game, unless the last game start came
 * from this same context. The static gameStarted holds that last context, so a second video in the
 * same activity never starts the game again.
 */
package com.welvavex.khbd360;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Plays an asset video over the window. When the first video an activity plays ends, played out or
 * stopped, the splash dialog shows and the game starts.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

    public interface OnFinishListener {
        void onVideoFinish();
    }

    public static Dialog initDialog = null;
    /** The activity whose game a finished video has started. */
    private static Context gameStarted;

    private final MediaPlayer player = new MediaPlayer();
    private OnFinishListener listener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
        player.setOnCompletionListener(this);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void setVideo(AssetFileDescriptor afd) throws IOException {
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // prepare blocks until the media is ready, and playback starts right after.
        player.prepare();
        player.start();
    }

    public void stop() {
        player.stop();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    private void finish() {
        // The player is released before any callback, so after one video this view's player can't
        // be used again.
        player.release();
        if (listener != null) {
            listener.onVideoFinish();
        }
        // Compares by identity with the context that last started the game; a different activity
        // in between would make an earlier one start again.
        if (gameStarted != getContext()) {
            gameStarted = getContext();
            initDialog = HelloLua.createSplash();
            initDialog.show();
            ((Cocos2dxActivity) getContext()).initGame();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
