package androidx.emoji2.text;

/**
 * The minified name of ActionRunnable.
 */
public final class m_2 extends ActionRunnable {
   public m_2(Object first, Object second, Object third, int kind) {
      super(first, second, third, kind);
   }
}
