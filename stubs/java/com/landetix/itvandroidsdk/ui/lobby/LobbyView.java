/*
 * Stand-in for the landetix ITV competitions SDK's LobbyView (not served), the view that loads and
 * lists the competitions of the configured environment. The competitions backend is not on this
 * host, so every load ends, on the main looper, in the callback's onError, as the real view does
 * when it cannot reach it; the view stays empty.
 */
package com.landetix.itvandroidsdk.ui.lobby;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LobbyView extends FrameLayout {

    public LobbyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadCompetitions(final LobbyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }
}
