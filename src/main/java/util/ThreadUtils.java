/*
 * Owns one single-threaded scheduled executor, plus the createTask wrapper that both it and the
 * pool in ThreadPools use. The wrapper renames the running thread to the task name and runs the
 * task. It logs any Throwable, then restores the old name and logs the elapsed milliseconds.
 */
package util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The scheduler of delayed and repeated work, and the wrapper every scheduled task runs in. */
public final class ThreadUtils {
    /**
     * There is one thread, so everything scheduled here runs in turn, and a slow task delays every
     * later one.
     */
    public static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new ThreadPools.NamedThreadFactory("ThreadUtils_scheduler"));

    private ThreadUtils() {
    }

    /**
     * Wraps a task so that it runs under its name, logs how long it took under the metric prefix,
     * and logs what it throws instead of ending its schedule (delay and period in ms are logged).
     */
    public static Runnable createTask(final String name, final Runnable task, final String metricPrefix,
                                      final long delay, final long period) {
        return new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String oldName = thread.getName();
                thread.setName(name);
                long start = System.currentTimeMillis();
                try {
                    task.run();
                } catch (Throwable t) {
                    Log.error("ThreadUtils", "Task " + name + " failed", t);
                } finally {
                    // Restoring the name in finally keeps a pooled thread from carrying the last
                    // task's name while idle or while running the next task.
                    thread.setName(oldName);
                    // With the empty prefix and zeros that Scheduler and ThreadPools pass, a line
                    // reads like "load=12ms (delay 0ms, period 0ms)".
                    Log.debug("ThreadUtils", metricPrefix + name + "=" + (System.currentTimeMillis() - start)
                            + "ms (delay " + delay + "ms, period " + period + "ms)", null);
                }
            }
        };
    }
}
