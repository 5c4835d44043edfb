// Minified kotlin.jvm.functions.Function3 with the typed progress signature; a is invoke.
package g1;

public interface q_2 extends kotlin.jvm.functions.Function3 {

   v0.g_2 a(Integer current, Integer total, String name);

   @Override
   default Object invoke(Object current, Object total, Object name) {
      return a((Integer) current, (Integer) total, (String) name);
   }
}
