// Stand-in for Tencent TUIKit's ChatLayout; not the real kit: a one-to-one chat on the in-process
// IM. setChatInfo shows the logged-in user's messages with the peer and marks them read; new ones
// from the peer are added as they arrive; sendMessage adds one and sends it to the peer. While the
// input's chatStart is false (a robot answers first), setChatInfo broadcasts "msg_type_auto" and
// sending "人工客服" broadcasts "msg_type_manual" and starts the chat.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.NoticeLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

/**
 * ChatInfo's type is never read, so every chat here is one-to-one: messages go to the chat id as a
 * user with no group, and only messages that are not in a group and come from the peer are added.
 * The kit's ChatLayout also runs group chats, picking the kind from the ChatInfo type.
 */
public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final NoticeLayout noticeLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final MessageListAdapter adapter;
    private ChatInfo chatInfo;

    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatInfo != null && msg.getGroupID() == null && msg.getSender().equals(chatInfo.getId())) {
                adapter.getmDataSource().add(received(msg));
                // In this stub the two numbers are ignored, because MessageListAdapter redraws
                // every row on any notify. The kit's adapter uses the change type and count to
                // update only the affected items.
                adapter.notifyDataSourceChanged(3, 1);
                V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
            }
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        noticeLayout = new NoticeLayout(context);
        addView(noticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messageLayout);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        adapter = new MessageListAdapter(messageLayout);
    }

    public void initDefault() {
        inputLayout.getSendButton().setOnClickListener(v -> {
            String text = inputLayout.getInputText().getText().toString();
            if (text.length() > 0) {
                inputLayout.getInputText().setText("");
                sendMessage(MessageInfoUtil.buildTextMessage(text), false);
            }
        });
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public NoticeLayout getNoticeLayout() {
        return noticeLayout;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public MessageListAdapter getAdapter() {
        return adapter;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.getMiddleTitle().setText(info.getChatName());
        adapter.getmDataSource().clear();
        for (V2TIMMessage m : V2TIMManager.getConversationManager().getMessages(info.getId())) {
            adapter.getmDataSource().add(received(m));
        }
        adapter.notifyDataSourceChanged(0, adapter.getItemCount());
        V2TIMManager.getMessageManager().markC2CMessageAsRead(info.getId(), null);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
        if (!inputLayout.isChatStart()) getContext().sendBroadcast(new Intent("msg_type_auto"));
    }

    public void sendMessage(MessageInfo info, boolean retry) {
        if (!retry) adapter.getmDataSource().add(info);
        info.setSelf(true);
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        adapter.notifyDataSourceChanged(3, 1);
        V2TIMManager.getMessageManager().sendMessage(info.getTimMessage(), chatInfo == null ? null : chatInfo.getId(),
                null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                        adapter.notifyDataSourceChanged(3, 1);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        info.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                        adapter.notifyDataSourceChanged(3, 1);
                    }
                });
        V2TIMMessage m = info.getTimMessage();
        if (!inputLayout.isChatStart() && m.getTextElem() != null && "人工客服".equals(m.getTextElem().getText())) {
            inputLayout.setChatStart(true);
            getContext().sendBroadcast(new Intent("msg_type_manual"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
        super.onDetachedFromWindow();
    }

    private MessageInfo received(V2TIMMessage m) {
        MessageInfo info = new MessageInfo(m);
        info.setSelf(m.getSender().equals(V2TIMManager.getInstance().getLoginUser()));
        info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
        return info;
    }
}
