// Readable name of kotlin.text.Charsets; UTF_8 is its UTF_8.
package app.range;

import java.nio.charset.Charset;

public final class CharsetConstants {
   public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;

   private CharsetConstants() {
   }
}
