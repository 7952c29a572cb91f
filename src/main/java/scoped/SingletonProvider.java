/*
 * Caches the first value a delegate provider returns, using double-checked locking on volatile
 * fields so concurrent callers share one result. It then drops the delegate reference.
 */
package scoped;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

/**
 * Simple scoped {@link javax.inject.Provider Provider} that lazily initializes an instance and caches it for future requests.
 * After initialization the delegate is discarded.
 */
public final class SingletonProvider implements javax.inject.Provider {
  /**
   * Sentinel distinct from any provided value, so a null result still counts as initialized.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile javax.inject.Provider delegate;
  private volatile Object instance = UNINITIALIZED;

  private SingletonProvider(javax.inject.Provider delegate) {
    this.delegate = delegate;
  }

  public static javax.inject.Provider of(javax.inject.Provider provider) {
    Preconditions.checkNotNull(provider);
    // Providers that are already wrapped are returned as is, so caching is not layered twice.
    if (provider instanceof SingletonProvider) {
      return provider;
    }
    return new SingletonProvider(provider);
  }

  public static Object checkRecursiveResult(Object first, Object second) {
    if (first != UNINITIALIZED && first != second) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + first
              + " & "
              + second
              + ". This is likely "
              + "due to a circular dependency.");
    }
    return second;
  }

  @Override
  public Object get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // Re-reads instance because a recursive get inside delegate.get may already have stored
          // a value. A different result then throws; an identical one is kept.
          instance = checkRecursiveResult(instance, result);
          delegate = null;
        }
      }
    }
    return result;
  }
}
