package uk.co.evrato.enmasse.util;

/*
 * backoff(attempt) = current_backoff
 *
 * Where current backoff will be increased by a factor of "backoffFactor" every time
 * trackFailure() is called. Once a certain threshold "maxBackoff" is passed, the
 * current backoff will be max out at maxBackoff.
 */
public final class Backoff {

    private long currentBackoff;
    /**
     * These are static but set by the instance initializer, so every new Backoff rewrites the
     * values shared by all instances.
     */
    private static float backoffFactor;
    private static long maxBackoff;

    {
        currentBackoff = 500L;
        backoffFactor = 1.5f;
        maxBackoff = 10000L;
    }

    public void reset() {
        currentBackoff = 500L;
    }

    public void trackSuccess() {
        currentBackoff = 500L;
    }

    public void trackFailure() {
        // Sequence from 500 ms: 750, 1125, 1687, 2530, 3795, 5692, 8538, then capped at 10000; the
        // cast truncates the fraction.
        currentBackoff = (long) Math.min(currentBackoff * backoffFactor, maxBackoff);
    }

    public long getBackoff() {
        return currentBackoff;
    }
}
