// Stand-in for PLDroidPlayer's PLOnPreparedListener; not the real player.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
