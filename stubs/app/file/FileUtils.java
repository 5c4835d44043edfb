// Readable name of kotlin.io.FilesKt.copyTo; hands on to it.
package app.file;

import java.io.File;

public final class FileUtils {

   private FileUtils() {
   }

   // copyTo(target, overwrite = true)
   public static File copy(File source, File target) {
      return kotlin.io.FilesKt.copyTo(source, target, true, 8192);
   }
}
