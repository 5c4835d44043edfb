/*
 * Feeds the full-screen media viewer: each page is an entry of the activity's pages list, shown in
 * an ImageViewHolder. Binding sets the play label and selection badge from the item and the
 * activity's selectedIds, then shows the 1400-pixel thumbnail from the loader's cache or starts a
 * background load whose result returns through BitmapApplyTask. The adapter reads activity state
 * on every call and keeps none of its own.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.MediaViewerActivity;
import com.velvovan.lantransfer.R;
import com.velvovan.lantransfer.ZoomImageView;

import loader.ThumbLoader;

import java.util.concurrent.ExecutorService;

public final class MediaPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final MediaViewerActivity activity;

    public MediaPageAdapter(MediaViewerActivity mediaViewerActivity) {
        super();
        this.activity = mediaViewerActivity;
    }

    @Override
    public final int getItemCount() {
        return this.activity.pages.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) baseViewHolder;
        MediaViewerActivity mediaViewerActivity = this.activity;
        MediaItem mediaItem = (MediaItem) mediaViewerActivity.pages.get(i);
        imageViewHolder.playText.setVisibility(mediaItem.isVideo ? View.VISIBLE : View.GONE);
        imageViewHolder.selectedBadge.setVisibility(mediaViewerActivity.selectedIds.contains(Long.valueOf(mediaItem.id)) ? View.VISIBLE : View.GONE);
        imageViewHolder.playText.setOnClickListener(new ItemClickListener(mediaViewerActivity, 5, mediaItem));
        ThumbLoader thumbLoader = mediaViewerActivity.thumbs;
        if (thumbLoader == null) {
            x0.a_2.A0("thumbs");
            throw null;
        }
        ZoomImageView zoomImageView = imageViewHolder.zoomImage;
        x0.a_2.o("target", zoomImageView);
        // The #1400 suffix matches the fixed size in ModernThumbnailLoadTask, which stores its
        // result under this same key.
        String str = mediaItem.uri.toString() + "#1400";
        // Tag with the position on both paths, so a late result is not applied to a recycled view
        zoomImageView.setTag(Integer.valueOf(i));
        Bitmap bitmap = (Bitmap) ((BitmapLruCache) thumbLoader.cache).get(str);
        if (bitmap != null) {
            zoomImageView.setImageBitmap(bitmap);
        } else {
            // Clearing first keeps a recycled holder from showing the previous page's picture
            // while the new one loads; the task later posts its result with position i, which must
            // still match the tag.
            zoomImageView.setImageDrawable(null);
            ((ExecutorService) thumbLoader.executor).execute(new ModernThumbnailLoadTask(thumbLoader, str, mediaItem, zoomImageView, i));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        x0.a_2.o("parent", recyclerView);
        // attachToRoot is false because RecyclerView adds the view to the list itself.
        View viewInflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_viewer_page, recyclerView, false);
        x0.a_2.n("inflate(...)", viewInflate);
        return new ImageViewHolder(viewInflate);
    }
}
