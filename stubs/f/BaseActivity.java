// Readable name of f.m_2 (AppCompatActivity); registerForResult is its v.
package f;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class BaseActivity extends m_2 {

   public final ActivityResultLauncher registerForResult(ActivityResultCallback callback, ActivityResultContract contract) {
      return v(callback, contract);
   }
}
