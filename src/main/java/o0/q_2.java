package o0;

/**
 * The main screen's file order; the same comparator as app.sort.ComparatorFactory.
 */
public final class q_2 extends app.sort.ComparatorFactory {

   public q_2(int kind) {
      super(kind);
   }
}
