// Stand-in for PLDroidPlayer's PLVideoView; not the real player: no decoding, nothing drawn. It
// keeps the path and options; setVideoPath (or start) "prepares" the path, posting onPrepared to
// the main looper once per path (onError(-2) instead for an empty path); start/pause/stopPlayback
// set the playing state read by isPlaying().
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoView extends FrameLayout {
    private String path;
    private AVOptions options;
    private PLOnPreparedListener onPreparedListener;
    private PLOnErrorListener onErrorListener;
    private boolean preparing;
    private boolean prepared;
    private boolean playing;
    private int displayAspectRatio;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.path = path;
        prepared = false;
        prepare();
    }

    public String getPath() {
        return path;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public AVOptions getAVOptions() {
        return options;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Empty here, so the screen flag is never touched; PLDroidPlayer's view keeps the screen on
     * while it plays when this is set to true.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public void start() {
        if (path == null) return;
        playing = true;
        prepare();
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
        prepared = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void prepare() {
        if (prepared || preparing) return;
        preparing = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            preparing = false;
            if (TextUtils.isEmpty(path)) {
                if (onErrorListener != null) onErrorListener.onError(PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
                return;
            }
            prepared = true;
            // The prepared time passed on is always 0 here, whereas PLDroidPlayer reports how long
            // preparing took.
            if (onPreparedListener != null) onPreparedListener.onPrepared(0);
        });
    }
}
