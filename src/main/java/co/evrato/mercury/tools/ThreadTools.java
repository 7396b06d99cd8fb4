/*
 * Holds two executors. One is a lazily created single-thread worker that callers can discard and
 * recreate; the other is a fixed one-thread scheduler for tasks that start after a random delay.
 */
package co.evrato.mercury.tools;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadTools {

    private static final ScheduledExecutorService delayExecutor = Executors.newScheduledThreadPool(1);
    private static final Random random = new Random();

    private static ScheduledExecutorService worker;

    private ThreadTools() {}

    public static ExecutorService getWorker() {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
        }
        return worker;
    }

    /**
     * After shutdownNow the field is cleared, so the next getWorker call builds a fresh executor.
     */
    public static void destroyWorker() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    public static void runWithRandomDelay(Runnable runnable, int maxDelay) {
        // maxDelay must be positive; for 5 the delay is 0 to 4 whole seconds. Delayed tasks share
        // one thread, so they run one at a time.
        int delaySeconds = random.nextInt(maxDelay);
        delayExecutor.schedule(runnable, delaySeconds, TimeUnit.SECONDS);
    }
}
