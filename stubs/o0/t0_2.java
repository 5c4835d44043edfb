// Minified androidx.recyclerview.widget.RecyclerView.OnItemTouchListener; a, b, c are its three methods.
package o0;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public interface t0_2 extends RecyclerView.OnItemTouchListener {

   void a(boolean disallowIntercept);

   boolean b(RecyclerView recyclerView, MotionEvent event);

   void c(RecyclerView recyclerView, MotionEvent event);

   @Override
   default void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
      a(disallowIntercept);
   }

   @Override
   default boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
      return b(recyclerView, event);
   }

   @Override
   default void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
      c(recyclerView, event);
   }
}
