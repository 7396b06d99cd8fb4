package co.evrato.mercury.videoplayer.vast.model;

/**
 * The tracking events of a VAST linear ad, named as in the "event" attribute of its Tracking
 * elements.
 */
public enum TRACKING_EVENTS_TYPE {
    creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause, rewind,
    resume, fullscreen, exitFullscreen, expand, collapse, acceptInvitation, close, skip, progress
}
