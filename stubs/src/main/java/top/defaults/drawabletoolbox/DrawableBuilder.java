// Stands in for top.defaults.drawabletoolbox.DrawableBuilder (drawabletoolbox): a chained builder
// of a rectangle or oval GradientDrawable with fill, stroke (plain or dashed) and corners,
// wrapped in a RippleDrawable when a ripple is asked for.
package top.defaults.drawabletoolbox;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

public class DrawableBuilder {
  private int shape = GradientDrawable.RECTANGLE;
  private int cornerRadius;
  private Integer solidColor;
  private int strokeWidth;
  private int strokeColor = Color.TRANSPARENT;
  private int dashWidth;
  private int dashGap;
  private boolean ripple;
  private int rippleColor = 0x1F000000;

  public DrawableBuilder rectangle() {
    shape = GradientDrawable.RECTANGLE;
    return this;
  }

  public DrawableBuilder oval() {
    shape = GradientDrawable.OVAL;
    return this;
  }

  public DrawableBuilder cornerRadius(int radius) {
    cornerRadius = radius;
    return this;
  }

  public DrawableBuilder solidColor(int color) {
    solidColor = color;
    return this;
  }

  public DrawableBuilder strokeWidth(int width) {
    strokeWidth = width;
    return this;
  }

  public DrawableBuilder strokeColor(int color) {
    strokeColor = color;
    return this;
  }

  public DrawableBuilder dashWidth(int width) {
    dashWidth = width;
    return this;
  }

  public DrawableBuilder dashGap(int gap) {
    dashGap = gap;
    return this;
  }

  public DrawableBuilder ripple(boolean enabled) {
    ripple = enabled;
    return this;
  }

  public DrawableBuilder rippleColor(int color) {
    rippleColor = color;
    return this;
  }

  public Drawable build() {
    GradientDrawable shapeDrawable = shape();
    if (solidColor != null) {
      shapeDrawable.setColor(solidColor);
    }
    if (strokeWidth > 0) {
      shapeDrawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
    }
    if (!ripple) {
      return shapeDrawable;
    }
    // The mask bounds the ripple to the shape even where the shape itself has no fill.
    GradientDrawable mask = shape();
    mask.setColor(Color.WHITE);
    return new RippleDrawable(ColorStateList.valueOf(rippleColor), shapeDrawable, mask);
  }

  private GradientDrawable shape() {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(shape);
    if (shape == GradientDrawable.RECTANGLE) {
      drawable.setCornerRadius(cornerRadius);
    }
    return drawable;
  }
}
