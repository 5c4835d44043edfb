// Minified kotlin.jvm.internal.Ref.LongRef; b is element.
package h1;

public final class k_2 {
   public long b;
}
