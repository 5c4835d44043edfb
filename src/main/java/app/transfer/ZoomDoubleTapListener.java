/*
 * A double tap toggles a ZoomImageView between its base fit and 2x zoom. Above scale 1.05, the
 * matrix is restored from baseMatrix and the scale to 1. Otherwise the matrix is scaled 2x around
 * the tap point.
 */
package app.transfer;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velvovan.lantransfer.ZoomImageView;

public final class ZoomDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    public final ZoomImageView view;

    public ZoomDoubleTapListener(ZoomImageView zoomImageview) {
        super();
        this.view = zoomImageview;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        x0.a_2.o("e", e);
        // The 1.05 margin treats a scale only slightly above 1 as unzoomed, so the next double tap
        // zooms in.
        if (this.view.scale > 1.05f) {
            this.view.scale = 1.0F;
            this.view.drawMatrix.reset();

            this.view.drawMatrix.set(this.view.baseMatrix);
        } else {
            this.view.scale = 2.0F;
            this.view.drawMatrix.postScale(2.0F, 2.0F, e.getX(), e.getY());
        }
        this.view.setImageMatrix(this.view.drawMatrix);
        return true;
    }
}
