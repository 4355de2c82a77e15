// Stand-in for Tencent TUIKit's TitleBarLayout; not the real kit: a row holding a title.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarLayout extends LinearLayout {
    private final TextView middleTitle;

    public TitleBarLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        middleTitle = new TextView(context);
        addView(middleTitle);
    }

    public TextView getMiddleTitle() {
        return middleTitle;
    }
}
