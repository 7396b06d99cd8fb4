/*
 * Stand-in for the landetix ITV competitions SDK's Environment (not served): the backends the SDK
 * can be pointed at.
 */
package com.landetix.itvandroidsdk;

public enum Environment {
    PRODUCTION, STAGE, TEST
}
