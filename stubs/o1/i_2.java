// Minified kotlin.text.StringsKt; hands on to it (R8 put some int arguments first).
package o1;

import java.util.List;

import kotlin.text.StringsKt;

public final class i_2 {

   private i_2() {
   }

   public static boolean S0(CharSequence text) {
      return StringsKt.isBlank(text);
   }

   public static boolean b1(String text, String prefix) {
      return StringsKt.startsWith(text, prefix, false);
   }

   public static boolean L0(String text, String suffix, boolean ignoreCase) {
      return StringsKt.endsWith(text, suffix, ignoreCase);
   }

   public static String X0(String text, String oldValue, String newValue) {
      return StringsKt.replace(text, oldValue, newValue, false);
   }

   // substringAfterLast(name, '.', missing): the file extension
   public static String e1(String name, String missing) {
      return StringsKt.substringAfterLast(name, '.', missing);
   }

   public static String h1(String text, String delimiter) {
      return StringsKt.substringBeforeLast(text, delimiter, text);
   }

   public static String f1(String text, String delimiter) {
      return StringsKt.substringBefore(text, delimiter, text);
   }

   public static CharSequence i1(CharSequence text) {
      return StringsKt.trim(text);
   }

   public static List a1(CharSequence text, char[] delimiters) {
      return StringsKt.split(text, delimiters, false, 0);
   }

   public static int P0(CharSequence text, char c) {
      return StringsKt.indexOf(text, c, 0, false);
   }

   // indexOf(text, other, startIndex, ignoreCase); the mask is dropped
   public static int Q0(CharSequence text, String other, int startIndex, boolean ignoreCase, int mask) {
      return StringsKt.indexOf(text, other, startIndex, ignoreCase);
   }

   // regionMatches(text, thisOffset, other, otherOffset, length, ignoreCase), ints first
   public static boolean V0(int thisOffset, int otherOffset, int length, String text, String other, boolean ignoreCase) {
      return StringsKt.regionMatches(text, thisOffset, other, otherOffset, length, ignoreCase);
   }

   public static void Y0(int limit) {
      StringsKt.requireNonNegativeLimit(limit);
   }

   // split(text, delimiter, ignoreCase, limit), limit first
   public static List Z0(int limit, CharSequence text, String delimiter, boolean ignoreCase) {
      return StringsKt.split(text, new String[]{delimiter}, ignoreCase, limit);
   }
}
