/*
 * Backs a RecyclerView grid of MediaItem thumbnails kept in items. Binding first looks up a bitmap
 * in the loader's LRU cache, keyed by the item's URI string. On a miss it clears the image and
 * queues a ThumbnailLoadTask on the loader's executor, passing the view and position. Each bind
 * also shows or hides the selection mark and video tag and attaches new click and long-click
 * listeners that carry the holder and this adapter.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;

import loader.ThumbLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   public final ThumbLoader loader;
   public final Function1 longClickHandler;
   public final Function0 onSelectionChanged;
   public final Function1 clickHandler;
   public final ArrayList items;

   /**
    * onLongSelect is stored as clickHandler and onSelect as longClickHandler; onItemClick invokes
    * longClickHandler.
    */
   public MediaAdapter(ThumbLoader loader, MigrationStepTask callback, MigrationItemAction onLongSelect, MigrationItemAction onSelect) {
      this.loader = loader;
      this.onSelectionChanged = callback;
      this.clickHandler = onLongSelect;
      this.longClickHandler = onSelect;
      this.items = new ArrayList();
   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ArrayList list = this.items;
      MediaViewHolder holderMedia = (MediaViewHolder)holder;
      MediaItem item = (MediaItem)list.get(position);
      // Set on cache hits too, so the tag always names the position the view currently shows.
      holderMedia.thumb.setTag(position);
      ThumbLoader thumbLoader = this.loader;
      String string = item.uri.toString();
      // The cast requires the loader's cache to be a BitmapLruCache; its keys are URI strings.
      Bitmap bitmap = (Bitmap)((BitmapLruCache)thumbLoader.cache).get(string);
      if (bitmap != null) {
         holderMedia.thumb.setImageBitmap(bitmap);
      } else {
         // The tag lets the background task check the view was not recycled meanwhile
         holderMedia.thumb.setTag(position);
         // Removes the recycled view's previous thumbnail until the background load delivers one.
         holderMedia.thumb.setImageDrawable(null);
         ((ExecutorService)thumbLoader.executor).execute(new ThumbnailLoadTask(thumbLoader, string, item, holderMedia.thumb, position));
      }

      // A hidden check mark or video tag takes no space.
      holderMedia.checkText.setVisibility(item.selected ? View.VISIBLE : View.GONE);
      holderMedia.tagText.setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
      holderMedia.tagText.setText(item.isVideo ? "视频" : "");
      // Kind 4 and kind 2 select the media behaviour of the shared listener classes; new listeners
      // replace the old ones on every bind.
      holderMedia.itemView.setOnClickListener(new ItemClickListener(holderMedia, 4, this));
      holderMedia.itemView.setOnLongClickListener(new ItemLongClickListener(2, this, holderMedia));
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
      return new MediaViewHolder(view);
   }

   // A grid tap opens the full-screen viewer at the tapped position
   public void onItemClick(int position) {
      this.longClickHandler.invoke(position);
   }

   // False for an empty list, otherwise true only when every item is selected
   public boolean areAllChecked() {
      ArrayList list = this.items;
      boolean empty = list.isEmpty();
      boolean allChecked = true;
      if (!empty) {
         if (list.isEmpty()) {
            return allChecked;
         }
         // The scan stops at the first unselected item and falls through to false; reaching the
         // end returns true.
         Iterator iterator = list.iterator();

         do {
            if (!iterator.hasNext()) {
               return allChecked;
            }
         } while (((MediaItem)iterator.next()).selected);
      }

      return false;
   }
}
