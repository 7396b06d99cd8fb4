/*
 * Stand-in for the Brightcove player SDK's CuePoint (not served): where in the video an ad or code
 * cue sits.
 */
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint {

    public enum PositionType {BEFORE, POINT_IN_TIME, AFTER}

    public enum CuePointType {AD, CODE}

    private final PositionType positionType;
    private final CuePointType type;
    private final Map<String, Object> properties;

    public CuePoint(PositionType positionType, CuePointType type, Map<String, Object> properties) {
        this.positionType = positionType;
        this.type = type;
        this.properties = properties;
    }
}
