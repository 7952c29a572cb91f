/*
 * Shows a drawable through an image matrix that the view manages itself. fitImage scales and
 * centres the drawable whenever the drawable or the view size changes, and resets the zoom.
 * onTouchEvent passes every event to a ScaleGestureDetector, whose listener zooms about the
 * fingers, and itself pans the image with one finger while zoomed. Both gestures change the one
 * shared imageMatrix and then call keepInsideView, which moves the image back so it cannot drift
 * out of the view.
 */
package in.pelbeza.pgcloud.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for the fullscreen preview: the image starts fitted to the view, can be zoomed with
 * two fingers (1x to 5x) and, once zoomed, dragged with one finger without leaving the view.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Zoom limits relative to the fitted size, not absolute matrix scales: 1 means the fitted
     * image.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image, tracked separately so each pinch step can be clamped,
     * because the matrix itself also holds the fitting scale.
     */
    private float currentScale = MIN_SCALE;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Pointer the drag follows; between gestures it is INVALID_POINTER_ID, for which
     * findPointerIndex gives -1, so stray moves are ignored.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Only the MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new size, for example after rotation, refits the image and drops the current zoom.
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it; the zoom starts again from 1x.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Called from the super constructor before the matrix exists.
        if (this.imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // For a 1080x1920 view and a 2000x1000 image: scale = min(0.54, 1.92) = 0.54, giving
        // 1080x540, which is then moved down by (1920 - 540) / 2 = 690.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        this.imageMatrix.reset();
        this.imageMatrix.postScale(scale, scale);
        this.imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        this.currentScale = MIN_SCALE;
        setImageMatrix(this.imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when a move is handled
        // below.
        this.scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                this.activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(this.activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // No panning during a pinch or at 1x, where the fitted image has nothing to pan.
                if (!this.scaleDetector.isInProgress() && this.currentScale > MIN_SCALE) {
                    this.imageMatrix.postTranslate(x - this.lastTouchX, y - this.lastTouchY);
                    keepInsideView();
                }
                // Updated even when nothing was dragged, so a drag that starts after a pinch does
                // not jump by the distance the fingers travelled meanwhile.
                this.lastTouchX = x;
                this.lastTouchY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the dragging finger lifts, the remaining one takes over.
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == this.activePointerId) {
                    // If pointer index 0 lifts, index 1 takes over; if any other index lifts,
                    // index 0 takes over.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    this.lastTouchX = event.getX(newIndex);
                    this.lastTouchY = event.getY(newIndex);
                    this.activePointerId = event.getPointerId(newIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Moves the image back so that it covers the view where it is larger than the view, and stays
     * centred where it is smaller.
     */
    private void keepInsideView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's own bounds to where the image currently lies on screen.
        this.imageMatrix.mapRect(bounds);
        float dx = correction(bounds.left, bounds.right, getWidth());
        float dy = correction(bounds.top, bounds.bottom, getHeight());
        this.imageMatrix.postTranslate(dx, dy);
        setImageMatrix(this.imageMatrix);
    }

    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // Smaller than the view: shift so the image is centred. With view 1080, start 100, end
            // 600: (1080 - 500) / 2 - 100 = 190, so the image moves to 290..790.
            return (viewSize - size) / 2 - start;
        }
        // Larger than the view: close a gap at the start (start 50 gives -50) or at the end; with
        // both edges outside the view, no shift.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps the new zoom to 1..5. From 4.5 with a step of 1.2, the result 5.4 becomes 5,
            // and the matrix is scaled by 5 / 4.5, about 1.11, instead of 1.2.
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * detector.getScaleFactor()));
            float factor = newScale / currentScale;
            currentScale = newScale;
            // Scaling about the focus point keeps the spot between the fingers in place.
            imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            // After zooming out, this recentres the image or closes gaps at its edges.
            keepInsideView();
            return true;
        }
    }
}
