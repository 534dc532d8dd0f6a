// Stands in for com.goodayapps.widget.AvatarDrawable (AvatarView): the placeholder an AvatarView
// shows without an image, a filled circle with centred text (initials), optionally shaded so that
// it looks rounded ("volumetric").
package com.goodayapps.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class AvatarDrawable extends Drawable {
  /** Where the rounded shading is drawn: nowhere, or on the placeholder. */
  public enum Volumetric { NONE, PLACEHOLDER }

  private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect textBounds = new Rect();
  String text;
  float textSizePercentage = 0.8f;
  Volumetric volumetric = Volumetric.NONE;

  public AvatarDrawable() {
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  void setBackgroundColor(int color) {
    backgroundPaint.setColor(color);
    invalidateSelf();
  }

  int getBackgroundColor() {
    return backgroundPaint.getColor();
  }

  void setTextColor(int color) {
    textPaint.setColor(color);
    invalidateSelf();
  }

  int getTextColor() {
    return textPaint.getColor();
  }

  void setTypeface(Typeface typeface) {
    textPaint.setTypeface(typeface);
    invalidateSelf();
  }

  Typeface getTypeface() {
    return textPaint.getTypeface();
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    // Lighter at the top, darker at the bottom.
    shadePaint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom,
        0x33FFFFFF, 0x33000000, Shader.TileMode.CLAMP));
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    float radius = Math.min(bounds.width(), bounds.height()) / 2f;
    float cx = bounds.exactCenterX();
    float cy = bounds.exactCenterY();
    canvas.drawCircle(cx, cy, radius, backgroundPaint);
    if (volumetric == Volumetric.PLACEHOLDER) {
      canvas.drawCircle(cx, cy, radius, shadePaint);
    }
    if (text != null && !text.isEmpty()) {
      // The percentage is of the radius: 1 makes the text as tall as half the circle.
      textPaint.setTextSize(radius * textSizePercentage);
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      canvas.drawText(text, cx, cy - textBounds.exactCenterY(), textPaint);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    backgroundPaint.setAlpha(alpha);
    textPaint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    backgroundPaint.setColorFilter(colorFilter);
    textPaint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
