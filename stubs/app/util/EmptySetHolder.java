// Readable name of kotlin.collections.EmptySet; EMPTY is emptySet().
package app.util;

import java.util.Set;

public final class EmptySetHolder {
   public static final Set EMPTY = kotlin.collections.SetsKt.emptySet();

   private EmptySetHolder() {
   }
}
