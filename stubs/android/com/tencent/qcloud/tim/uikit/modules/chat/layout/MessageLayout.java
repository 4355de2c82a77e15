// Stand-in for Tencent TUIKit's chat MessageLayout; not the real kit: a column with one row per
// message (text, or a custom message drawn by the app's listener).
package com.tencent.qcloud.tim.uikit.modules.chat.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * This is a plain column that show() empties and rebuilds in full on each call, while the kit's
 * MessageLayout is a recycling RecyclerView list.
 */
public class MessageLayout extends LinearLayout {
    public interface OnCustomMessageDrawListener {
        void onDraw(ICustomMessageViewGroup parent, MessageInfo info);
    }

    private static class CustomRow extends FrameLayout implements ICustomMessageViewGroup {
        CustomRow(Context context) {
            super(context);
        }

        @Override
        public void addMessageContentView(View view) {
            addView(view);
        }
    }

    private OnCustomMessageDrawListener drawListener;
    private List<MessageInfo> shown;

    public MessageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnCustomMessageDrawListener(OnCustomMessageDrawListener listener) {
        drawListener = listener;
        if (shown != null) show(shown);
    }

    void show(List<MessageInfo> list) {
        shown = list;
        removeAllViews();
        for (MessageInfo info : list) {
            V2TIMMessage m = info.getTimMessage();
            if (m.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && drawListener != null) {
                CustomRow row = new CustomRow(getContext());
                drawListener.onDraw(row, info);
                addView(row);
            } else {
                TextView row = new TextView(getContext());
                row.setText(m.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT ? m.getTextElem().getText()
                        : new String(m.getCustomElem().getData(), StandardCharsets.UTF_8));
                row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
