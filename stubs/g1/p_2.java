// Minified kotlin.jvm.functions.Function2; c is invoke.
package g1;

public interface p_2 extends kotlin.jvm.functions.Function2 {

   Object c(Object a, Object b);

   @Override
   default Object invoke(Object a, Object b) {
      return c(a, b);
   }
}
