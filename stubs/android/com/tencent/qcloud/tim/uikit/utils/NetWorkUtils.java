// Stand-in for Tencent TUIKit's NetWorkUtils; not the real kit. True once TUIKit.init has run.
package com.tencent.qcloud.tim.uikit.utils;

public class NetWorkUtils {
    public static boolean sIMSDKConnected = false;
}
