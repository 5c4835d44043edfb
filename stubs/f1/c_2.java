// Minified kotlin.io.FilesKt.getExtension; hands on to it.
package f1;

import java.io.File;

public final class c_2 {

   private c_2() {
   }

   public static String I0(File file) {
      return kotlin.io.FilesKt.getExtension(file);
   }
}
