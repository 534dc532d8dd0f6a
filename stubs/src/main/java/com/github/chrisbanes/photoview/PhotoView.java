// Stands in for com.github.chrisbanes.photoview.PhotoView (PhotoView): an ImageView that fits its
// image, zooms it by pinch or double tap, pans it while zoomed, and reports a single tap as a
// click. While zoomed it keeps its parent (e.g. a swipe-to-dismiss layout) from taking touches.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
  private static final float MAX_SCALE = 3f;
  private static final float DOUBLE_TAP_SCALE = 2f;

  private final Matrix baseMatrix = new Matrix();
  private final Matrix zoomMatrix = new Matrix();
  private final Matrix drawMatrix = new Matrix();
  private final float[] values = new float[9];
  private final RectF rect = new RectF();
  private final ScaleGestureDetector scaleDetector;
  private final GestureDetector gestureDetector;

  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setScaleType(ScaleType.MATRIX);
    scaleDetector = new ScaleGestureDetector(context,
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
            zoomTo(target, detector.getFocusX(), detector.getFocusY());
            return true;
          }
        });
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        return performClick();
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // Double tap here toggles at once between scales 1 and 2. PhotoView itself steps from 1 to
        // its medium scale (1.75), then to its maximum (3), then back to 1, and animates each
        // change.
        zoomTo(getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
        return true;
      }

      // Drags pan the image here, but there is no fling, unlike PhotoView, which keeps the image
      // moving after a fast swipe.
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        zoomMatrix.postTranslate(-dx, -dy);
        applyMatrix();
        return true;
      }
    });
  }

  /** The zoom on top of the fitted image: 1 when not zoomed. */
  public float getScale() {
    zoomMatrix.getValues(values);
    return values[Matrix.MSCALE_X];
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // Called from the super constructor before the fields exist.
    if (zoomMatrix != null) {
      zoomMatrix.reset();
      fitImage();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    fitImage();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    if (getParent() != null) {
      // The parent here is blocked from intercepting whenever the image is zoomed. PhotoView
      // itself, by default, lets the parent take a drag that reaches the image's edge, so a pager
      // or swipe-to-dismiss still works there while zoomed.
      getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
    }
    return true;
  }

  private void zoomTo(float scale, float focusX, float focusY) {
    float factor = scale / getScale();
    zoomMatrix.postScale(factor, factor, focusX, focusY);
    applyMatrix();
  }

  private void fitImage() {
    Drawable drawable = getDrawable();
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int height = getHeight() - getPaddingTop() - getPaddingBottom();
    if (drawable == null || width <= 0 || height <= 0
        || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
      return;
    }
    baseMatrix.setRectToRect(
        new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
        new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
    applyMatrix();
  }

  // Keeps the image on screen: centred along an axis where it is smaller than the view, and with
  // no gap at the edges along an axis where it is larger.
  private void applyMatrix() {
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }
    drawMatrix.set(baseMatrix);
    drawMatrix.postConcat(zoomMatrix);
    rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    drawMatrix.mapRect(rect);
    float dx = shift(rect.left, rect.right, getWidth() - getPaddingLeft() - getPaddingRight());
    float dy = shift(rect.top, rect.bottom, getHeight() - getPaddingTop() - getPaddingBottom());
    zoomMatrix.postTranslate(dx, dy);
    drawMatrix.postTranslate(dx, dy);
    setImageMatrix(drawMatrix);
  }

  private static float shift(float start, float end, int size) {
    if (end - start <= size) {
      return (size - (end - start)) / 2 - start;
    }
    if (start > 0) {
      return -start;
    }
    return end < size ? size - end : 0;
  }
}
