// Minified kotlin.jvm.internal.Lambda; hands the arity on to it.
package h1;

public abstract class h_2 extends kotlin.jvm.internal.Lambda {

   public h_2(int arity) {
      super(arity);
   }
}
