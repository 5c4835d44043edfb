// Minified androidx.appcompat.app.AlertDialog.Builder; b is its params (f.e_2), applied when the dialog is made.
package f;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class i_2 extends AlertDialog.Builder {
   public final e_2 b = new e_2();

   public i_2(Context context) {
      super(context);
   }

   public AlertDialog.Builder i(CharSequence title) {
      return setTitle(title);
   }

   public AlertDialog.Builder f(CharSequence message) {
      return setMessage(message);
   }

   public AlertDialog.Builder h(CharSequence text, DialogInterface.OnClickListener listener) {
      return setPositiveButton(text, listener);
   }

   public AlertDialog.Builder g(CharSequence text) {
      return setNegativeButton(text, null);
   }

   public AlertDialog j() {
      return show();
   }

   @Override
   public AlertDialog create() {
      if (b.k != null) {
         setNeutralButton(b.k, b.l);
      }
      return super.create();
   }
}
