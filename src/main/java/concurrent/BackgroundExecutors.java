/*
 * Holds a process-wide executor supplier. By default it builds fixed-size pools whose idle threads
 * exit, wrapped so callers cannot reconfigure them. The field is volatile, so every read sees the
 * most recently written supplier.
 */
package concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the factory used to create executors for background work.
 */
public abstract class BackgroundExecutors {
    private static final ExecutorSupplier defaultFactory = new DefaultExecutorSupplier();
    private static volatile ExecutorSupplier factory = defaultFactory;


    public static ExecutorSupplier getFactory() {
        return factory;
    }


    private static class DefaultExecutorSupplier implements ExecutorSupplier {

        public ExecutorService createThreadPool(
                int corePoolSize, ThreadFactory threadFactory, ThreadPolicy policy) {
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    corePoolSize,
                    corePoolSize,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    threadFactory);
            // Lets even core threads exit after 60 idle seconds, so an unused pool holds no
            // threads. The unbounded queue means tasks beyond corePoolSize wait instead of being
            // rejected.
            executor.allowCoreThreadTimeOut(true);
            return Executors.unconfigurableExecutorService(executor);
        }

        @Override
        public ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, ThreadPolicy policy) {
            return createThreadPool(1, threadFactory, policy);
        }
    }
}
