// Stand-in for Qiniu streaming's StreamingStateChangedListener; not the real SDK.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
