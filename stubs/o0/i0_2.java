// Minified androidx.recyclerview.widget.RecyclerView.Adapter; maps the real methods onto the minified a, d, e, b, c.
package o0;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class i0_2 extends RecyclerView.Adapter<h1_2> {

   // getItemCount
   public abstract int a();

   // onBindViewHolder
   public abstract void d(h1_2 holder, int position);

   // onCreateViewHolder; every adapter has one view type
   public abstract h1_2 e(RecyclerView parent);

   @Override
   public int getItemCount() {
      return a();
   }

   @Override
   public void onBindViewHolder(h1_2 holder, int position) {
      d(holder, position);
   }

   @Override
   public h1_2 onCreateViewHolder(ViewGroup parent, int viewType) {
      return e((RecyclerView) parent);
   }

   public final void b() {
      notifyDataSetChanged();
   }

   public final void c(int position) {
      notifyItemChanged(position);
   }
}
