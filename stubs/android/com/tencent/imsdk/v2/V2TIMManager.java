// Stand-in for Tencent IM SDK's V2TIMManager; not the real SDK: an in-process IM with no network.
// One user is logged in at a time; groups and one-to-one conversations live in this process and
// every callback is posted to the main looper. A test plays the other users through putUser,
// sendMessageAs, memberEnter and dismissGroup, and reads state through getLoginUser, isMember,
// getGroupMessages and getConversationManager().getConversations() / getMessages(userID). The
// replacement server posts its room messages through sendFromServer.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static V2TIMManager instance = new V2TIMManager();

    private final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    private final Map<String, List<V2TIMMessage>> groupMessages = new HashMap<>();
    private V2TIMGroupListener groupListener;
    private String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return instance.messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return instance.conversationManager;
    }

    /** Stand-in only: forgets all users, groups, messages and listeners (TUIKit.init, new app). */
    public static void reset() {
        instance = new V2TIMManager();
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        // There is no server to check the signature against: any non-empty one is accepted.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            fail(callback, 6017, "userID or userSig is empty");
            return;
        }
        loginUser = userID;
        user(userID);
        ok(callback);
        List<V2TIMConversation> all = conversationManager.getConversations();
        if (!all.isEmpty()) conversationManager.changed(all);
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        ok(callback);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (loginUser == null || TextUtils.isEmpty(groupID)) {
            fail(callback, loginUser == null ? 6014 : 10015, "cannot join group " + groupID);
            return;
        }
        members(groupID).add(loginUser);
        ok(callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        if (!isMember(loginUser, groupID)) {
            fail(callback, 10007, "not a member of group " + groupID);
            return;
        }
        members(groupID).remove(loginUser);
        ok(callback);
    }

    public boolean isMember(String userID, String groupID) {
        Set<String> members = groupMembers.get(groupID);
        return userID != null && members != null && members.contains(userID);
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        groupListener = listener;
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority,
                                         V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.sendMessage(messageManager.createCustomMessage(customData), null, groupID,
                priority, callback);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMUserFullInfo u = user(id);
            list.add(new V2TIMUserFullInfo(u.userID, u.nickName, u.faceUrl));
        }
        ok(callback, list);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            fail(callback, 6014, "not logged in");
            return;
        }
        V2TIMUserFullInfo self = user(loginUser);
        if (info.nickName != null) self.nickName = info.nickName;
        if (info.faceUrl != null) self.faceUrl = info.faceUrl;
        ok(callback);
    }

    /** Stand-in only: sets a user's profile (nickname, avatar) as other users see it. */
    public void putUser(String userID, String nickName, String faceUrl) {
        V2TIMUserFullInfo u = user(userID);
        u.nickName = nickName;
        u.faceUrl = faceUrl;
    }

    /**
     * Stand-in only: another user sends msg (from getMessageManager().createTextMessage /
     * createCustomMessage) to receiver (one-to-one) or to groupID. The logged-in user's
     * listeners hear it if it is for them or for a group they joined.
     */
    public void sendMessageAs(String fromUserID, V2TIMMessage msg, String receiver, String groupID) {
        deliver(fromUserID, msg, receiver, groupID);
    }

    /**
     * Stand-in only: the app's server (stubs/server, when it runs in this process) posts a custom
     * message to groupID as fromUserID, whose name reads nickName; delivered on the main looper.
     */
    public static void sendFromServer(String fromUserID, String nickName, byte[] data, String groupID) {
        post(() -> {
            instance.user(fromUserID).nickName = nickName;
            instance.deliver(fromUserID, getMessageManager().createCustomMessage(data), null, groupID);
        });
    }

    /** Stand-in only: another user joins the group; the group listener hears it if we are in it. */
    public void memberEnter(String groupID, String userID) {
        members(groupID).add(userID);
        if (isMember(loginUser, groupID) && !userID.equals(loginUser)) {
            final List<V2TIMGroupMemberInfo> list = new ArrayList<>();
            list.add(new V2TIMGroupMemberInfo(user(userID)));
            post(() -> {
                if (groupListener != null) groupListener.onMemberEnter(groupID, list);
            });
        }
    }

    /** Stand-in only: the group is dismissed; the group listener hears it if we were in it. */
    public void dismissGroup(String groupID) {
        boolean wasMember = isMember(loginUser, groupID);
        groupMembers.remove(groupID);
        if (wasMember) post(() -> {
            if (groupListener != null) groupListener.onGroupDismissed(groupID, null);
        });
    }

    /** Stand-in only: every message sent to the group so far, oldest first. */
    public List<V2TIMMessage> getGroupMessages(String groupID) {
        List<V2TIMMessage> list = groupMessages.get(groupID);
        return list == null ? Collections.<V2TIMMessage>emptyList() : new ArrayList<>(list);
    }

    String send(V2TIMMessage msg, String receiver, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (loginUser == null || (groupID != null && !isMember(loginUser, groupID))
                || (groupID == null && TextUtils.isEmpty(receiver))) {
            fail(callback, loginUser == null ? 6014 : 10007,
                    "cannot send to " + (groupID != null ? groupID : receiver));
            return null;
        }
        deliver(loginUser, msg, receiver, groupID);
        ok(callback, msg);
        return msg.msgID;
    }

    // A message reaches the listeners only of a user other than its sender: the sender sees its
    // own through the send callback, as with the real SDK.
    private void deliver(String from, V2TIMMessage msg, String receiver, String groupID) {
        V2TIMUserFullInfo sender = user(from);
        msg.sender = from;
        msg.nickName = sender.nickName;
        msg.faceUrl = sender.faceUrl;
        msg.userID = groupID == null ? receiver : null;
        msg.groupID = groupID;
        msg.timestamp = System.currentTimeMillis() / 1000;
        boolean toOther = loginUser != null && !loginUser.equals(from);
        if (groupID != null) {
            if (!groupMessages.containsKey(groupID)) groupMessages.put(groupID, new ArrayList<V2TIMMessage>());
            groupMessages.get(groupID).add(msg);
            if (toOther && isMember(loginUser, groupID)) messageManager.received(msg);
        } else {
            conversationManager.add(from, receiver, msg, false);
            conversationManager.add(receiver, from, msg, true);
            if (toOther && loginUser.equals(receiver)) messageManager.received(msg);
        }
    }

    V2TIMUserFullInfo user(String userID) {
        V2TIMUserFullInfo u = users.get(userID);
        if (u == null) {
            u = new V2TIMUserFullInfo(userID, null, null);
            users.put(userID, u);
        }
        return u;
    }

    private Set<String> members(String groupID) {
        Set<String> members = groupMembers.get(groupID);
        if (members == null) {
            members = new HashSet<>();
            groupMembers.put(groupID, members);
        }
        return members;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(V2TIMCallback callback) {
        if (callback != null) post(callback::onSuccess);
    }

    static void fail(V2TIMCallback callback, int code, String desc) {
        if (callback != null) post(() -> callback.onError(code, desc));
    }

    static <T> void ok(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) post(() -> callback.onSuccess(value));
    }

    static <T> void fail(V2TIMValueCallback<T> callback, int code, String desc) {
        if (callback != null) post(() -> callback.onError(code, desc));
    }
}
