// Minified kotlin.Result.exceptionOrNull for values from x0.a_2.F.
package v0;

public final class d_2 {

   private d_2() {
   }

   public static Throwable a(Object result) {
      return result instanceof c_2 ? ((c_2) result).a : null;
   }
}
