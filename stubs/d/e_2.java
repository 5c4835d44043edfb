// Minified androidx.activity.result.contract.ActivityResultContracts.OpenMultipleDocuments (the int is R8's class id).
package d;

import androidx.activity.result.contract.ActivityResultContracts;

public class e_2 extends ActivityResultContracts.OpenMultipleDocuments {

   public e_2(int id) {
   }
}
