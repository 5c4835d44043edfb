/*
 * Caches bitmaps by string key and sizes each entry in kilobytes, so the constructor's capacity is
 * a kilobyte budget.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int i) {
        super(i);
    }

    // Entries are measured in kilobytes
    @Override
    public final int sizeOf(Object obj, Object obj2) {
        String str = (String) obj;
        Bitmap bitmap = (Bitmap) obj2;
        x0.a_2.o("key", str);
        x0.a_2.o("value", bitmap);
        // Integer division rounds down: a 1400 by 1400 bitmap at 4 bytes per pixel is 7,840,000
        // bytes, counted as 7656.
        return bitmap.getByteCount() / 1024;
    }
}
