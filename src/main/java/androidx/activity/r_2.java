package androidx.activity;

/**
 * The minified name of TaskRunnable.
 */
public final class r_2 extends TaskRunnable {
   public r_2(Object activity, int kind, Object arg) {
      super(activity, kind, arg);
   }
}
