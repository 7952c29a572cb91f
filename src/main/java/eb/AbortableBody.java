package eb;

import qb.b0_2;

/**
 * Implementations supply the body to write to and a way to abort.
 */
public interface AbortableBody {
  void abort();
  b0_2 body();
}
