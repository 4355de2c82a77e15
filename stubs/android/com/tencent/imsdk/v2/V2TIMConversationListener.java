// Stand-in for Tencent IM SDK's V2TIMConversationListener; not the real SDK. Told about the
// logged-in user's conversations that changed (new message, read) and all of them after login.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
