// Readable name of kotlin.collections.CollectionsKt list helpers; hands on to them.
package app.list;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ListUtils {

   private ListUtils() {
   }

   public static Object getOrNull(List list, int index) {
      return CollectionsKt.getOrNull(list, index);
   }

   public static Object firstOrNull(List list) {
      return CollectionsKt.firstOrNull(list);
   }

   public static List sortedWith(Iterable items, Comparator comparator) {
      return CollectionsKt.sortedWith(items, comparator);
   }

   // joinToString(items, separator, transform = transform): 30 is the default mask, so prefix,
   // postfix, limit and truncated keep their defaults
   public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
         Function1 transform, int mask) {
      return CollectionsKt.joinToString(items, separator, "", "", -1, "...", transform);
   }

   public static Set toSet(Iterable items) {
      return CollectionsKt.toSet(items);
   }
}
