// Minified kotlin.Result.Failure, as made by x0.a_2.F; a is the exception.
package v0;

public final class c_2 {
   public final Throwable a;

   public c_2(Throwable exception) {
      this.a = exception;
   }
}
