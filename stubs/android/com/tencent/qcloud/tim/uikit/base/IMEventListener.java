// Stand-in for Tencent TUIKit's IMEventListener; not the real kit.
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMConversation;

import java.util.List;

public abstract class IMEventListener {
    public void onConnected() {
    }

    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onRefreshConversation(List<V2TIMConversation> conversations) {
    }
}
