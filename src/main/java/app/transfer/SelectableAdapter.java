/*
 * Drives a RecyclerView list of selectable rows in a mode fixed by kind: 0 shows AppItem rows from
 * item_app, and any other value shows AudioItem rows from item_audio. Both modes keep the rows in
 * items and mirror each other branch for branch, differing only in the item type cast and how a
 * row is rendered. Each content or selection change first notifies the RecyclerView and then calls
 * changeListener, so an observer can refresh counts or buttons. setItems replaces the list, while
 * setSelected and setAllSelected change flags. The kind must match the item type passed to
 * setItems, or the casts fail with ClassCastException.
 */
package app.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * Called after every content or selection change, once per call rather than once per item.
    */
   public final Function0 changeListener;
   /**
    * Holds the constructor's onSelect argument; onItemPrimaryClick invokes it.
    */
   public final Function1 longSelectHandler;
   public final ArrayList items = new ArrayList();
   /**
    * Holds the constructor's onLongSelect argument.
    */
   public final Function1 selectHandler;
   // 0: installed apps, otherwise audio files
   public final int kind;

   /**
    * Both branches assign the same way, so kind only changes how the other methods behave.
    */
   public SelectableAdapter(MigrationStepTask callback, MigrationItemAction onLongSelect, MigrationItemAction onSelect, int kind) {
      this.kind = kind;
      switch (kind) {
         case 0:
            this.changeListener = callback;
            this.selectHandler = onLongSelect;
            this.longSelectHandler = onSelect;
            break;
         default:
            this.changeListener = callback;
            this.selectHandler = onLongSelect;
            this.longSelectHandler = onSelect;
            break;
      }
   }

   @Override
   public final int getItemCount() {
      ArrayList list;
      switch(this.kind) {
         case 0:
            list = this.items;
            return list.size();
         default:
            list = this.items;
            return list.size();
      }
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ArrayList list;
      switch(this.kind) {
         case 0: {
            list = this.items;
            AppViewHolder holder = (AppViewHolder)viewHolder;
            AppItem item = (AppItem)list.get(position);
            TextView appName = holder.appName;
            String icon = item.label;
            appName.setText(icon);
            // Size in MiB, e.g. 3,670,016 bytes give 3.5 and show "3.5 MB".
            double size = (double)item.size / 1024.0 / (double)1024;
            // Below 1 MiB the integer KB is shown instead, e.g. 524,288 bytes show "512 KB".
            icon = size < (double)1.0F ? item.size / (long)1024 + " KB" : (new DecimalFormat("0.0")).format(size) + " MB";
            holder.appMeta.setText(item.packageName + " · " + icon);
            holder.check.setText(item.selected ? "✓" : "+");
            TextView check = holder.check;
            // Unselected rows dim the mark to 45% opacity.
            float alpha = item.selected ? 1.0F : 0.45F;
            check.setAlpha(alpha);
            holder.itemView.setOnClickListener(new ItemClickListener(holder, 0, this));
            holder.itemView.setOnLongClickListener(new ItemLongClickListener(0, this, holder));
            return;
         }
         default: {
            list = this.items;
            AudioViewHolder holder = (AudioViewHolder)viewHolder;
            AudioItem item = (AudioItem)list.get(position);
            holder.nameText.setText(item.name);
            // duration is in milliseconds: 125,000 shows 02:05, zero or negative shows --:--, and
            // minutes are not wrapped into hours, so 3,723,000 shows 62:03.
            String icon = item.duration <= 0L ? "--:--" : String.format("%02d:%02d", item.duration / 1000L / 60L, item.duration / 1000L % 60L);
            String durationText = icon;
            // Uses the same 1 MiB cut as the app branch, so 1,048,575 bytes show "1023 KB".
            icon = item.size < 1048576L ? item.size / (long)1024 + " KB" : (new DecimalFormat("0.0")).format((double)item.size / 1024.0 / (double)1024) + " MB";
            holder.metaText.setText(durationText + " · " + icon);
            holder.checkText.setText(item.selected ? "✓" : "+");
            holder.checkText.setAlpha(item.selected ? 1.0F : 0.45F);
            // This listener gets the adapter and the AudioItem itself, so the play action is tied
            // to the item bound here.
            holder.playText.setOnClickListener(new ItemClickListener(this, 1, item));
            holder.itemView.setOnClickListener(new ItemClickListener(holder, 2, this));
            holder.itemView.setOnLongClickListener(new ItemLongClickListener(1, this, holder));
            return;
         }
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch(this.kind) {
         case 0: {
            // The holder type created here must match the cast in onBindViewHolder for the same
            // kind.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
            return new AppViewHolder(view);
         }
         default: {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
            return new AudioViewHolder(view);
         }
      }
   }

   /**
    * A row tap for apps (with the position) or the play button for audio (with the AudioItem).
    */
   public void onItemPrimaryClick(Object target) {
      this.longSelectHandler.invoke(target);
   }

   public void onSelectionChanged() {
      this.changeListener.invoke();
   }

   // False for an empty list, otherwise true only when every item is selected
   public boolean areAllSelected() {
      // Both branches return false for an empty list; otherwise they return true when the iterator
      // runs out and false at the first unselected item.
      ArrayList arrayList;
      boolean empty;
      boolean bool;
      switch (this.kind) {
         case 0:
            arrayList = this.items;
            empty = arrayList.isEmpty();
            bool = false;
            if (!empty) {
               empty = arrayList.isEmpty();
               bool = true;
               if (!empty) {
                  Iterator iterator = arrayList.iterator();

                  do {
                     if (!iterator.hasNext()) {
                        return bool;
                     }
                  } while (((AppItem)iterator.next()).selected);

                  bool = false;
               }
            }
            break;
         default:
            arrayList = this.items;
            empty = arrayList.isEmpty();
            bool = false;
            if (!empty) {
               empty = arrayList.isEmpty();
               bool = true;
               if (!empty) {
                  Iterator iterator = arrayList.iterator();

                  do {
                     if (!iterator.hasNext()) {
                        return bool;
                     }
                  } while (((AudioItem)iterator.next()).selected);

                  bool = false;
               }
            }
            break;
      }

      return bool;
   }

   /**
    * Every item is updated first, then notifyDataSetChanged() and the change listener each run
    * once, not once per item.
    */
   public void setAllSelected(boolean selected) {
      Iterator iterator;
      switch(this.kind) {
         case 0:
            ArrayList arrayList = this.items;
            iterator = arrayList.iterator();

            // Flags are set without per-item notifications, since one full refresh follows.
            while(iterator.hasNext()) {
               ((AppItem)iterator.next()).selected = selected;
            }

            this.notifyDataSetChanged();
            this.changeListener.invoke();
            return;
         default:
            ArrayList list = this.items;
            iterator = list.iterator();

            while(iterator.hasNext()) {
               ((AudioItem)iterator.next()).selected = selected;
            }

            this.notifyDataSetChanged();
            this.changeListener.invoke();
            return;
      }
   }

   /**
    * Counts selected items; the negative check throws ArithmeticException if the int count wraps
    * past Integer.MAX_VALUE.
    */
   public int getSelectedCount() {
      ArrayList list;
      Iterator iterator;
      int selected;
      switch(this.kind) {
         case 0:
            list = this.items;
            iterator = list.iterator();
            selected = 0;

            while(iterator.hasNext()) {
               selected += ((AppItem)iterator.next()).selected ? 1 : 0;
               if (selected < 0) {
                  throw new ArithmeticException("Count overflow has happened.");
               }
            }

            return selected;
         default:
            list = this.items;
            iterator = list.iterator();
            selected = 0;

            while(iterator.hasNext()) {
               selected += ((AudioItem)iterator.next()).selected ? 1 : 0;
               if (selected < 0) {
                  throw new ArithmeticException("Count overflow has happened.");
               }
            }

            return selected;
      }
   }

   /**
    * Returns a new list of the selected items in list order; the list is separate from items, but
    * its elements are the same objects.
    */
   public List getSelectedItems() {
      switch (this.kind) {
         case 0: {
            ArrayList destination = new ArrayList();
            for (Object element : this.items) {
               AppItem app = (AppItem)element;
               if (app.selected) {
                  destination.add(element);
               }
            }
            return destination;
         }
         default: {
            ArrayList destination = new ArrayList();
            for (Object element : this.items) {
               AudioItem audio = (AudioItem)element;
               if (audio.selected) {
                  destination.add(element);
               }
            }
            return destination;
         }
      }
   }

   /**
    * A position outside the list gives null from getOrNull and is ignored. When the flag already
    * has the requested value nothing is notified and changeListener is not called, so repeating a
    * call causes no extra refresh.
    */
   public void setSelected(int position, boolean selected) {
      switch(this.kind) {
         case 0:
            AppItem item = (AppItem)CollectionsKt.getOrNull(this.items, position);
            if (item != null && item.selected != selected) {
               item.selected = selected;
               this.notifyItemChanged(position);
               this.changeListener.invoke();
            }

            return;
         default:
            AudioItem audioItem = (AudioItem)CollectionsKt.getOrNull(this.items, position);
            if (audioItem != null && audioItem.selected != selected) {
               audioItem.selected = selected;
               this.notifyItemChanged(position);
               this.changeListener.invoke();
            }

            return;
      }
   }

   /**
    * Copies newItems into the existing list, so later changes to newItems are not seen here; every
    * row is redrawn, and an empty list makes areAllSelected false.
    */
   public void setItems(List newItems) {
      switch(this.kind) {
         case 0:
            this.items.clear();
            this.items.addAll(newItems);
            this.notifyDataSetChanged();
            this.changeListener.invoke();
            return;
         default:
            this.items.clear();
            this.items.addAll(newItems);
            this.notifyDataSetChanged();
            this.changeListener.invoke();
            return;
      }
   }
}
