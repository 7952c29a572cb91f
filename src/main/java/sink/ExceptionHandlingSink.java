/*
 * Wraps an okio Sink so that I/O failures go to a callback instead of being thrown. The first
 * IOException from write, flush or close marks the sink as failed and is passed to onException.
 * After that, close and flush do nothing and write throws data away, so the callback runs at most
 * once per instance.
 */
package sink;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public class ExceptionHandlingSink extends ForwardingSink {
   private boolean failed;
   private final Function1 onException;

   public ExceptionHandlingSink(Sink delegate, Function1 onException) {
      super(delegate);
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(delegate, "delegate");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onException, "onException");
      this.onException = onException;
   }

   @Override
   public void close() {
      // Once failed, the delegate is never closed, flushed or written to again.
      if (!this.failed) {
         try {
            super.close();
         } catch (IOException e) {
            this.failed = true;
            this.onException.invoke(e);
         }

      }
   }

   @Override
   public void flush() {
      if (!this.failed) {
         try {
            super.flush();
         } catch (IOException e) {
            this.failed = true;
            this.onException.invoke(e);
         }

      }
   }

   @Override
   public void write(Buffer source, long byteCount) throws IOException {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "source");
      // Skipping still uses up byteCount bytes from source, as a real write would, so callers see
      // the buffer advance normally.
      if (this.failed) {
         // Discard the data once the sink has failed.
         source.skip(byteCount);
      } else {
         try {
            super.write(source, byteCount);
         } catch (IOException e) {
            this.failed = true;
            this.onException.invoke(e);
         }

      }
   }
}
