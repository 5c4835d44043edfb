package app.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.transfer.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The station's manifest helper: counts the media categories for /api/manifest and keeps the
 * files received while the service runs.
 */
public final class StationNotificationHelper {

   public final Context context;

   /** Files received through the station, oldest first. */
   public final List received = new ArrayList();

   public StationNotificationHelper(Context context) {
      this.context = context;
   }

   /**
    * Counts the rows of one MediaStore collection and sums their sizes. A missing permission or
    * provider gives a category with count 0 and size 0.
    */
   public final Category buildCategory(Uri uri, String id, String name) {
      int count = 0;
      long size = 0;
      try {
         Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, null, null, null);
         if (cursor != null) {
            try {
               while (cursor.moveToNext()) {
                  count++;
                  size += cursor.getLong(0);
               }
            } finally {
               cursor.close();
            }
         }
      } catch (Throwable error) {
         return new Category(id, name, 0, 0);
      }
      return new Category(id, name, count, size);
   }

   public final synchronized void record(File file) {
      received.add(file);
   }
}
