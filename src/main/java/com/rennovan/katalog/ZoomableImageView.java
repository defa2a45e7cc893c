/*
 * All image placement lives in one Matrix. fitImage resets it to a centred fit whenever
 * setImageBitmap is called or the size changes. The scale listener post-scales it around the pinch
 * focus, and one-finger moves post-translate it while zoomed. After each pinch or pan step,
 * keepInView maps the image rectangle through the matrix and shifts it so it is centred or covers
 * the view.
 */
package com.rennovan.katalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that starts with its image fitted and centred, zooms with a two-finger pinch
 * around the focus point (1x to 5x of the fitted size) and pans with one finger when zoomed.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private ScaleGestureDetector detector;
    /**
     * 1 means the fitted size; the scale applied to the bitmap is the fit scale times zoom.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The clamp works on the total zoom: at zoom 4 and a gesture factor of 1.5 the new
                // zoom is 5, so the matrix is scaled by 5/4 = 1.25.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * d.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fitImage returns early while the size is 0, so this call fits a bitmap set before the
        // first layout.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress is current below.
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!detector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to another pointer (index 1 if index 0
                // lifted, else 0), so the next pan does not jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw == 0 || vh == 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // A view of 1080x1920 and an image of 2000x1000 give fit min(0.54, 1.92) = 0.54, drawing
        // 1080x540 shifted down by (1920 - 540) / 2 = 690.
        float fit = Math.min(vw / dw, vh / dh);
        matrix.setScale(fit, fit);
        matrix.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** Centres the image on an axis where it is smaller than the view, else keeps the view covered. */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // An image spanning 100..500 in a 1000 px view gives (1000 - 500 - 100) / 2 = 200,
            // moving it to 300..700.
            return (size - end - start) / 2f;
        }
        if (start > 0) {
            return -start;
        }
        // Spanning -300..900 in 1000 px leaves a gap at the end, so it shifts by 100.
        return end < size ? size - end : 0f;
    }
}
