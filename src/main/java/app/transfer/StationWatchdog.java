/*
 * A no-argument function whose kind chooses what invoke does to a StationService. Kind 0 restarts
 * the service with a manual-restart reason, and kind 1 starts its countdown. Any other kind runs a
 * blocking health-check loop that returns only when the service's stopped flag is set or the sleep
 * throws. invoke always returns Unit.INSTANCE after runWatchdog finishes.
 */
package app.transfer;

import com.velvovan.lantransfer.StationService;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StationWatchdog extends Lambda implements Function0 {

   public final int kind;
   public final StationService service;

   public StationWatchdog(StationService service, int kind) {
      super(0);
      this.kind = kind;
      this.service = service;
   }

   @Override
   public Object invoke() {
      this.runWatchdog();
      return Unit.INSTANCE;
   }

   public final void runWatchdog() {
      switch(this.kind) {
         case 0:
            StationService.restart(this.service, "手动重启");
            return;
         case 1:
            this.service.startCountdown();
            return;
         default:
            // Polls the server every 6 s and restarts it after two failed checks in a row
            while (true) {
               // Starting again from this outer loop after a restart resets misses to 0.
               int misses = 0;
               while (true) {
                  if (this.service.stopped) {
                     return;
                  }

                  try {
                     // Interrupting the sleeping thread ends the watchdog.
                     Thread.sleep(6000L);
                  } catch (Throwable interrupted) {
                     return;
                  }

                  // Checked again after sleeping, so a service stopped during the wait is neither
                  // probed nor restarted.
                  if (this.service.stopped) {
                     return;
                  }

                  Object alive;
                  try {
                     alive = StationService.isServerAlive(this.service);
                  } catch (Throwable error) {
                     alive = x0.a_2.F(error);
                  }
                  // A Failure result counts as not alive.
                  if (alive instanceof Failure) {
                     alive = Boolean.FALSE;
                  }

                  // E.g. fail, ok, fail leaves misses at 1; two false checks in a row, 6 s apart,
                  // trigger a restart.
                  if ((Boolean)alive) {
                     misses = 0;
                  } else {
                     misses++;
                  }

                  if (misses >= 2) {
                     try {
                        // A failed restart is not rethrown; polling continues with a fresh count.
                        StationService.restart(this.service, "自愈");
                     } catch (Throwable error) {
                        x0.a_2.F(error);
                     }
                     break;
                  }
               }
            }
      }
   }
}
