// Minified kotlinx.coroutines completion handler, invoke(Throwable); a is invoke.
package p1;

public interface q_2 {

   void a(Throwable cause);
}
