// Readable name of kotlin.collections.EmptyList; EMPTY is emptyList().
package app.util;

import java.util.List;

public final class EmptyFileList {
   public static final List EMPTY = kotlin.collections.CollectionsKt.emptyList();

   private EmptyFileList() {
   }
}
