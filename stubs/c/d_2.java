// Minified androidx.activity.result.ActivityResultCallback; a is onActivityResult.
package c;

public interface d_2 extends androidx.activity.result.ActivityResultCallback {

   void a(Object result);

   @Override
   default void onActivityResult(Object result) {
      a(result);
   }
}
