// Stand-in for Qiniu streaming's StreamingEnv; not the real SDK. With no Qiniu key or server to
// ask, authentication always fails: the callback gets 0 (the app treats only 1 as success).
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StreamingEnv {
    public static void init(Context context) {
    }

    public static void checkAuthentication(PLAuthenticationResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAuthorizationResult(0));
    }
}
