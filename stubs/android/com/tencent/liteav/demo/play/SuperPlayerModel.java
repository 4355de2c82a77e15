// Stand-in for Tencent's SuperPlayer demo SuperPlayerModel; not the real player.
package com.tencent.liteav.demo.play;

public class SuperPlayerModel {
    public String title;
    public String url;
}
