package eb;

import java.io.IOException;

import la.l_2;

import qb.b0_2;
import qb.f_2;
import qb.k_2;

/**
 * After the first IOException the sink stops touching the delegate. Close and flush do nothing,
 * and writes are consumed and dropped.
 */
public class ExceptionHandlingSink extends k_2 {
   private boolean failed;
   private final l_2 onException;

   public ExceptionHandlingSink(b0_2 delegate, l_2 onException) {
      super(delegate);
      ma.l_2.f(delegate, "delegate");
      ma.l_2.f(onException, "onException");
      this.onException = onException;
   }

   @Override
   public void close() {
      // Once failed, close does not retry the delegate's close.
      if (!this.failed) {
         try {
            if (false) {
               throw (IOException) null;
            }
            super.close();
         } catch (IOException e) {
            // The flag is set before the callback runs, so onException fires at most once, even if
            // the callback calls back into this sink.
            this.failed = true;
            this.onException.k(e);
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
            this.onException.k(e);
         }

      }
   }

   @Override
   public void write(f_2 source, long byteCount) {
      ma.l_2.f(source, "source");
      // Dropped data is still consumed from the source, so callers see the write as complete.
      if (this.failed) {
         // Discard the data once the sink has failed.
         source.a(byteCount);
      } else {
         try {
            super.write(source, byteCount);
         } catch (IOException e) {
            this.failed = true;
            this.onException.k(e);
         }

      }
   }
}
