// Readable name of kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10); hands on to it.
package app.util;

public final class CollectionUtils {

   private CollectionUtils() {
   }

   public static int sizeOf(Iterable items) {
      return kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10);
   }
}
