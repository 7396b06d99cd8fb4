/*
 * Carries one message made of a channel, a class string, a timestamp and a body, assembled through
 * the nested Builder; toString joins the four parts with slashes.
 */
package uk.co.evrato.enmasse.model;

import uk.co.evrato.enmasse.util.Misc;

public class Message {

    private String channel;
    private String klass;
    private long timestamp;
    private String body;

    /**
     * Copies the builder's fields as they are. If build runs before any header call, channel and
     * klass stay null and timestamp stays 0.
     */
    public Message(Builder builder) {
        this.channel = builder.channel;
        this.klass = builder.klass;
        this.timestamp = builder.timestamp;
        this.body = builder.body;
    }

    public String getChannel() {
        return channel;
    }

    public String getKlass() {
        return klass;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // For example, channel "c", klass "k", timestamp 5 and body "b" give "c/k/5/b"; a null
        // body prints as "null".
        return channel + Misc.SLASH + klass + Misc.SLASH + timestamp + Misc.SLASH + body;
    }

    public static class Builder {

        private String channel;
        private String klass;
        private long timestamp;
        private String body;

        public Builder header(String channel, String klass) {
            this.channel = channel;
            this.klass = klass;
            // Whole seconds, because integer division truncates: 12999 ms becomes 12.
            this.timestamp = System.currentTimeMillis() / 1000;
            return this;
        }

        public Builder header(String channel, String klass, long timestamp) {
            this.channel = channel;
            this.klass = klass;
            this.timestamp = timestamp;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Message build() {
            return new Message(this);
        }
    }
}
