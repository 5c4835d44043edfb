// Readable name of kotlin.collections.EmptyList; INSTANCE is emptyList().
package app.list;

import java.util.List;

public final class EmptyFileList {
   public static final List INSTANCE = kotlin.collections.CollectionsKt.emptyList();

   private EmptyFileList() {
   }
}
