// Minified androidx.appcompat.app.AppCompatActivity; v is registerForActivityResult with the arguments swapped.
package f;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

public class m_2 extends AppCompatActivity {

   public final ActivityResultLauncher v(ActivityResultCallback callback, ActivityResultContract contract) {
      return registerForActivityResult(contract, callback);
   }
}
