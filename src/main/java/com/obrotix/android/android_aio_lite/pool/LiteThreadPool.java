/*
 * Lazily builds one shared ThreadPoolExecutor on the first getExecutor call and returns that same
 * instance on later calls; the private constructor throws, so the class is only used through its
 * static method.
 */
package com.obrotix.android.android_aio_lite.pool;

import com.obrotix.android.android_aio_lite.utils.L;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>描述：线程池</p>
 */
public class LiteThreadPool {
    private static final String TAG = LiteThreadPool.class.getSimpleName();

    private LiteThreadPool() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Sizes scale with the CPU count: with 8 processors this gives 10 core threads and 40 maximum
     * threads.
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 2;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 4;
    private static final long KEEP_ALIVE_TIME = 60;


    private static ThreadPoolExecutor sExecutor;

    public static ThreadPoolExecutor getExecutor() {
        if (sExecutor == null) {
            // The work queue holds MAXIMUM_POOL_SIZE tasks; once it is full and all threads are
            // busy, DiscardOldestPolicy drops the oldest queued task to admit the new one.
            // Keep-alive is 60 milliseconds here, and it applies to core threads as well.
            sExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE_TIME,
                    TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<>(MAXIMUM_POOL_SIZE),
                    new ThreadPoolExecutor.DiscardOldestPolicy()
            );
            // 允许核心线程空闲超时后回收
            sExecutor.allowCoreThreadTimeOut(true);
        }

        L.d(TAG, "Get thread pool instance, active thread count: " + sExecutor.getActiveCount());
        return sExecutor;
    }
}
