// Stand-in for Qiniu streaming's MediaStreamingManager; not the real SDK: no camera, no encoder,
// no network. It only walks the states the app waits for, each posted to the main looper:
// resume() PREPARING then READY; startStreaming() (once READY) CONNECTING then STREAMING;
// pause() and destroy() SHUTDOWN. getState() gives the last state reported.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class MediaStreamingManager {
    private StreamingStateChangedListener stateListener;
    private StreamingProfile profile;
    private volatile boolean ready;
    private volatile StreamingState state;

    public MediaStreamingManager(Context context, GLSurfaceView view, AVCodecType codecType) {
    }

    public boolean prepare(CameraStreamingSetting cameraSetting, StreamingProfile profile) {
        this.profile = profile;
        return true;
    }

    public void setAutoRefreshOverlay(boolean autoRefresh) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }

    public boolean resume() {
        report(StreamingState.PREPARING);
        ready = true;
        report(StreamingState.READY);
        return true;
    }

    public boolean startStreaming() {
        if (!ready) return false;
        report(StreamingState.CONNECTING);
        report(StreamingState.STREAMING);
        return true;
    }

    public void pause() {
        ready = false;
        report(StreamingState.SHUTDOWN);
    }

    public void destroy() {
        ready = false;
        report(StreamingState.SHUTDOWN);
    }

    /** The preview is not a real camera, so switching always works once it is open. */
    public boolean switchCamera() {
        return ready;
    }

    public StreamingState getState() {
        return state;
    }

    public StreamingProfile getStreamingProfile() {
        return profile;
    }

    private void report(StreamingState s) {
        state = s;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (stateListener != null) stateListener.onStateChanged(s, null);
        });
    }
}
