package com.sybenor.android.sdk.event;

/**
 * One SDK log line, broadcast by EventLogger for the apps that show the SDK's log.
 */
public class LogEvent {
    public final String message;

    public LogEvent(String message) {
        this.message = message;
    }
}
