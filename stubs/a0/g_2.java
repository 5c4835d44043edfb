// Minified androidx.core.content.ContextCompat.startForegroundService; hands on to it.
package a0;

import android.content.Context;
import android.content.Intent;

public final class g_2 {

   private g_2() {
   }

   public static void h(Context context, Intent intent) {
      androidx.core.content.ContextCompat.startForegroundService(context, intent);
   }
}
