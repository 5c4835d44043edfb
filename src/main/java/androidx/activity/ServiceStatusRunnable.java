package androidx.activity;

import com.velvovan.lantransfer.MainActivity;

/**
 * Repaints MainActivity's port button after the station was switched on or off.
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
