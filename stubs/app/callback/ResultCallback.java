// Readable name of androidx.activity.result.ActivityResultCallback; accept is onActivityResult.
package app.callback;

public interface ResultCallback extends androidx.activity.result.ActivityResultCallback {

   void accept(Object result);

   @Override
   default void onActivityResult(Object result) {
      accept(result);
   }
}
