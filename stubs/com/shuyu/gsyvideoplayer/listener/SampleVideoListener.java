// Stand-in for the video player library's playback callback adapter (the library is not served by
// any registry); onVideoSizeChanged(float) is the callback the app's VideoView adds.
package com.shuyu.gsyvideoplayer.listener;

public class SampleVideoListener {
    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }

    /** ratio = video width / height, as the decoder reports it. */
    public void onVideoSizeChanged(float ratio) {
    }
}
