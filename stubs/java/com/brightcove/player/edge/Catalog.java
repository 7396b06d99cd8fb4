/*
 * Stand-in for the Brightcove player SDK's Catalog (not served), which asks Brightcove's Playback
 * API for a video. That service is not on this host, so every request ends, on the main looper,
 * in the listener's onError, as the real catalog does when it cannot reach it.
 */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import com.brightcove.player.event.EventEmitter;

public class Catalog {

    private final String accountId;

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.accountId = accountId;
    }

    public void findVideoByID(String videoId, Map<String, Object> parameters, VideoListener listener) {
        fail("video " + videoId, listener);
    }

    public void findVideoByReferenceID(String referenceId, Map<String, Object> parameters, VideoListener listener) {
        fail("reference " + referenceId, listener);
    }

    private void fail(final String what, final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("Brightcove Playback API unreachable: account " + accountId + ", " + what);
            }
        });
    }
}
