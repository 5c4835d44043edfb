// Minified kotlin.jvm.functions.Function1; e is invoke.
package g1;

public interface l_2 extends kotlin.jvm.functions.Function1 {

   Object e(Object value);

   @Override
   default Object invoke(Object value) {
      return e(value);
   }
}
