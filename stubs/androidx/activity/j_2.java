// R8 outline of a three-part string concatenation (StringBuilder append, append, append); hands on to it.
package androidx.activity;

public final class j_2 {

   private j_2() {
   }

   public static String d(String a, String b, String c) {
      return new StringBuilder().append(a).append(b).append(c).toString();
   }
}
