// Readable name of kotlin.Unit; INSTANCE is its single value.
package app.result;

public final class VoidResult {
   public static final VoidResult INSTANCE = new VoidResult();

   private VoidResult() {
   }
}
