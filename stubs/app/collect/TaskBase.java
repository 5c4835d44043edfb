// Readable name of kotlin.jvm.internal.Lambda: the same thing as h1.h_2.
package app.collect;

public abstract class TaskBase extends h1.h_2 {

   public TaskBase(int arity) {
      super(arity);
   }
}
