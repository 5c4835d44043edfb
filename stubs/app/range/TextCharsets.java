// Readable name of kotlin.text.Charsets; DEFAULT is its UTF_8.
package app.range;

import java.nio.charset.Charset;

public final class TextCharsets {
   public static final Charset DEFAULT = kotlin.text.Charsets.UTF_8;

   private TextCharsets() {
   }
}
