package strategy;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public class NoOpStrategy implements Transition {
  static final NoOpStrategy instance = new NoOpStrategy();

  private static final StrategyFactory factory = new NoOpStrategyFactory();

  public static StrategyFactory getFactory() {
    return factory;
  }

  @Override
  public boolean transition(Object current, Transition.ViewAdapter adapter) {
    // Never accepts anything.
    return false;
  }

  /** A StrategyFactory that returns the NoOpStrategy. */
  public static class NoOpStrategyFactory implements StrategyFactory {
    @Override
    public Transition create(DataSource dataSource, boolean isFirstResource) {
      // The data source and first-resource flag are ignored; every request gets the same
      // stateless shared instance.
      return instance;
    }
  }
}
