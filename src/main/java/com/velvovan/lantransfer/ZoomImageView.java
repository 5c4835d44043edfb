package com.velvovan.lantransfer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import app.transfer.ZoomDoubleTapListener;
import app.transfer.ZoomScaleListener;

/**
 * Viewer page image: fits the picture into the view, zooms with a pinch or a double tap about the
 * gesture point, and pans with one finger while zoomed. A new picture starts unzoomed again.
 */
public final class ZoomImageView extends ImageView {
    /** 1 is the fitted picture; the listeners keep it between 1 and 5. */
    public float scale = 1.0F;
    /** The matrix shown, baseMatrix with the zoom and pan applied. */
    public final Matrix drawMatrix = new Matrix();
    /** Fits the whole picture into the view, centred. */
    public final Matrix baseMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public float lastX;
    public float lastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        gestureDetector = new GestureDetector(context, new ZoomDoubleTapListener(this));
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can set a drawable before the matrices exist.
        if (drawMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Recomputes baseMatrix for the current picture and view size and drops any zoom and pan.
     */
    private void resetZoom() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (drawable != null && vw > 0 && vh > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            float s = Math.min(vw / dw, vh / dh);
            baseMatrix.setScale(s, s);
            baseMatrix.postTranslate((vw - dw * s) / 2.0F, (vh - dh * s) / 2.0F);
        }
        scale = 1.0F;
        drawMatrix.set(baseMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Moves drawMatrix so no gap shows at an edge: a side smaller than the view is centred, a
     * larger one is kept covering the view.
     */
    public final void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0.0F, 0.0F, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float vw = getWidth();
        float vh = getHeight();
        float dx = 0.0F;
        float dy = 0.0F;
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2.0F - rect.left;
        } else if (rect.left > 0.0F) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2.0F - rect.top;
        } else if (rect.top > 0.0F) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // While zoomed the drag pans the picture, so the pager must not take it as a swipe.
                // At scale 1 the pager may intercept and turn the page.
                if (scale > 1.0F && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1.0F && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    drawMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixTranslation();
                    setImageMatrix(drawMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Pan on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
