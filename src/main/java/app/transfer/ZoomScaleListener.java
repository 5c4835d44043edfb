/*
 * Applies pinch zoom to a ZoomImageView, keeping its scale between 1 and 5 and zooming around the
 * gesture focus. While a pinch is in progress the parent is asked not to intercept touches, and it
 * is released when the pinch ends.
 */
package app.transfer;

import android.view.ScaleGestureDetector;

import com.velvovan.lantransfer.ZoomImageView;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomImageView view;

    public ZoomScaleListener(ZoomImageView zoomImageview) {
        super();
        this.view = zoomImageview;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        x0.a_2.o("detector", detector);
        // 缩放比例
        final float factor = detector.getScaleFactor();
        var localCurrScale = this.view.scale;
        var newScale = factor * localCurrScale;

        if (newScale < 1.0F) {
            newScale = 1.0F;
        } else if (newScale > 5.0F) {
            newScale = 5.0F;
        }

        // The matrix receives the ratio between the clamped and old scale, not the raw factor. For
        // example, scale 4 with factor 1.5 clamps to 5, so the matrix scales by 1.25; at scale 1 a
        // shrinking pinch gives a ratio of 1.
        var relativeScale = newScale / localCurrScale;

        // 保存新的缩放值
        this.view.scale = newScale;

        // 以手势焦点为中心缩放
        this.view.drawMatrix.postScale(relativeScale, relativeScale, detector.getFocusX(), detector.getFocusY());

        // 检查是否回到原始状态
        if (this.view.scale <= 1.02F) {
            this.view.drawMatrix.reset();
            this.view.drawMatrix.set(this.view.baseMatrix);
            this.view.scale = 1.0F;
        } else {
            // For any zoom that stays above 1.02, fixTranslation adjusts the offset after the
            // postScale.
            this.view.fixTranslation();
        }
        this.view.setImageMatrix(this.view.drawMatrix);
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        x0.a_2.o("detector", detector);
        var parent = this.view.getParent();
        if (parent != null) {
            // Keeps the parent from taking over the touch stream while two fingers are scaling.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        x0.a_2.o("detector", detector);
        var parent = this.view.getParent();
        if (parent != null) {
            // Without this release, the parent would keep ignoring its own gestures after the
            // pinch.
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }
}
