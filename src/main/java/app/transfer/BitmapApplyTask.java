/*
 * Puts a decoded bitmap into an ImageView on the thread whose handler runs it, but only while the
 * view still belongs to the position the bitmap was loaded for. ThumbnailLoadTask posts it with
 * kind 0 and ModernThumbnailLoadTask with kind 1.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapApplyTask implements Runnable {
    public final int kind;
    public final Bitmap bitmap;
    public final ImageView target;
    public final int position;

    public BitmapApplyTask(Bitmap bitmap, ImageView imageView, int i, int i2) {
        this.kind = i2;
        this.bitmap = bitmap;
        this.target = imageView;
        this.position = i;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.position;
        Bitmap bitmap = this.bitmap;
        ImageView imageView = this.target;
        // Only apply if the view still shows the same position
        switch (i) {
            case 0:
                x0.a_2.o("$target", imageView);
                // A null bitmap means the load failed, and the view keeps what it shows. The tag
                // holds the position set when the view was last bound.
                if (bitmap == null || !x0.a_2.e(imageView.getTag(), i2)) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
                return;
            default:
                x0.a_2.o("$target", imageView);
                if (bitmap == null || !x0.a_2.e(imageView.getTag(), i2)) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
                return;
        }
    }
}
