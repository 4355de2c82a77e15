// Stand-in for Tencent TUIKit's chat InputLayout; not the real kit: a text box and a send button
// (ChatLayout.initDefault wires the button). chatStart false means a robot answers first.
package com.tencent.qcloud.tim.uikit.modules.chat.layout;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputLayout extends LinearLayout {
    private final EditText inputText;
    private final Button sendButton;
    private boolean chatStart = true;

    public InputLayout(Context context) {
        super(context);
        inputText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton);
    }

    public EditText getInputText() {
        return inputText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public boolean isChatStart() {
        return chatStart;
    }

    public void setChatStart(boolean chatStart) {
        this.chatStart = chatStart;
    }
}
