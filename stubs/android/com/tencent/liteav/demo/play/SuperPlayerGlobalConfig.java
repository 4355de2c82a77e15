// Stand-in for Tencent's SuperPlayer demo SuperPlayerGlobalConfig; not the real player: a
// singleton holding the settings.
package com.tencent.liteav.demo.play;

public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig instance = new SuperPlayerGlobalConfig();

    public int maxCacheItem = 5;
    public boolean enableHWAcceleration = true;
    public boolean enableFloatWindow = true;
    public int renderMode = 0;

    public static SuperPlayerGlobalConfig getInstance() {
        return instance;
    }
}
