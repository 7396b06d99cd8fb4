/*
 * Stand-in for the Google VR SDK's VrVideoEventListener (not served): the events of VrVideoView,
 * each doing nothing unless overridden.
 */
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }

    public void onCompletion() {
    }
}
