/*
 * Hands each task, wrapped by createTask, to the single-threaded scheduler in ThreadUtils. Tasks
 * run one at a time in posting order, and a thrown exception is logged rather than stopping later
 * tasks.
 */
package util;

/** Runs tasks one after another, in the order posted, on the scheduler's thread. */
public final class Scheduler {
    private Scheduler() {
    }

    public static void post(String name, Runnable task) {
        ThreadUtils.scheduler.execute(ThreadUtils.createTask(name, task, "", 0, 0));
    }
}
