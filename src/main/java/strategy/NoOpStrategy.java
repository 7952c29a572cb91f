package strategy;

import request.RequestContext;

public class NoOpStrategy implements Acceptor {
  static final NoOpStrategy instance = new NoOpStrategy();

  private static final StrategyFactory factory = new NoOpStrategyFactory();

  public static StrategyFactory getFactory() {
    return factory;
  }

  @Override
  public boolean accepts(Object object, Subject subject) {
    // Never accepts anything.
    return false;
  }

  /** A StrategyFactory that returns the NoOpStrategy. */
  public static class NoOpStrategyFactory implements StrategyFactory {
    @Override
    public Acceptor create(RequestContext context, boolean isListener) {
      // The context and listener flag are ignored; every request gets the same stateless shared
      // instance.
      return instance;
    }
  }
}
