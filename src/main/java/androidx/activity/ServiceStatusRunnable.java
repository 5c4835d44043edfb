package androidx.activity;

import com.velvovan.lantransfer.MainActivity;

/**
 * App Runnable that R8 merged into this package: repaints MainActivity's port button after the
 * station was switched on or off.
 */
public final class ServiceStatusRunnable implements Runnable {

   public final Object target;

   public ServiceStatusRunnable(Object target) {
      this.target = target;
   }

   @Override
   public final void run() {
      ((MainActivity) this.target).updateServiceStatus();
   }
}
