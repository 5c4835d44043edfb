package androidx.activity;

import com.velvovan.lantransfer.MainActivity;

/**
 * App Runnable that R8 merged into this package. kind 5 repaints MainActivity's port button after
 * the station was switched on or off.
 */
public final class m_2 implements Runnable {

   public final int kind;
   public final Object target;

   public m_2(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      // kind 5 is the only one built in the project.
      ((MainActivity) this.target).updateServiceStatus();
   }
}
