// Stand-in for Tencent's SuperPlayer demo SuperPlayerView; not the real player: no decoding,
// nothing drawn. playWithModel keeps the model and sets the play state to PLAYSTATE_PLAYING;
// release/resetPlayer end it; onPause/onResume (lifecycle) only set isPaused().
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SuperPlayerView extends FrameLayout {
    public static final int PLAYSTATE_IDLE = 0;
    public static final int PLAYSTATE_PLAYING = 1;

    private SuperPlayerModel model;
    private int playState = PLAYSTATE_IDLE;
    private boolean paused;
    private boolean changeOrientation;
    private boolean fullPlay;

    public SuperPlayerView(Context context) {
        super(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playWithModel(SuperPlayerModel model) {
        this.model = model;
        playState = PLAYSTATE_PLAYING;
    }

    public SuperPlayerModel getModel() {
        return model;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPaused() {
        return paused;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void release() {
        playState = PLAYSTATE_IDLE;
    }

    public void resetPlayer() {
        playState = PLAYSTATE_IDLE;
        model = null;
    }

    public void setmIsChangeOrientation(boolean changeOrientation) {
        this.changeOrientation = changeOrientation;
    }

    public void fullPlay(boolean fullPlay) {
        this.fullPlay = fullPlay;
    }
}
