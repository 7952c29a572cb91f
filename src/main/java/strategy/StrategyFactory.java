package strategy;

import request.RequestContext;

/**
 * Creates the {@link Acceptor} to use for a request.
 */
public interface StrategyFactory {
  /**
   * Create an Acceptor for the given request context.
   */
  Acceptor create(RequestContext context, boolean hasListener);
}
