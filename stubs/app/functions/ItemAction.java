// Readable name of kotlin.jvm.functions.Function1 for implementers that override invoke; e hands on to invoke so it fits g1.l_2 fields.
package app.functions;

// Implementers override invoke (g1.l_2's default invoke calls e, so one of the two must be overridden).
public interface ItemAction extends g1.l_2 {

   @Override
   default Object e(Object value) {
      return invoke(value);
   }
}
