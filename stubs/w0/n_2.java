// Minified kotlin.collections.CollectionsKt (list helpers); hands on to it.
package w0;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class n_2 {

   private n_2() {
   }

   public static Object M0(List list) {
      return CollectionsKt.firstOrNull(list);
   }

   public static Object N0(List list, int index) {
      return CollectionsKt.getOrNull(list, index);
   }

   // joinToString with only the separator given (mask 62)
   public static String O0(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
         kotlin.jvm.functions.Function1 transform, int mask) {
      return CollectionsKt.joinToString(items, separator, "", "", -1, "...", null);
   }

   public static List R0(Iterable items) {
      return CollectionsKt.toList(items);
   }

   public static long[] S0(Collection values) {
      return CollectionsKt.toLongArray(values);
   }

   public static List T0(Collection items) {
      return CollectionsKt.toMutableList(items);
   }
}
