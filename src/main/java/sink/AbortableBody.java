/*
 * Pairs an okio Sink that receives a body with a way to abort it.
 */
package sink;

import okio.Sink;

public interface AbortableBody {
  void abort();
  Sink body();
}
