// Readable name of kotlin.jvm.internal.Lambda: the same thing as h1.h_2.
package app.collect;

public abstract class LambdaBase extends h1.h_2 {

   public LambdaBase(int arity) {
      super(arity);
   }
}
