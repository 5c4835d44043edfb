// Minified androidx.appcompat.app.AlertController.AlertParams; k and l are the neutral button's text and listener.
package f;

import android.content.DialogInterface;

public class e_2 {
   public CharSequence k;
   public DialogInterface.OnClickListener l;
}
