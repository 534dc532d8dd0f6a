// Stands in for com.goodayapps.widget.AvatarView (AvatarView): a round ImageView that shows its
// image cropped to a circle, or without one an AvatarDrawable placeholder (text on a colour), and
// an optional ring around it.
package com.goodayapps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {
  private final AvatarDrawable placeholder = new AvatarDrawable();
  private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path clip = new Path();
  private int borderWidth;

  public AvatarView(Context context) {
    this(context, null);
  }

  public AvatarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setScaleType(ScaleType.CENTER_CROP);
    borderPaint.setStyle(Paint.Style.STROKE);
  }

  public int getTextColor() {
    return placeholder.getTextColor();
  }

  public void setTextColor(int color) {
    placeholder.setTextColor(color);
    invalidate();
  }

  public int getBackgroundPlaceholderColor() {
    return placeholder.getBackgroundColor();
  }

  public void setBackgroundPlaceholderColor(int color) {
    placeholder.setBackgroundColor(color);
    invalidate();
  }

  public String getPlaceholderText() {
    return placeholder.text;
  }

  public void setPlaceholderText(String text) {
    placeholder.text = text;
    invalidate();
  }

  public AvatarDrawable.Volumetric getVolumetricType() {
    return placeholder.volumetric;
  }

  public void setVolumetricType(AvatarDrawable.Volumetric type) {
    placeholder.volumetric = type;
    invalidate();
  }

  public Typeface getTextTypeface() {
    return placeholder.getTypeface();
  }

  public void setTextTypeface(Typeface typeface) {
    placeholder.setTypeface(typeface);
    invalidate();
  }

  public float getTextSizePercentage() {
    return placeholder.textSizePercentage;
  }

  public void setTextSizePercentage(float percentage) {
    placeholder.textSizePercentage = percentage;
    invalidate();
  }

  public int getBorderColor() {
    return borderPaint.getColor();
  }

  public void setBorderColor(int color) {
    borderPaint.setColor(color);
    invalidate();
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  public void setBorderWidth(int width) {
    borderWidth = width;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f;
    float cy = getHeight() / 2f;
    float radius = Math.min(getWidth(), getHeight()) / 2f;
    // The picture sits inside the ring.
    float inner = radius - borderWidth;
    if (inner > 0) {
      if (getDrawable() == null) {
        placeholder.setBounds((int) (cx - inner), (int) (cy - inner), (int) (cx + inner),
            (int) (cy + inner));
        placeholder.draw(canvas);
      } else {
        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
      }
    }
    if (borderWidth > 0) {
      borderPaint.setStrokeWidth(borderWidth);
      canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
    }
  }
}
