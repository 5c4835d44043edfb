/*
 * Loads a thumbnail for one media item on the loader's executor, caches it and posts the result
 * back for display. On Android 10 and later it asks the ContentResolver for a thumbnail at 1400 by
 * 1400; earlier versions use ThumbLoader.load. Failure gives a null bitmap, which is posted anyway
 * so BitmapApplyTask can leave the view alone.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.widget.ImageView;

import com.velvovan.lantransfer.ZoomImageView;

import loader.ThumbLoader;

import kotlin.Result.Failure;

public final class ModernThumbnailLoadTask implements Runnable {
    public final ThumbLoader loader;
    public final String key;
    public final MediaItem item;
    public final int size;
    public final ImageView target;
    public final int position;

    public ModernThumbnailLoadTask(ThumbLoader thumbLoader, String str, MediaItem mediaItem, ZoomImageView zoomImageView, int i) {
        this.loader = thumbLoader;
        this.key = str;
        this.item = mediaItem;
        // The size is fixed here and must match the #1400 suffix in the cache key built by
        // MediaPageAdapter.
        this.size = 1400;
        this.target = zoomImageView;
        this.position = i;
    }

    @Override
    public final void run() {
        Object result;
        int i = this.size;
        ThumbLoader thumbLoader = this.loader;
        x0.a_2.o("this$0", thumbLoader);
        String str = this.key;
        x0.a_2.o("$key", str);
        MediaItem mediaItem = this.item;
        x0.a_2.o("$item", mediaItem);
        ImageView imageView = this.target;
        x0.a_2.o("$target", imageView);
        try {
            result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? thumbLoader.context.getContentResolver().loadThumbnail(mediaItem.uri, new Size(i, i), null) : thumbLoader.load(mediaItem);
        } catch (Throwable th) {
            result = x0.a_2.F(th);
        }
        if (result instanceof Failure) {
            result = null;
        }
        Bitmap bitmap = (Bitmap) result;
        // Only successful loads are cached, so a failed item is tried again the next time it is
        // bound.
        if (bitmap != null) {
            ((BitmapLruCache) thumbLoader.cache).put(str, bitmap);
        }
        ((Handler) thumbLoader.handler).post(new BitmapApplyTask(bitmap, imageView, this.position, 1));
    }
}
