// Readable name of f.i_2 (androidx.appcompat.app.AlertDialog.Builder); params is its AlertParams (f.DialogParams).
package f;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogBuilder extends i_2 {
   public final DialogParams params = new DialogParams();

   public AlertDialogBuilder(Context context) {
      super(context);
   }

   public AlertDialog.Builder setNegativeButton(CharSequence text) {
      return g(text);
   }

   @Override
   public AlertDialog create() {
      if (params.neutralButtonText != null) {
         setNeutralButton(params.neutralButtonText, params.neutralButtonListener);
      }
      return super.create();
   }
}
