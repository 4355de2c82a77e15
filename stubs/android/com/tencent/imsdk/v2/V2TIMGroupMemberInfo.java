// Stand-in for Tencent IM SDK's V2TIMGroupMemberInfo; not the real SDK.
package com.tencent.imsdk.v2;

/**
 * Copies the profile's fields when built, so a later putUser or setSelfInfo does not change an
 * existing instance.
 */
public class V2TIMGroupMemberInfo {
    private final String userID;
    private final String nickName;
    private final String faceUrl;

    V2TIMGroupMemberInfo(V2TIMUserFullInfo user) {
        userID = user.userID;
        nickName = user.nickName;
        faceUrl = user.faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    @Override
    public String toString() {
        return "V2TIMGroupMemberInfo{userID=" + userID + ", nickName=" + nickName + "}";
    }
}
