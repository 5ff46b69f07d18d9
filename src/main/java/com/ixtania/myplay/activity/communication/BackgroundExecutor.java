package com.ixtania.myplay.activity.communication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pool of background threads. Requests, cache checks and image work run here,
 * off the main thread. Tasks beyond the pool's threads wait in a queue.
 */
public final class BackgroundExecutor {

    private static final int THREADS = 8;

    private static ThreadPoolExecutor executor;

    private BackgroundExecutor() {
    }

    /**
     * The pool, created on the first call.
     */
    public static synchronized ExecutorService getInstance() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(THREADS, THREADS, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "BackgroundExecutor-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    /**
     * Runs the task on a pool thread.
     */
    public static void execute(Runnable task) {
        getInstance().execute(task);
    }

    /**
     * Drops the tasks still waiting in the queue; tasks already running go on. A dropped task that
     * is a Future is cancelled, so whoever waits on it hears of it.
     */
    public static void reset() {
        List<Runnable> waiting = new ArrayList<Runnable>();
        ((ThreadPoolExecutor) getInstance()).getQueue().drainTo(waiting);
        for (Runnable task : waiting) {
            if (task instanceof Future) {
                ((Future<?>) task).cancel(false);
            }
        }
    }
}
