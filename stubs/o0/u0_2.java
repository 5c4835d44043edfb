// Minified androidx.recyclerview.widget.RecyclerView.OnScrollListener; a is onScrollStateChanged.
package o0;

import androidx.recyclerview.widget.RecyclerView;

public abstract class u0_2 extends RecyclerView.OnScrollListener {

   public void a(RecyclerView recyclerView, int newState) {
   }

   @Override
   public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      a(recyclerView, newState);
   }
}
