package strategy;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/**
 * Creates the {@link Transition} to use for a request.
 */
public interface StrategyFactory {
  /**
   * Create a Transition for the given request context.
   */
  Transition create(DataSource dataSource, boolean isFirstResource);
}
