// Minified kotlin.Unit; a is its single value.
package v0;

public final class g_2 {
   public static final g_2 a = new g_2();

   private g_2() {
   }
}
