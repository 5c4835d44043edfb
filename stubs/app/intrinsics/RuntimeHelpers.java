// HTML escaping; hands on to android.text.TextUtils.htmlEncode.
package app.intrinsics;

public final class RuntimeHelpers {

   private RuntimeHelpers() {
   }

   public static String escapeHtml(String text) {
      return android.text.TextUtils.htmlEncode(text);
   }
}
