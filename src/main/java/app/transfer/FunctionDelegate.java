package app.transfer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * kinds 0 and 1 both quote a CSV cell through DeviceExporter.quote. kind 2 passes the Throwable to
 * p1.q_2.a and returns Unit.INSTANCE.
 */
public final class FunctionDelegate extends FunctionReferenceImpl implements Function1 {

   // 2: forwards a Throwable, otherwise escapes a CSV cell
   public final int kind;

   public FunctionDelegate(int kind, Object delegate) {
      // The class, name and signature passed up must describe the same call that invoke makes for this
      // kind.
      super(1, delegate, kind == 2 ? p1.q_2.class : DeviceExporter.class, kind == 2 ? "invoke" : "csvCell", kind == 2 ? "invoke(Ljava/lang/Throwable;)V" : "csvCell(Ljava/lang/String;)Ljava/lang/String;", 0);
      this.kind = kind;
   }

   @Override
   public Object invoke(Object value) {
      switch(this.kind) {
         case 0:
            return DeviceExporter.quote((DeviceExporter)this.receiver, (String)value);
         case 1:
            return DeviceExporter.quote((DeviceExporter)this.receiver, (String)value);
         default:
            ((p1.q_2)this.receiver).a((Throwable)value);
            return Unit.INSTANCE;
      }
   }
}
