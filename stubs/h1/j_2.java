// Minified kotlin.jvm.internal.Ref.IntRef; b is element.
package h1;

public final class j_2 {
   public int b;
}
