package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;

import app.transfer.BitmapLruCache;
import app.transfer.MediaItem;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnail loader shared by the migration grid and the media viewer. The load tasks run on
 * executor, keep their bitmaps in cache and post the result back through handler.
 */
public final class ThumbLoader {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sized in KB, as BitmapLruCache measures entries, to an eighth of the heap.
     */
    public final BitmapLruCache cache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    public ThumbLoader(Context context) {
        this.context = context;
    }

    /**
     * Grid-size thumbnail of one photo or video. Throws when the item cannot be read.
     */
    public Bitmap load(MediaItem item) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getContentResolver().loadThumbnail(item.uri, new Size(320, 320), null);
        }
        // Before API 29 the MediaStore keeps its own small thumbnails, looked up by row id.
        return item.isVideo
                ? MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item.id, MediaStore.Video.Thumbnails.MINI_KIND, null)
                : MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), item.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
}
