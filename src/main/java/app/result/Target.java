package app.result;

import java.io.File;

/**
 * One file to send, with the key of the category it was exported for.
 */
public final class Target {
   public final String categoryKey;
   public final File file;

   public Target(String categoryKey, File file) {
      this.categoryKey = categoryKey;
      this.file = file;
   }
}
