// Minified kotlin.text.StringsKt.toIntOrNull; hands on to it.
package o1;

import kotlin.text.StringsKt;

public final class g_2 {

   private g_2() {
   }

   public static Integer J0(String text) {
      return StringsKt.toIntOrNull(text);
   }
}
