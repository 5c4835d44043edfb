// Readable name of kotlin.text.StringsKt.take (count first); hands on to it.
package text;

public final class TextHelpers {

   private TextHelpers() {
   }

   public static String take(int n, String text) {
      return kotlin.text.StringsKt.take(text, n);
   }
}
