// Stand-in for the video player library's screen-lock listener (the library is not served by any
// registry).
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
