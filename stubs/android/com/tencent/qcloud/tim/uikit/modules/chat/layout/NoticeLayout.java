// Stand-in for Tencent TUIKit's chat NoticeLayout; not the real kit: a hidden strip with two
// lines of text.
package com.tencent.qcloud.tim.uikit.modules.chat.layout;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeLayout extends LinearLayout {
    private final TextView content;
    private final TextView contentExtra;

    public NoticeLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        content = new TextView(context);
        contentExtra = new TextView(context);
        addView(content);
        addView(contentExtra);
    }

    public TextView getContent() {
        return content;
    }

    public TextView getContentExtra() {
        return contentExtra;
    }

    public void alwaysShow(boolean show) {
        if (show) setVisibility(VISIBLE);
    }
}
