// Stand-in for the video player library's preview (seek thumbnail) player manager (the library is
// not served by any registry). The stand-in opens no preview player, so there is nothing to free.
package com.shuyu.gsyvideoplayer;

public class GSYPreViewManager {
    private static final GSYPreViewManager INSTANCE = new GSYPreViewManager();

    public static GSYPreViewManager instance() {
        return INSTANCE;
    }

    public void releaseMediaPlayer() {
    }
}
