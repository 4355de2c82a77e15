// Stand-in for Tencent IM SDK's V2TIMConversation; not the real SDK. A snapshot of one of the
// logged-in user's one-to-one conversations, as V2TIMConversationManager lists them.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final String userID;
    private final String showName;
    private final String faceUrl;
    private final V2TIMMessage lastMessage;
    private final int unreadCount;

    V2TIMConversation(V2TIMUserFullInfo peer, V2TIMMessage lastMessage, int unreadCount) {
        userID = peer.userID;
        showName = peer.nickName != null ? peer.nickName : peer.userID;
        faceUrl = peer.faceUrl;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
