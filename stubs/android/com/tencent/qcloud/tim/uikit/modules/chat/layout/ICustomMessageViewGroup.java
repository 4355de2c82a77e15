// Stand-in for Tencent TUIKit's ICustomMessageViewGroup; not the real kit: the row a custom
// message's view is drawn into.
package com.tencent.qcloud.tim.uikit.modules.chat.layout;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}
