// Stand-in for Tencent TUIKit's MessageInfoUtil; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        // Only wraps it; TUIKit also sets type, time, text.
        return new MessageInfo(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    public static MessageInfo buildCustomMessage(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        return new MessageInfo(V2TIMManager.getMessageManager().createCustomMessage(bytes));
    }
}
