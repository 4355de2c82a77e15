// Stand-in for Tencent's TUIKit: an in-process IM on top of the stand-in V2TIMManager; not the
// real kit. init marks the IM connected and tells the IMEventListeners (onConnected), and passes
// the logged-in user's conversation changes on as onRefreshConversation. Like a new process, a
// new application (each Robolectric test has one) starts with an empty IM.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class TUIKit {
    public static class Configs {
    }

    private static final Configs configs = new Configs();
    private static final List<IMEventListener> listeners = new ArrayList<>();
    private static Context appContext;

    private static final V2TIMConversationListener conversationListener = new V2TIMConversationListener() {
        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            for (IMEventListener l : new ArrayList<>(listeners)) l.onRefreshConversation(conversationList);
        }
    };

    public static void init(Context context, int sdkAppID, Configs configs) {
        if (appContext != context.getApplicationContext()) V2TIMManager.reset();
        appContext = context.getApplicationContext();
        NetWorkUtils.sIMSDKConnected = true;
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
        post(() -> {
            for (IMEventListener l : new ArrayList<>(listeners)) l.onConnected();
        });
    }

    public static Configs getConfigs() {
        return configs;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void login(String userID, String userSig, IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userID, userSig, wrap(callback));
    }

    public static void logout(IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(wrap(callback));
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** null removes every listener. */
    public static void removeIMEventListener(IMEventListener listener) {
        if (listener == null) listeners.clear();
        else listeners.remove(listener);
    }

    /** Stand-in only: the account signed in elsewhere; logs out and tells onForceOffline. */
    public static void forceOffline() {
        V2TIMManager.getInstance().logout(null);
        post(() -> {
            for (IMEventListener l : new ArrayList<>(listeners)) l.onForceOffline();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static V2TIMCallback wrap(IUIKitCallBack callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError("TUIKit", code, desc);
            }
        };
    }
}
