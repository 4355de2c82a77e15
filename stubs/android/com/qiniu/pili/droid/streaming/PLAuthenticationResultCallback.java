// Stand-in for Qiniu streaming's authentication callback; not the real SDK.
package com.qiniu.pili.droid.streaming;

public interface PLAuthenticationResultCallback {
    void onAuthorizationResult(int result);
}
