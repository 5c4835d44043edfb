// Readable name of kotlin.text.StringsKt string helpers; hands on to them.
package app.range;

import kotlin.text.StringsKt;

public final class StringUtils {

   private StringUtils() {
   }

   public static boolean isBlank(String text) {
      return StringsKt.isBlank(text);
   }

   public static boolean contains(String text, String other) {
      return StringsKt.contains(text, other, false);
   }

   public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
      return StringsKt.endsWith(text, suffix, ignoreCase);
   }

   // the whole text when the delimiter is missing
   public static String substringBefore(String text, String delimiter) {
      return StringsKt.substringBefore(text, delimiter, text);
   }

   public static String replace(String text, String oldValue, String newValue) {
      return StringsKt.replace(text, oldValue, newValue, false);
   }

   public static CharSequence trim(String text) {
      return StringsKt.trim((CharSequence) text);
   }

   // lastIndexOf('.')
   public static int lastDotIndex(String text) {
      return StringsKt.lastIndexOf(text, '.', text.length() - 1, false);
   }

   // File.extension: the text after the last '.', or missing
   public static String extensionOf(String name, String missing) {
      return StringsKt.substringAfterLast(name, '.', missing);
   }
}
