// Readable name of kotlin.text.StringsKt.toLongOrNull; hands on to it.
package app.range;

public final class NumberParser {

   private NumberParser() {
   }

   public static Long parseLongOrNull(String text) {
      return kotlin.text.StringsKt.toLongOrNull(text);
   }
}
