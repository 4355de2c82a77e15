// Stand-in for Tencent TUIKit's ConversationListLayout; not the real kit: a column with one
// clickable row per conversation (name, last message, unread count).
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a plain column of text rows that setDataSource clears and rebuilds in full, while the
 * kit's ConversationListLayout is a RecyclerView fed by an adapter.
 */
public class ConversationListLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo messageInfo);
    }

    private final List<ConversationInfo> dataSource = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ConversationListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public List<ConversationInfo> getDataSource() {
        return dataSource;
    }

    void setDataSource(List<V2TIMConversation> conversations) {
        dataSource.clear();
        removeAllViews();
        for (V2TIMConversation c : conversations) {
            final ConversationInfo info = new ConversationInfo(c);
            final int position = dataSource.size();
            dataSource.add(info);
            V2TIMMessage last = c.getLastMessage();
            TextView row = new TextView(getContext());
            row.setText(info.getTitle() + "\n"
                    + (last.getTextElem() != null ? last.getTextElem().getText() : "[自定义消息]")
                    + (info.getUnRead() > 0 ? "  (" + info.getUnRead() + ")" : ""));
            row.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(v, position, info);
            });
            row.setOnLongClickListener(v -> {
                if (onItemLongClickListener != null) onItemLongClickListener.OnItemLongClick(v, position, info);
                return true;
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
