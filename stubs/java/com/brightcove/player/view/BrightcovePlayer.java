/*
 * Stand-in for the Brightcove player SDK's BrightcovePlayer (not served): the activity base that
 * hosts brightcoveVideoView (set by the subclass before super.onCreate) and can go full screen.
 */
package com.brightcove.player.view;

import android.app.Activity;
import android.view.WindowManager;

public class BrightcovePlayer extends Activity {

    protected BaseVideoView brightcoveVideoView;

    public void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
