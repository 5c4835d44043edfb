/*
 * Finds the thumbnail ImageView and the check mark and tag TextViews in an item_media row once, so
 * binding reuses them without searching the view tree again.
 */
package app.transfer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;

public final class MediaViewHolder extends RecyclerView.ViewHolder {

   public final TextView checkText;
   public final ImageView thumb;
   public final TextView tagText;

   public MediaViewHolder(View view) {
      super(view);
      View found = view.findViewById(R.id.ivThumb);
      this.thumb = (ImageView)found;
      found = view.findViewById(R.id.tvCheck);
      this.checkText = (TextView)found;
      found = view.findViewById(R.id.tvTag);
      this.tagText = (TextView)found;
   }
}
