// Stand-in for Tencent IM SDK's V2TIMMessageManager; not the real SDK: creates messages, sends
// them through the in-process V2TIMManager and tells the advanced listeners of new ones.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new ArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text), null);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data));
    }

    /** Sends as the logged-in user to receiver (one-to-one) or groupID; returns the message id. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              V2TIMValueCallback<V2TIMMessage> callback) {
        return V2TIMManager.getInstance().send(message, receiver, groupID, callback);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMManager.getConversationManager().markRead(userID);
        V2TIMManager.ok(callback);
    }

    void received(V2TIMMessage msg) {
        V2TIMManager.post(() -> {
            for (V2TIMAdvancedMsgListener l : new ArrayList<>(listeners)) l.onRecvNewMessage(msg);
        });
    }
}
