// Minified kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10); hands on to it.
package w0;

import kotlin.collections.CollectionsKt;

public final class j_2 {

   private j_2() {
   }

   public static int H0(Iterable items) {
      return CollectionsKt.collectionSizeOrDefault(items, 10);
   }
}
