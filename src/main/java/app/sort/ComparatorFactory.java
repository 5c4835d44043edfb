package app.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Order of the received-files lists: kind 1 sorts the web list (/api/list) and kind 2 the main
 * screen's list (as o0.q_2). Both put the newest file first by modification time.
 */
public class ComparatorFactory implements Comparator<File> {

   public final int kind;

   public ComparatorFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(File a, File b) {
      return Long.compare(b.lastModified(), a.lastModified());
   }
}
