// Minified outline of ContentResolver.loadThumbnail(uri, size, null) (API 29); hands on to it.
package a0;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import java.io.IOException;

public final class c_2 {

   private c_2() {
   }

   public static Bitmap a(ContentResolver resolver, Uri uri, Size size) throws IOException {
      return resolver.loadThumbnail(uri, size, null);
   }
}
