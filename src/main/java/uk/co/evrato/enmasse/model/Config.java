/*
 * Typed configuration holding the connect and inactivity timeouts plus a list of connection
 * methods, each with a type, host list, plain and secure ports and a driver section. The fields
 * have no setters, and every getter returns the stored value as is, including the arrays, which
 * are not copied.
 */
package uk.co.evrato.enmasse.model;

public class Config {

    private int connect_timeout;
    private int inactivity_timeout;
    /**
     * Each element describes one way to connect; callers share this array and any change they make
     * is seen by all.
     */
    private ConfigMethod[] methods;

    public int getInactivityTimeout() {
        return inactivity_timeout;
    }

    public int getConnectTimeout() {
        return connect_timeout;
    }

    public ConfigMethod[] getMethods() {
        return methods;
    }

    public static class ConfigMethod {

        private String type;
        private String[] hosts;
        private int port;
        private int secure_port;
        private ConfigDriver driver;

        public String getType() {
            return type;
        }

        public String[] getHosts() {
            return hosts;
        }

        public int getPort() {
            return port;
        }

        public int getSecurePort() {
            return secure_port;
        }

        public ConfigDriver getDriver() {
            return driver;
        }

        public static class ConfigDriver {

            /**
             * Retry count and retry delay are stored as strings rather than numbers, so any caller
             * must parse them.
             */
            private String request_retries;
            private String request_retry_delay;

            public String getRequestRetryDelay() {
                return request_retry_delay;
            }

            public String getRequestRetries() {
                return request_retries;
            }
        }
    }
}
