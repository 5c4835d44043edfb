// Minified kotlin.jvm.internal.FunctionReferenceImpl; c is the bound receiver.
package h1;

public abstract class g_2 extends kotlin.jvm.internal.FunctionReferenceImpl {
   protected final Object c;

   public g_2(int arity, Object receiver, Class owner, String name, String signature) {
      super(arity, receiver, owner, name, signature, 0);
      this.c = receiver;
   }
}
