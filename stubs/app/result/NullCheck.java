// Readable name of kotlin.Result.exceptionOrNull for values from createFailure (kotlin.Result.Failure).
package app.result;

import kotlin.Result;

public final class NullCheck {

   private NullCheck() {
   }

   public static Throwable exceptionOrNull(Object result) {
      return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
   }
}
