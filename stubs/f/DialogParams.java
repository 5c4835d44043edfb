// Readable name of androidx.appcompat.app.AlertController.AlertParams (as f.e_2): the neutral button's text and listener.
package f;

import android.content.DialogInterface;

public final class DialogParams {
   public CharSequence neutralButtonText;
   public DialogInterface.OnClickListener neutralButtonListener;
}
