/*
 * Routes a click on the app detail screen by index: 0 closes the activity, 1 starts an export
 * without installing, and any other index exports and then installs.
 */
package app.transfer;

import android.view.View;

import com.velvovan.lantransfer.AppDetailActivity;

public final class AppDetailClickListener implements View.OnClickListener {

   public final AppDetailActivity activity;
   public final int index;

   public AppDetailClickListener(AppDetailActivity activity, int index) {
      this.index = index;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.index) {
         case 0:
            this.activity.finish();
            return;
         case 1:
            this.activity.startExport(false);
            return;
         default:
            this.activity.startExport(true);
      }
   }
}
