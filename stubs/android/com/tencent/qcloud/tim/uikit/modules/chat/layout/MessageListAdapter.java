// Stand-in for Tencent TUIKit's chat MessageListAdapter; not the real kit: the messages a
// ChatLayout shows; notifyDataSourceChanged redraws its MessageLayout.
package com.tencent.qcloud.tim.uikit.modules.chat.layout;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter {
    private final List<MessageInfo> dataSource = new ArrayList<>();
    private final MessageLayout layout;

    public MessageListAdapter(MessageLayout layout) {
        this.layout = layout;
    }

    public List<MessageInfo> getmDataSource() {
        return dataSource;
    }

    public void notifyDataSourceChanged(int type, int value) {
        layout.show(dataSource);
    }

    public int getItemCount() {
        return dataSource.size();
    }
}
