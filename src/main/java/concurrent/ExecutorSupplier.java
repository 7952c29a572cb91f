/*
 * One factory method that builds a single-thread executor from a thread factory and a
 * ThreadPolicy.
 */
package concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Creates executors for background work.
 */
public interface ExecutorSupplier {

    ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, ThreadPolicy policy);
}
