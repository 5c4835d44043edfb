// Minified kotlin.text.StringsKt.take (count first); hands on to it.
package o1;

import kotlin.text.StringsKt;

public final class j_2 {

   private j_2() {
   }

   public static String k1(int n, String text) {
      return StringsKt.take(text, n);
   }
}
