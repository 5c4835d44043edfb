/*
 * Loads one item's thumbnail with ThumbLoader.load, stores a successful result in the loader's
 * cache under the given key and posts it to the loader's handler for display. Unlike
 * ModernThumbnailLoadTask, it never asks the ContentResolver and posts with kind 0.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import loader.ThumbLoader;

import kotlin.Result.Failure;

public final class ThumbnailLoadTask implements Runnable {
    public final ThumbLoader loader;
    public final String key;
    public final MediaItem item;
    public final ImageView target;
    public final int position;

    public ThumbnailLoadTask(ThumbLoader thumbLoader, String str, MediaItem mediaItem, ImageView imageView, int i) {
        this.loader = thumbLoader;
        this.key = str;
        this.item = mediaItem;
        this.target = imageView;
        this.position = i;
    }

    @Override
    public final void run() {
        Object result;
        ThumbLoader thumbLoader = this.loader;
        x0.a_2.o("this$0", thumbLoader);
        String str = this.key;
        x0.a_2.o("$key", str);
        MediaItem mediaItem = this.item;
        x0.a_2.o("$item", mediaItem);
        ImageView imageView = this.target;
        x0.a_2.o("$target", imageView);
        try {
            result = thumbLoader.load(mediaItem);
        } catch (Throwable th) {
            result = x0.a_2.F(th);
        }
        // A Failure result becomes a null bitmap; it is still posted, and BitmapApplyTask then
        // leaves the view unchanged.
        if (result instanceof Failure) {
            result = null;
        }
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null) {
            ((BitmapLruCache) thumbLoader.cache).put(str, bitmap);
        }
        ((Handler) thumbLoader.handler).post(new BitmapApplyTask(bitmap, imageView, this.position, 0));
    }
}
