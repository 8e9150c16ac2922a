/*
 * One cached pool of daemon threads runs fire-and-forget work. Each task is wrapped by
 * ThreadUtils.createTask, so it is named, timed and has its exceptions logged. NamedThreadFactory
 * is shared with the scheduler in ThreadUtils.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The shared pool that runs one-off background work, and the factory naming its threads. */
public final class ThreadPools {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks never wait in a queue
     * behind one another.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new NamedThreadFactory("ThreadPools"));

    private ThreadPools() {
    }

    /** Runs the task on the pool under the given name. */
    public static void execute(String name, Runnable task) {
        POOL.execute(ThreadUtils.createTask(name, task, "", 0, 0));
    }

    /** Makes daemon threads named after their pool, numbered from 1. */
    public static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        public NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // incrementAndGet starts at 1 and stays unique across threads, giving names like
            // "ThreadPools-1" and "ThreadPools-2". createTask renames the thread while a task
            // runs.
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so work still pending at exit may never
            // run.
            t.setDaemon(true);
            return t;
        }
    }
}
