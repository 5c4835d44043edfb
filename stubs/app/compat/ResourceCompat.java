// Readable name of androidx.core.content.ContextCompat.getColor; hands on to it.
package app.compat;

import android.content.Context;

public final class ResourceCompat {

   private ResourceCompat() {
   }

   public static int getColor(Context context, int id) {
      return androidx.core.content.ContextCompat.getColor(context, id);
   }
}
