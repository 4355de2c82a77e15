// Stand-in for Tencent IM SDK's V2TIMMessage; not the real SDK. Made by
// V2TIMMessageManager.createTextMessage / createCustomMessage; sender, names, receiver and time
// are filled in when it is sent.
package com.tencent.imsdk.v2;

/**
 * Only text or custom messages can be built here: elemType is TEXT when a text element is given
 * and CUSTOM otherwise. The SDK's messages can also carry image, sound, video, file and other
 * elements.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    private static int lastID;

    final String msgID = "msg-" + (++lastID);
    String sender;
    String nickName;
    String faceUrl;
    String userID;
    String groupID;
    long timestamp;
    private final int elemType;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;

    V2TIMMessage(V2TIMTextElem textElem, V2TIMCustomElem customElem) {
        this.textElem = textElem;
        this.customElem = customElem;
        elemType = textElem != null ? V2TIM_ELEM_TYPE_TEXT : V2TIM_ELEM_TYPE_CUSTOM;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** The receiver of a one-to-one message; null for a group message. */
    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
