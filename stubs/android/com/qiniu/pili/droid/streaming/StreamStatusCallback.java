// Stand-in for Qiniu streaming's StreamStatusCallback; not the real SDK.
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus);
}
