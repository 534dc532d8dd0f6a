/*
 * Binds an already inflated required-input field: an editable text field plus a text view used as
 * the required indicator, both under a FrameLayout. bind resolves field and then
 * required_indicator, and casts the root only once both exist. Otherwise it throws a
 * NullPointerException naming the missing id.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class RequiredFieldBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final AppCompatEditText field;

  @NonNull
  public final AppCompatTextView requiredIndicator;

  private RequiredFieldBinding(@NonNull FrameLayout rootLayout, @NonNull AppCompatEditText field,
      @NonNull AppCompatTextView requiredIndicator) {
    this.rootLayout = rootLayout;
    this.field = field;
    this.requiredIndicator = requiredIndicator;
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
  public static RequiredFieldBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.field;
      // The id field also appears in CheckboxFieldBinding and PickerFieldBinding, but here it is
      // typed as AppCompatEditText. A layout whose field view is not an edit text fails with
      // ClassCastException at this assignment, not with the missing-view message.
      AppCompatEditText field = ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = R.id.required_indicator;
      AppCompatTextView requiredIndicator = ViewBindings.findChildViewById(rootView, id);
      if (requiredIndicator == null) {
        break missingId;
      }

      // The root cast happens only after both children are found, so missing children are reported
      // before a wrong root type.
      return new RequiredFieldBinding((FrameLayout) rootView, field, requiredIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
