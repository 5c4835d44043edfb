// Minified androidx.recyclerview.widget.RecyclerView.ViewHolder; a is itemView, c() is getBindingAdapterPosition().
package o0;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class h1_2 extends RecyclerView.ViewHolder {
   public final View a;

   public h1_2(View itemView) {
      super(itemView);
      this.a = itemView;
   }

   public final int c() {
      return getBindingAdapterPosition();
   }
}
