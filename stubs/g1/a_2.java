// Minified kotlin.jvm.functions.Function0; b is invoke.
package g1;

public interface a_2 extends kotlin.jvm.functions.Function0 {

   Object b();

   @Override
   default Object invoke() {
      return b();
   }
}
