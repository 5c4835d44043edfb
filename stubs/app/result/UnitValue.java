// Readable name of kotlin.Unit; INSTANCE is its single value.
package app.result;

public final class UnitValue {
   public static final UnitValue INSTANCE = new UnitValue();

   private UnitValue() {
   }
}
