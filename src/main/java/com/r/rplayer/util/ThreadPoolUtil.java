/*
 * Runs tasks on one static pool with 5 core threads. New threads are added, up to 100, only when
 * the 30-slot queue is full, and those extra threads end after 10 idle seconds.
 */
package com.r.rplayer.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
    private static int corePoolSize = 5;
    private static int maxPoolSize = 100;
    private static int keepAliveSeconds = 10;

    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(30);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            // Thread names carry a counter starting at 0.
            return new Thread(r, "myThreadPool thread:" + counter.getAndIncrement());
        }
    };

    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory,
            new RejectOldestHandler()
    );

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * When 100 threads are busy and the queue is full, the oldest queued task is silently dropped
     * and the new one is retried. After shutdown, the new task is dropped instead.
     */
    static class RejectOldestHandler extends ThreadPoolExecutor.DiscardOldestPolicy {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            super.rejectedExecution(r, e);
        }
    }
}
