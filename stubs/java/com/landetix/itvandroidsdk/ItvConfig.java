/*
 * Stand-in for the landetix ITV competitions SDK's ItvConfig (not served): keeps the environment
 * the app chose.
 */
package com.landetix.itvandroidsdk;

public final class ItvConfig {

    private static Environment environment = Environment.PRODUCTION;

    public static void setEnvironment(Environment environment) {
        ItvConfig.environment = environment;
    }
}
