// Stand-in for Tencent TUIKit's ConversationInfo; not the real kit: one row of a
// ConversationListLayout.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.imsdk.v2.V2TIMConversation;

public class ConversationInfo {
    private final String id;
    private final String title;
    private final String conversationId;
    private final int unRead;

    /**
     * Read-only, set from one conversation; TUIKit's is built empty and filled by setters.
     */
    public ConversationInfo(V2TIMConversation conversation) {
        id = conversation.getUserID();
        title = conversation.getShowName();
        conversationId = conversation.getConversationID();
        unRead = conversation.getUnreadCount();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getUnRead() {
        return unRead;
    }
}
