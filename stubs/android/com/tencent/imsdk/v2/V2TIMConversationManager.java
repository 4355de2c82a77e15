// Stand-in for Tencent IM SDK's V2TIMConversationManager; not the real SDK: the one-to-one
// conversations of every user of the in-process IM, listed for the logged-in user newest first.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMConversationManager {
    private static class Conv {
        final List<V2TIMMessage> messages = new ArrayList<>();
        int unread;
    }

    // owner user id -> peer user id -> conversation, least recently changed first
    private final Map<String, LinkedHashMap<String, Conv>> convs = new HashMap<>();
    private final List<V2TIMConversationListener> listeners = new ArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    public void getConversationList(long nextSeq, int count,
                                    V2TIMValueCallback<V2TIMConversationResult> callback) {
        List<V2TIMConversation> all = getConversations();
        // Here nextSeq is a plain index into the current newest-first snapshot, and the nextSeq
        // handed back is the index after the page; the IM SDK treats it as a cursor to pass back
        // as given. Example: 5 conversations, nextSeq 4 and count 3 give one entry, nextSeq 5 and
        // finished true.
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + count, all.size());
        V2TIMManager.ok(callback, new V2TIMConversationResult(new ArrayList<>(all.subList(from, to)), to,
                to == all.size()));
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        LinkedHashMap<String, Conv> mine = convs.get(V2TIMManager.getInstance().getLoginUser());
        if (mine == null || conversationID == null || !conversationID.startsWith("c2c_")
                || mine.remove(conversationID.substring(4)) == null) {
            V2TIMManager.fail(callback, 6004, "no conversation " + conversationID);
            return;
        }
        V2TIMManager.ok(callback);
    }

    /** The logged-in user's conversations, newest first (a snapshot). */
    public List<V2TIMConversation> getConversations() {
        List<V2TIMConversation> list = new ArrayList<>();
        LinkedHashMap<String, Conv> mine = convs.get(V2TIMManager.getInstance().getLoginUser());
        if (mine != null) {
            for (String peer : mine.keySet()) list.add(0, snapshot(peer, mine.get(peer)));
        }
        return list;
    }

    /** Stand-in only: the logged-in user's messages with userID, oldest first. */
    public List<V2TIMMessage> getMessages(String userID) {
        LinkedHashMap<String, Conv> mine = convs.get(V2TIMManager.getInstance().getLoginUser());
        Conv c = mine == null ? null : mine.get(userID);
        return c == null ? Collections.<V2TIMMessage>emptyList() : new ArrayList<>(c.messages);
    }

    void add(String owner, String peer, V2TIMMessage msg, boolean unread) {
        LinkedHashMap<String, Conv> map = convs.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            convs.put(owner, map);
        }
        Conv c = map.remove(peer);
        if (c == null) c = new Conv();
        map.put(peer, c);
        c.messages.add(msg);
        if (unread) c.unread++;
        if (owner.equals(V2TIMManager.getInstance().getLoginUser())) {
            changed(Collections.singletonList(snapshot(peer, c)));
        }
    }

    void markRead(String userID) {
        LinkedHashMap<String, Conv> mine = convs.get(V2TIMManager.getInstance().getLoginUser());
        Conv c = mine == null ? null : mine.get(userID);
        if (c != null && c.unread > 0) {
            c.unread = 0;
            changed(Collections.singletonList(snapshot(userID, c)));
        }
    }

    void changed(List<V2TIMConversation> list) {
        V2TIMManager.post(() -> {
            for (V2TIMConversationListener l : new ArrayList<>(listeners)) {
                l.onConversationChanged(new ArrayList<>(list));
            }
        });
    }

    private V2TIMConversation snapshot(String peer, Conv c) {
        return new V2TIMConversation(V2TIMManager.getInstance().user(peer),
                c.messages.get(c.messages.size() - 1), c.unread);
    }
}
