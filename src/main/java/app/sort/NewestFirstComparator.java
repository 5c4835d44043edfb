package app.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Order of the received-files lists, both the web list (/api/list) and the main screen's list:
 * the newest file first by modification time.
 */
public final class NewestFirstComparator implements Comparator<File> {

   @Override
   public final int compare(File a, File b) {
      return Long.compare(b.lastModified(), a.lastModified());
   }
}
