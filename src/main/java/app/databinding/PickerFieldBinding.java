/*
 * Binds an already inflated picker field: a FrameLayout holding a text view and a picker indicator
 * image. With no inflate method, the caller supplies the root. bind casts it to FrameLayout, then
 * finds field and picker_indicator in that order, and throws a NullPointerException naming the
 * first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class PickerFieldBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final AppCompatTextView field;

  @NonNull
  public final AppCompatImageView pickerIndicator;

  private PickerFieldBinding(@NonNull FrameLayout rootLayout, @NonNull FrameLayout rootView,
      @NonNull AppCompatTextView field, @NonNull AppCompatImageView pickerIndicator) {
    this.rootLayout = rootLayout;
    this.field = field;
    this.pickerIndicator = pickerIndicator;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PickerFieldBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      // The root type is checked first, so a non-FrameLayout root throws ClassCastException before
      // any child lookup runs.
      FrameLayout rootView_ = (FrameLayout) rootView;

      id = R.id.field;
      AppCompatTextView field = ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = R.id.picker_indicator;
      AppCompatImageView pickerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pickerIndicator == null) {
        break missingId;
      }

      return new PickerFieldBinding(rootView_, rootView_, field, pickerIndicator);
    }
    // The failing id is turned into its resource name so the message identifies which child view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
